/*
 * Parent vehicle-supervision packet 9500 that carries one child business packet. For sending, pack
 * needs setChild to have been called first to supply the child's encoded bytes and its hex type
 * code. pack then writes a 21-byte GBK plate number, a colour byte, a 2-byte type, a 4-byte length
 * and the child bytes, and stores the result as the message body. For receiving, unpack reads the
 * same layout into map entries, builds the child packet from the type through
 * CommonUtils.getPacketInstance and unpacks it, after which getChildPacket returns it.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.bb809.common.util.CommonUtils;
import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;

/**
 * 车辆监管下行消息，携带子业务数据包
 *
 */
public class Packet0x9500 extends AbstractPacket implements IChildPacket {

	private static final int VEHICLE_NO_LEN = 21;
	private static final int DATA_TYPE_LEN = 2;
	
	private AbstractPacket childPacket;

	
	private ByteBuf childBuf = null;
	
	private String childMsgCode = null;
	
	public Packet0x9500(){
		setPacketId("9500");
	}
	
	@Override
	public void pack() {
		ByteBuf buf = Unpooled.buffer();
		
		//车牌号车辆颜色
		String vehicleNo = (String) super.get("vehicleNumber");
		byte[] vehicleNoSent = CommonUtils.toBytes(vehicleNo, VEHICLE_NO_LEN, "gbk");
		
		buf.writeBytes(vehicleNoSent);
		buf.writeByte((Integer) super.get("vehicleColor"));
		
		//子业务类型标识，2位长度
		byte[] dataTypeBytes = ByteUtil.hexStringToBytes(childMsgCode);
		byte[] dataTypeResult = CommonUtils.bytesCopy(dataTypeBytes, DATA_TYPE_LEN);
		buf.writeBytes(dataTypeResult);
		
		
		//子数据包处理
		writeChild2Buf(buf);
		
		//设置消息体部分
		byte[] allBytes = new byte[buf.readableBytes()];
		buf.readBytes(allBytes);
		super.setMessageBody(allBytes);
	}
	
	/**
	 * 打包子数据包
	 * @param buf
	 */
	private void writeChild2Buf(ByteBuf buf) {
		// 子业务消息体长度及字节数组
		int childLen = this.childBuf.readableBytes();
		buf.writeInt(childLen);
		// writeBytes with a ByteBuf source advances childBuf's reader index, so the child bytes
		// are drained and a second pack would write a length of 0.
		buf.writeBytes(childBuf);
	}

	@Override
	public void unpack() throws IOException {
		ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
		
		byte[] tempBytes = new byte[VEHICLE_NO_LEN];
		buf.readBytes(tempBytes);
		//车牌号,去除首尾空白后保存
		super.put("vehicleNumber", ByteUtil.getAsciiString(tempBytes, ByteUtil.CHARSET_NAME_GBK).trim());
		super.put("vehicleColor", buf.readUnsignedByte());
		
		tempBytes = new byte[DATA_TYPE_LEN];
		buf.readBytes(tempBytes);
		//子消息业务Type
		String dataTypeHexStr = ByteUtil.bytesToHexString(tempBytes);
		super.put("DataType",dataTypeHexStr);
		
		
		//子业务消息体字节数组 
		Long dataLength = buf.readUnsignedInt();
		super.put("dataLength",dataLength);
		// Rejects a declared length larger than what remains before any array is allocated, e.g. a
		// length of 10 with only 6 bytes left throws here.
		if (dataLength > buf.readableBytes()) {
			throw new IndexOutOfBoundsException("error, 0x9500 data length " + dataLength
					+ " exceeds readable bytes " + buf.readableBytes() + " !");
		}
		tempBytes = new byte[dataLength.intValue()];
		buf.readBytes(tempBytes);
		
		childPacket = CommonUtils.getPacketInstance(dataTypeHexStr);
		childPacket.setMessageBody(tempBytes);
		//解包子数据包
		childPacket.unpack();
		
	}
	
	@Override
	public AbstractPacket getChildPacket() {
		return this.childPacket;
	}

	@Override
	public void setChild(ByteBuf buf,String childMsgCode) {
		this.childBuf = buf;
		this.childMsgCode = childMsgCode;
	}

}
