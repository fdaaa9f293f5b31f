/*
 * Lets a wrapper message carry a nested child message.
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;

public interface IChildPacket {
	AbstractPacket getChildPacket();
	
	/**
	 * 子类消息打包后，把子类消息体传递给父类消息
	 */
	void setChild(ByteBuf buf, String childMsgCode);
}
