/*
 * Encodes and decodes a batch of position records wrapped in Packet0x1200: a count byte followed
 * by 36-byte records in the Packet0x1202 layout. Both directions reuse one Packet0x1202, either
 * packing each map through it or letting its growing list collect one map per record.
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 
 * 批量车辆定位信息，每条定位数据的格式同0x1202。
 *
 */
public class Packet0x1203  extends AbsChildPacket implements IBodiesPacket {	
	private static final int GNSS_DATA_LEN = 36;
	
	public Packet0x1203(){
		setPacketId("1203");
	}

	@Override
	protected ByteBuf packChild() {
		ByteBuf buf = Unpooled.buffer();
		buf.resetWriterIndex();
		
		//GNSS数量
		List<Map<String, Object>> dataContent = (List<Map<String, Object>>) super.get("dataContent");
		// The count takes one byte, so three maps give a child body of 1 + 3 × 36 = 109 bytes.
		buf.writeByte(dataContent.size());
		Packet0x1202 packet = new Packet0x1202();
		for(Map<String, Object> paramMap : dataContent){
			packet.setParamMap(paramMap);
			buf.writeBytes(packet.packChild());
		}		
		return buf;
	}

	@Override
	protected AbstractPacket getSupPacket() {
		return new Packet0x1200();
	}

	@Override
	public void unpack() throws IOException {
		//消息body， 放到ByteBuf
		ByteBuf buf = Unpooled.wrappedBuffer( super.getMessageBody() );

		//GNSS个数	
		int gnss_cnt = buf.readByte() & 0xff;
		// A count outside 1 to 5 is logged and the rest of the body is skipped, which leaves the
		// list null.
		if( gnss_cnt<1 || gnss_cnt>5 ){
			logger.error("gnss_cnt is incorrect:"+gnss_cnt);
			return;
		}	
	
		// 同一个0x1202实例的列表会累积每条定位数据
		Packet0x1202 packet = new Packet0x1202();
		byte[] gnssData; 
		for(int i=0; i<gnss_cnt; i++){
			gnssData = new byte[GNSS_DATA_LEN];
			buf.readBytes(gnssData);
			packet.setMessageBody(gnssData);
			packet.unpack();
			// Each pass assigns the same shared list, so after the loop it holds gnss_cnt maps.
			gpsParamMapList = packet.getBodyList();
		}					
	}

	
	private List<Map<String,Object>>  gpsParamMapList ;

	@Override
	public List<Map<String, Object>> getBodyList() {
		return gpsParamMapList;
	}
}
