/*
 * Child packet with ID 920A whose body is empty: packChild returns a zero-length buffer, and
 * getSupPacket names Packet0x9200 as the parent packet that wraps it.
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 
 * 
 * UP_SET_MONITOR_VEHICLE_REQ － 主动设置监管对象客户端请求
 *
 */
public class Packet0x920A extends AbsChildPacket implements IBodiesPacket{

	public Packet0x920A(){
		setPacketId("920A");
	}
	
	@Override
	public List<Map<String, Object>> getBodyList() {
		return null;
	}

	@Override
	protected ByteBuf packChild() {
		// A fresh buffer has its writer index at 0, so the returned buffer has no readable bytes.
		ByteBuf buf = Unpooled.buffer();//报文长度设为0
		buf.resetWriterIndex();
		return buf;
	}
	
	@Override
	protected AbstractPacket getSupPacket() {
		return new Packet0x9200();
	}

	/**
	 * 解包
	 * @throws IOException
	 */
	@Override
	public void unpack() throws IOException {
		Unpooled.wrappedBuffer(super.getMessageBody());
	}

}
