/*
 * Packs and unpacks the 22-byte message header, made of length, sequence number, 2-byte message
 * ID, source centre ID, 3-byte version, 1-byte encryption flag and 4-byte key. pack fills it from
 * map entries and fixed fields and stores it as the message body. unpack parses a received header
 * into map entries, including the version, flag and key that pack takes from fields rather than
 * the map.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.bb809.common.util.CommonUtils;
import com.valdanix.bb809.common.util.RunningNumberFactory;
import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;

/**
 * 
 * 数据包头部标识
 */
public class PacketHeader extends AbstractPacket{

	//版本标识
	private String versionFlag = "000000";
	
	//加密标识
	private String encryptFlag = "00";
	
	//加密密钥
	private int encryptKey = 0;
	
	public PacketHeader(){
		
		setPacketId("Header");
	}
	
	@Override
	public void pack() {
		// The field widths add up to 4+4+2+4+3+1+4 = 22, which matches this array.
		byte[] headerBytes = new byte[22];
		ByteBuf buf = Unpooled.wrappedBuffer(headerBytes);
		// A wrapped array starts with its writer index at the end, so resetting it to 0 lets the
		// writes fill headerBytes in place, and setMessageBody then receives the filled array.
		buf.resetWriterIndex();
		
		// 消息长度 4
		buf.writeInt((Integer)super.get("messageLength"));
		// 消息流水号 4
		buf.writeInt(RunningNumberFactory.getInstance().getRunningNumber());
		
		// 消息 ID, 2
		buf.writeBytes(ByteUtil.hexStringToBytes((String)super.get("messageID")));
		// 数据来源  4
		buf.writeInt(CommonUtils.number2Int((Number)super.get("msgGnsscenterid")));
		// 版本标识 3
		buf.writeBytes(ByteUtil.hexStringToBytes(versionFlag));
		// 加密标识 1
		buf.writeBytes(ByteUtil.hexStringToBytes(encryptFlag));
		// 加密密钥 4
		buf.writeInt(encryptKey);
		
		super.setMessageBody(headerBytes);
	}

	/**
	 * 解包
	 * @throws IOException
	 */
	@Override
	public void unpack() throws IOException {
		ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
		// 消息长度 4
		long msgLen = buf.readUnsignedInt();
		super.put("messageLength",msgLen);
		// 流水号 4
		super.put("messageSN",buf.readUnsignedInt());
		// 消息 ID, 2
		byte[] tempBytes = new byte[2];
		buf.readBytes(tempBytes);
		super.put("messageID",ByteUtil.bytesToHexString(tempBytes));
		// 数据来源  4
		super.put("msgGnsscenterid",buf.readUnsignedInt());
		// 版本标识  3
		tempBytes = new byte[3];
		buf.readBytes(tempBytes);
		super.put("versionFlag",ByteUtil.bytesToHexString(tempBytes));
		// 加密标识 1
		tempBytes = new byte[]{buf.readByte()};
		super.put("encryptFlag",ByteUtil.bytesToHexString(tempBytes));
		// 加密密钥 4
		super.put("encryptKey",buf.readUnsignedInt());
	}
	
}
