/*
 * Child packet 9501 under parent 9500 that carries one field, a monitor telephone number in a
 * fixed 20-byte GBK slot. packChild writes it from the "monitorTel" entry, and unpack reads the 20
 * bytes back into that entry.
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
 * 监听电话号码修改
 */
public class Packet0x9501 extends AbsChildPacket implements IBodiesPacket {

	private static final int MONITOR_TEL_LEN = 20;//监听电话号码长度

	public Packet0x9501() {
		setPacketId("9501");
	}
	
	@Override
	protected ByteBuf packChild() {
		ByteBuf buf = Unpooled.buffer(MONITOR_TEL_LEN);
		
		//监听电话号码
		String monitorTel = (String) super.get("monitorTel");
		buf.writeBytes(CommonUtils.toBytes(monitorTel, MONITOR_TEL_LEN, ByteUtil.CHARSET_NAME_GBK));
		
		return buf;
	}
	
	@Override
	protected AbstractPacket getSupPacket() {
		return new Packet0x9500();
	}
	
	@Override
	public void unpack() throws IOException {
		ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
		
		byte[] tempBytes = new byte[MONITOR_TEL_LEN];
		buf.readBytes(tempBytes);
		// Unlike the plate number in 9500, this string is not trimmed, so whatever fills the
		// unused part of the 20 bytes stays in the value.
		super.put("monitorTel", ByteUtil.getAsciiString(tempBytes, ByteUtil.CHARSET_NAME_GBK));
		
	}

	@Override
	public List<Map<String, Object>> getBodyList() {
		return null;
	}

}
