/*
 * Encodes and decodes a five-byte reply body: a one-byte result followed by a four-byte verify
 * code.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.bb809.common.util.CommonUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;

public class Packet0x1002  extends AbstractPacket {
	static int RESULT_LEN = 1;
    static int VERIFY_CODE_LEN = 4;
	public Packet0x1002(){
		this.setPacketId("1002");
	}
	
	@Override
	public void pack() {
		byte[] bodyBytes = new byte[RESULT_LEN +  VERIFY_CODE_LEN];
		ByteBuf buf = Unpooled.wrappedBuffer( bodyBytes );
		// wrappedBuffer starts with its writer index at the end of the array, so without this
		// reset the writes would throw; they land directly in bodyBytes.
		buf.resetWriterIndex();
		
		buf.writeByte((int)super.get("result"));
		
		// The value is cast to Number and passed to number2Int, so the cast accepts any boxed
		// numeric type.
		buf.writeInt(CommonUtils.number2Int( (Number)super.get("verifyCode") ) );
		
		super.setMessageBody( bodyBytes );  
	}

	/**
	 * The verify code is read unsigned and stored as a Long, because values above
	 * Integer.MAX_VALUE would not fit in an int.
	 */
	@Override
	public void unpack() throws IOException {
		
		//消息body， 放到ByteBuf
		ByteBuf bodyBuf = Unpooled.wrappedBuffer( super.getMessageBody() );
		
		//取出数据put 进 map
		  
		//result
		super.put("result", bodyBuf.readUnsignedByte() );
		
		//verifyCode 随机校验码。
		super.put("verifyCode", (long) bodyBuf.readUnsignedInt() );
		
	}
}
