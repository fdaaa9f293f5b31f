/*
 * Frames vehicle sub-messages. The body is a 21-byte plate number, a colour byte, a 2-byte data
 * type, a 4-byte length and then the child body. Packing needs setChild to have run first so the
 * child bytes and id are available. Unpacking parses this header, then builds the packet for the
 * data type and lets it decode its own bytes.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.bb809.common.util.CommonUtils;
import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;

/**
 * 车辆动态信息交换消息：车牌号、车牌颜色、子业务类型及子业务数据。
 */
public class Packet0x1200 extends AbstractPacket implements IChildPacket{
	static final int VEHICLE_NO_LEN = 21;
	static final int DATATYPE_LEN = 2;
	public Packet0x1200(){
		setPacketId("1200");
	}
	
	@Override
	public void pack() {
		
		ByteBuf buf = Unpooled.buffer();
		buf.resetWriterIndex();	
		
		//车牌号
		String result = (String)super.get("vehicleNumber");
		buf.writeBytes( ByteUtil.string2Bytes(result, ByteUtil.CHARSET_NAME_GBK, VEHICLE_NO_LEN) );
		
		//车牌颜色
		buf.writeByte( CommonUtils.number2Int( (Number)super.get("vehicleColor") )  );
		
		// The child's id string is converted from hex to bytes; unpack reads this field back as
		// DATATYPE_LEN bytes and turns it into a hex string.
		buf.writeBytes( ByteUtil.hexStringToBytes( this.childMsgCode)  );
		
		// Must come after the header fields, since the length prefix and the child bytes end the
		// body.
		writeChild2Buf(buf);
		
		//ByteBuf里数据写入到新建的 byte[]
		int len = buf.readableBytes();		
		byte[] bufBytes = new byte[len];
		buf.readBytes(bufBytes);		
		super.setMessageBody(bufBytes);
	}
	
	private void writeChild2Buf(ByteBuf buf){
		// Writing childBuf consumes its readable bytes, so packing the same instance a second time
		// writes a length of zero and no child bytes.
		int childLen = childBuf.readableBytes();
		buf.writeInt(childLen);
		buf.writeBytes( childBuf );
	}
	
	@Override
	public void unpack() throws IOException {
		//消息body， 放到ByteBuf
		ByteBuf buf = Unpooled.wrappedBuffer( super.getMessageBody() );
		    
		//车辆编码
		byte[] tempBytes = new byte[VEHICLE_NO_LEN];
		buf.readBytes(tempBytes);
		super.put("vehicleNumber", ByteUtil.getAsciiString(tempBytes, ByteUtil.CHARSET_NAME_GBK).trim() );
		
		//车辆颜色
		super.put("vehicleColor", buf.readUnsignedByte() );
		
		//数据类型  2位 Hex 编码
		tempBytes = new byte[DATATYPE_LEN];
		buf.readBytes(tempBytes);	
		String dataTypeHexStr  = ByteUtil.bytesToHexString(tempBytes);
		super.put("DataType", dataTypeHexStr );
		
		//4字节 int ,   unsigned  ，    数据内容长度
		Long dataLength = buf.readUnsignedInt() ;
		super.put("dataLength", dataLength );
		
		// The check runs against what remains after the 28 header bytes, so a declared length of
		// 40 with only 36 bytes left throws instead of reading past the end.
		if( dataLength > buf.readableBytes() ){
			throw new IOException("data length " + dataLength + " exceeds remaining " + buf.readableBytes() + " bytes");
		}
		
		tempBytes = new byte[dataLength.intValue()];
		buf.readBytes(tempBytes);			
		
		//数据内容 ， 交给每种DataType 处理
		childPacket = CommonUtils.getPacketInstance(dataTypeHexStr);
		// The child receives exactly dataLength bytes, so any bytes after them in the body stay
		// unread.
		childPacket.setMessageBody(tempBytes);
		childPacket.unpack();
	}
	
	
	//***************************** 保存子消息
	private AbstractPacket childPacket = null;
	
	/**
	 * Set only through setChild and read by pack; it stays null until then.
	 */
	private ByteBuf childBuf = null;
	
	private String childMsgCode = null;
	
	@Override
	public AbstractPacket getChildPacket() {
		return childPacket;
	}

	@Override
	public void setChild( ByteBuf buf, String childMsgCode  ) {
		childBuf = buf;
		this.childMsgCode = childMsgCode; //子消息id
	}

}
