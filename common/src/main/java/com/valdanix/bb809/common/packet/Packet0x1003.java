/*
 * Encodes and decodes a logout request body: a 4-byte user id followed by a password field sized
 * by PASSWORD_LEN, read back by unpack as 4 + 8 = 12 bytes.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;

/**
 * 主链路登出请求消息
 */
public class Packet0x1003  extends AbstractPacket {
	private static int PASSWORD_LEN = 8;
	
	public Packet0x1003(){
		this.setPacketId("1003");
	}
	
	@Override
	public void pack() {
		ByteBuf buf = Unpooled.buffer();
		// A new heap buffer already has a writer index of zero, so this reset changes nothing; the
		// buffer grows as fields are written.
		buf.resetWriterIndex();
		
		buf.writeInt((int)super.get("userId"));
		
		String result = (String)super.get("pwd");
		buf.writeBytes( ByteUtil.string2Bytes(result, ByteUtil.CHARSET_NAME_GBK, PASSWORD_LEN) );
		
		//ByteBuf里数据写入到新建的 byte[]
		int len = buf.readableBytes();
		byte[] bufBytes = new byte[len];
		buf.readBytes(bufBytes);		
		super.setMessageBody(bufBytes);
		
	}

	/**
	 * The user id is read unsigned and stored as a Long, and the password has its padding trimmed.
	 */
	@Override
	public void unpack() throws IOException {
		//消息body， 放到ByteBuf
		ByteBuf bodyBuf = Unpooled.wrappedBuffer( super.getMessageBody() );
		
		//取出数据put 进 map
		  
		//user id
		super.put("userId", bodyBuf.readUnsignedInt() );
		
		//pwd
		byte[] tempBytes = new byte[PASSWORD_LEN];
		bodyBuf.readBytes(tempBytes);
		super.put("pwd", ByteUtil.getAsciiString(tempBytes).trim() );
		
	}

}
