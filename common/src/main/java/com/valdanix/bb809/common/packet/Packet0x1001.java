/*
 * Encodes and decodes a login request body with a fixed layout: a 4-byte user id, a password field
 * sized by PASSWORD_LEN, an address field sized by DOWN_LINK_IP_LEN and a 2-byte port. Unpack
 * reads them back as 4 + 8 + 32 + 2 = 46 bytes, in the same order pack writes them, and stores
 * each in the parameter map.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;

/**
 * 主链路登录请求消息
 */
public class Packet0x1001 extends AbstractPacket {
	static final int PASSWORD_LEN 			= 8;
    static final int DOWN_LINK_IP_LEN = 32;
    
	public Packet0x1001(){
		this.setPacketId("1001");
	}
	
	@Override
	public void pack() {

		//把消息体所有成员变量， 放进一个ByteBuf ,，再装进一个BYTE[], 然后放到消息体里
		ByteBuf buf = Unpooled.buffer();
		buf.resetWriterIndex();
		
		// The map value must be an Integer, since casting an Object to int throws for any other
		// boxed type.
		buf.writeInt((int)super.get("userId"));
		
		String result = (String)super.get("pwd");
		buf.writeBytes( ByteUtil.string2Bytes(result, ByteUtil.CHARSET_NAME_GBK, PASSWORD_LEN) );
		
		result = (String)super.get("downLinkIp");
		buf.writeBytes( ByteUtil.string2Bytes(result, ByteUtil.CHARSET_NAME_GBK, DOWN_LINK_IP_LEN) );
		
		// writeShort keeps only the low 16 bits, so a port above 65535 wraps around.
		buf.writeShort((int)super.get("downLinkPort"));
		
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
		  
		//user id
		super.put("userId", bodyBuf.readUnsignedInt() );
		
		//pwd
		byte[] tempBytes = new byte[PASSWORD_LEN];
		bodyBuf.readBytes(tempBytes);
		// trim removes the padding around the decoded text, so a short password comes back without
		// its filler.
		super.put("pwd", ByteUtil.getAsciiString(tempBytes).trim() );
		
		// 下级平台提供上级平台侦听的IP地址
		tempBytes = new byte[DOWN_LINK_IP_LEN];
		bodyBuf.readBytes(tempBytes);
		super.put("downLinkIp" , ByteUtil.getAsciiString(tempBytes).trim() );
		
		// 下级平台提供上级平台侦听的端口。
		super.put("downLinkPort", (int) bodyBuf.readUnsignedShort() );
	}

}
