package com.valdanix.das.simple;

import com.valdanix.das.msg.IMsg;

import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Stand-in for the maker's platform resolver interface (stubs/core): frame bytes to messages and
 * back.
 */
public interface ISimpleMsgResolver {

	List<IMsg> bufToMsg(ChannelHandlerContext ctx, ByteBuffer buf);

	/**
	 * @return the encoded frame, written from position 0 up to the buffer's position
	 */
	ByteBuffer msgToBuf(IMsg msg);
}
