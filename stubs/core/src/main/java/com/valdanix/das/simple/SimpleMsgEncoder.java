package com.valdanix.das.simple;

import com.valdanix.das.msg.IMsg;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler.Sharable;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.ByteBuffer;

/**
 * Stand-in for the maker's framework encoder (stubs/core): writes the frame the resolver makes of a
 * message.
 */
@Sharable
public class SimpleMsgEncoder extends MessageToByteEncoder<IMsg> {
	private final ISimpleMsgResolver resolver;

	public SimpleMsgEncoder(ISimpleMsgResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	protected void encode(ChannelHandlerContext ctx, IMsg msg, ByteBuf out) {
		ByteBuffer frame = resolver.msgToBuf(msg);
		frame.flip();
		out.writeBytes(frame);
	}
}
