/*
 * Child packet 9502 under parent 9500 whose body is two bytes, a lens ID and a size value, written
 * from and read back into the "lensId" and "size" entries.
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 下发视频设备控制消息
 */
public class Packet0x9502 extends AbsChildPacket implements IBodiesPacket {

	private static final int LENS_ID_LEN = 1;//镜头ID长度
	private static final int SIZE_LEN = 1;//清晰度长度
	
	public Packet0x9502() {
		setPacketId("9502");
	}

	@Override
	protected ByteBuf packChild() {
		ByteBuf buf = Unpooled.buffer(2);
		
		// writeByte keeps only the low 8 bits, so the Integer should be 0-255; 300 would go out as
		// 44.
		buf.writeByte((Integer) super.get("lensId"));
		buf.writeByte((Integer) super.get("size"));
		
		return buf;
	}

	@Override
	protected AbstractPacket getSupPacket() {
		// 父包
		return new Packet0x9500();
	}

	@Override
	public void unpack() throws IOException {
		ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
		super.put("lensId", buf.readUnsignedByte());
		super.put("size", buf.readUnsignedByte());
	}
	
	@Override
	public List<Map<String, Object>> getBodyList() {
		return null;
	}

}
