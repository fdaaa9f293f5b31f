/*
 * Child packet 9505 under parent 9500 that carries server connection parameters in a fixed layout.
 * The layout is a 10-byte authentication code as hex, GBK text slots of 20, 49, 22 and 32 bytes
 * for access point, user name, password and server IP, two 2-byte ports, and an 8-byte end time.
 * packChild writes the entries in that order and unpack reads them back in the same order into the
 * same keys, so the two methods must change together.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.bb809.common.util.CommonUtils;
import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 下发连接指定服务器参数消息
 */
public class Packet0x9505 extends AbsChildPacket implements IBodiesPacket {

	private static final int AUTHENTICATION_CODE_LEN = 10;//鉴权码长度
	private static final int ACCESS_POINT_NAME_LEN = 20;//连接到指定服务器拨号访问点名称长度
	private static final int USERNAME_LEN = 49;//拨号用户名长度
	private static final int PASSWORD_LEN = 22;//拨号密码长度
	private static final int SERVER_IP_LEN = 32;//服务器IP长度
	private static final int UTC_TIME_LEN = 8;//UTC时间长度
	
	public Packet0x9505() {
		setPacketId("9505");
	}
	
	@Override
	public List<Map<String, Object>> getBodyList() {
		return null;
	}
	
	@Override
	protected ByteBuf packChild() {
		ByteBuf buf = Unpooled.buffer();
		buf.resetWriterIndex();
		
		// Every field has a fixed width, so the body comes to 10+20+49+22+32+2+2+8 = 145 bytes,
		// provided the ByteUtil helpers return exactly the requested lengths.
		buf.writeBytes(ByteUtil.hexStringToBytes((String) super.get("authenticationCode"),AUTHENTICATION_CODE_LEN));
		buf.writeBytes(ByteUtil.string2Bytes((String) super.get("accessPointName"), ByteUtil.CHARSET_NAME_GBK, ACCESS_POINT_NAME_LEN));
		buf.writeBytes(ByteUtil.string2Bytes((String) super.get("username"), ByteUtil.CHARSET_NAME_GBK, USERNAME_LEN));
		buf.writeBytes(ByteUtil.string2Bytes((String) super.get("password"), ByteUtil.CHARSET_NAME_GBK, PASSWORD_LEN));
		buf.writeBytes(ByteUtil.string2Bytes((String) super.get("serverIp"), ByteUtil.CHARSET_NAME_GBK, SERVER_IP_LEN));
		// writeShort keeps the low 16 bits, so ports should be 0-65535; unpack returns them as
		// unsigned ints.
		buf.writeShort((Integer)super.get("tcpPort"));
		buf.writeShort((Integer)super.get("udpPort"));
		buf.writeLong((Long)super.get("endTime"));
		
		return buf;
	}

	@Override
	protected AbstractPacket getSupPacket() {
		return new Packet0x9500();
	}

	@Override
	public void unpack() throws IOException {
		ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
		
		byte[] result = new byte[AUTHENTICATION_CODE_LEN];
		buf.readBytes(result);
		super.put("authenticationCode", ByteUtil.bytesToHexString(result));
		
		result = new byte[ACCESS_POINT_NAME_LEN];
		buf.readBytes(result);
		super.put("accessPointName", ByteUtil.getAsciiString(result, ByteUtil.CHARSET_NAME_GBK));
		
		result = new byte[USERNAME_LEN];
		buf.readBytes(result);
		super.put("username", ByteUtil.getAsciiString(result, ByteUtil.CHARSET_NAME_GBK));
		
		result = new byte[PASSWORD_LEN];
		buf.readBytes(result);
		super.put("password", ByteUtil.getAsciiString(result, ByteUtil.CHARSET_NAME_GBK));
		
		result = new byte[SERVER_IP_LEN];
		buf.readBytes(result);
		super.put("serverIp", ByteUtil.getAsciiString(result, ByteUtil.CHARSET_NAME_GBK));
		
		super.put("tcpPort", buf.readUnsignedShort());
		super.put("udpPort", buf.readUnsignedShort());
		
		result = new byte[UTC_TIME_LEN];
		buf.readBytes(result);
		// The end time is read as raw bytes and converted by CommonUtils.bytes2Long, while
		// packChild writes it with writeLong.
		super.put("endTime", CommonUtils.bytes2Long(result));
	}

}
