package com.valdanix.das.simple;

import com.valdanix.das.msg.IMsg;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler.Sharable;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Stand-in for the maker's framework decoder (stubs/core): hands each frame to the resolver and
 * passes on the messages it gives.
 */
@Sharable
public class SimpleMsgDecoder extends MessageToMessageDecoder<ByteBuf> {
	private final ISimpleMsgResolver resolver;

	public SimpleMsgDecoder(ISimpleMsgResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf frame, List<Object> out) {
		byte[] bytes = new byte[frame.readableBytes()];
		frame.readBytes(bytes);
		List<IMsg> msgs = resolver.bufToMsg(ctx, ByteBuffer.wrap(bytes));
		if (msgs != null) {
			out.addAll(msgs);
		}
	}
}
