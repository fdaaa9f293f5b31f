/*
 * Packs and unpacks a fixed-length child body of five consecutive fields. packChild writes four of
 * them by converting hex strings from the param map to bytes at their fixed widths, and writes the
 * SIM field as UTF-8 text of fixed width. getSupPacket names the parent packet that wraps the
 * child for sending. unpack reads the same widths back in the same order: the first four fields
 * become hex strings under their keys, and the SIM field is decoded as GBK text with surrounding
 * spaces trimmed. Pack and unpack use the same param map keys, including plateformId.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 
 * 车辆终端静态信息：接入码、厂商id、终端型号、终端id、sim卡号。
 *
 */
public class Packet0x1201 extends AbsChildPacket implements IBodiesPacket {

	/**
	 * This width and the four below fix the field offsets; changing one shifts every later field.
	 */
	static private int PLATFORM_ID_LEN = 11;
	
	static private int PRODUCER_ID_LEN = 11;
	
	static private int TERMINAL_MODEL_TYPE = 8;
	
	static private int TERMINAL_ID_LEN = 7;
	
	static private int TERMINAL_SIMCODE_LEN = 12;
			
		
	public Packet0x1201(){
		this.setPacketId("1201");
	}
	
	/**
	 * Fixed 49-byte body: 11 + 11 + 8 + 7 + 12.
	 */
	@Override
	protected ByteBuf packChild() {
		
		// The returned buffer is read by the parent packet when it is packed, not copied here.
		ByteBuf buf = Unpooled.buffer();
		buf.resetWriterIndex();	
		
		
		//接入码  5 - 6
		buf.writeBytes( ByteUtil.hexStringToBytes((String) super.get("plateformId"), PLATFORM_ID_LEN)  );
		
		//厂商id 5 - 6
		buf.writeBytes( ByteUtil.hexStringToBytes((String) super.get("producerId"), PRODUCER_ID_LEN)  );
		
		//终端型号    7 - 14  asic
		buf.writeBytes( ByteUtil.hexStringToBytes( (String)super.get("terminalModelType"), TERMINAL_MODEL_TYPE )  );
		
		//7 - 21
		buf.writeBytes( ByteUtil.hexStringToBytes( (String)super.get("terminalId"), TERMINAL_ID_LEN) );
	
		//12 - 33  sim卡号
		buf.writeBytes( ByteUtil.string2Bytes( (String) super.get("terminalSimcode"), ByteUtil.CHARSET_UTF8,  TERMINAL_SIMCODE_LEN ) );
		
		// The buffer's reader index is still 0, so the caller sees all the bytes written.
		return buf;
	}

	@Override
	protected AbstractPacket getSupPacket() {
		// Sent wrapped in a 0x1200 exchange message.
		return new Packet0x1200();
	}

	@Override
	public void unpack() throws IOException {
		//消息body， 放到ByteBuf
		ByteBuf buf = Unpooled.wrappedBuffer( super.getMessageBody() );
		
		//取出数据put 进 map
		
		byte[] tempBytes;
		  
		//5-6 接入码
		tempBytes = new byte[ PLATFORM_ID_LEN ];
		// Reads advance in field order; a body shorter than the 49 bytes throws
		// IndexOutOfBoundsException partway through.
		buf.readBytes(tempBytes);
		super.put("plateformId", ByteUtil.bytesToHexString(tempBytes) );
		
		//5-6 厂商id
		tempBytes = new byte[PRODUCER_ID_LEN];
		buf.readBytes(tempBytes);
		super.put("producerId", ByteUtil.bytesToHexString(tempBytes) );
		
		//7-14 终端型号
		tempBytes = new byte[TERMINAL_MODEL_TYPE];
		buf.readBytes(tempBytes);			
		super.put("terminalModelType", ByteUtil.bytesToHexString(tempBytes) );
				
		
		//7 - 21 终端id
		tempBytes = new byte[TERMINAL_ID_LEN];
		buf.readBytes(tempBytes);	
		super.put("terminalId", ByteUtil.bytesToHexString(tempBytes) );
		
		//12 - 33  sim卡号
		tempBytes = new byte[TERMINAL_SIMCODE_LEN];
		buf.readBytes(tempBytes);	
		// Only the SIM field is decoded as text; trim() strips padding spaces but not zero bytes.
		super.put("terminalSimcode", ByteUtil.getAsciiString(tempBytes, ByteUtil.CHARSET_NAME_GBK).trim() );
	}

	@Override
	public List<Map<String, Object>> getBodyList() {
		// No record list. The decoded fields live only in the param map.
		return null;
	}

}
