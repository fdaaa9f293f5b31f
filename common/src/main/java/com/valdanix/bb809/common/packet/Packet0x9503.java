/*
 * Child packet 9503 under parent 9500 that carries a text message. packChild writes a 4-byte
 * sequence number from RunningNumberFactory, a priority byte, a 4-byte content length and the GBK
 * content. unpack reads the same order into "msgSequence", "msgPriority" and "msgContent".
 * checkLength caps the content at MAX_MSG_LEN bytes in both directions.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.bb809.common.util.RunningNumberFactory;
import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 
 * @description 消息服务 0x9503
 */
public class Packet0x9503 extends AbsChildPacket implements IBodiesPacket {
	
	/**
	 * 消息内容长度最大为1024个字节
	 */
	private static final int MAX_MSG_LEN = 1024;
	
	public Packet0x9503() {
		setPacketId("9503");
	}
	
	@Override
	protected ByteBuf packChild() {
		ByteBuf buf = Unpooled.buffer();//报文长度设为0
		buf.resetWriterIndex();
		
		//4个字节SEQ
		buf.writeInt(RunningNumberFactory.getInstance().getRunningNumber());
		
		//信息优先级
		buf.writeByte((Integer) super.get("msgPriority"));
		
		//信息内容，最大1024字节
		String msgContent = (String) super.get("msgContent");
		byte[] contentBytes = ByteUtil.getBytes(msgContent, ByteUtil.CHARSET_NAME_GBK);
		// The limit applies to encoded bytes, not characters: 600 two-byte GBK characters make
		// 1200 bytes and are rejected.
		checkLength(contentBytes.length);
		
		//4个字节的消息长度
		buf.writeInt(contentBytes.length);//消息内容长度
		buf.writeBytes(contentBytes);
		
		return buf;
	}
	
	@Override
	protected AbstractPacket getSupPacket() {
		return new Packet0x9500();
	}
	
	@Override
	public void unpack() throws IOException {
		ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
		
		super.put("msgSequence", buf.readUnsignedInt());
		//信息优先级
		super.put("msgPriority", buf.readUnsignedByte());
		//消息内容长度
		Long msgLen = buf.readUnsignedInt();
		//检查消息长度
		if (msgLen > MAX_MSG_LEN) {
			throw new IndexOutOfBoundsException("error, 0x9503 length over "+MAX_MSG_LEN+" !");
		}
		checkLength(msgLen.intValue());
		//信息内容，最大1024字节
		byte[] result = new byte[msgLen.intValue()];
		buf.readBytes(result);
		super.put("msgContent", ByteUtil.getAsciiString(result, ByteUtil.CHARSET_NAME_GBK));
	}
	
	private void checkLength(int len) {
		if(len > MAX_MSG_LEN) {
			throw new IndexOutOfBoundsException("error, 0x9503 length over "+MAX_MSG_LEN+" !");
		}
	}

	@Override
	public List<Map<String, Object>> getBodyList() {
		return null;
	}

}
