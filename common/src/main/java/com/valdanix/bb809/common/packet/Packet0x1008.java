/*
 * Encodes and decodes a one-byte body holding a result code, kept in the parameter map under
 * "result".
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;

public class Packet0x1008 extends AbstractPacket {
	public Packet0x1008(){
		this.setPacketId("1008");
	}

	@Override
	public void pack() {
		ByteBuf buf = Unpooled.buffer();
		buf.resetWriterIndex();
		
		// Needs an Integer under "result"; writeByte keeps only the low 8 bits, and unpack returns
		// the byte as an unsigned value from 0 to 255.
		buf.writeByte((int)super.get("result"));
		
		//ByteBuf里数据写入到新建的 byte[]
		int len = buf.readableBytes();
		byte[] bufBytes = new byte[len];
		buf.readBytes(bufBytes);		
		super.setMessageBody(bufBytes);
	}

	@Override
	public void unpack() throws IOException {
		//消息body， 放到ByteBuf
		ByteBuf bodyBuf = Unpooled.wrappedBuffer( super.getMessageBody() );
		//取出数据put 进 map
		super.put("result", bodyBuf.readUnsignedByte() );
	}

}
