/*
 * Encodes and decodes one 36-byte vehicle position record: encryption flag, 7-byte time, longitude
 * and latitude in millionths of a degree, two speeds, mileage, direction, altitude, status word
 * and alarm word. Packing reads the parameter map, and through AbsChildPacket the record ends up
 * wrapped in a new Packet0x1200. Each unpack fills the fields below and appends one result map to
 * a list that is never cleared, which Packet0x1203 uses to collect several records with one
 * instance.
 */
package com.valdanix.bb809.common.packet;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.valdanix.bb809.common.util.CommonUtils;
import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * 车辆定位信息子业务消息，0x1203 批量消息中的每条定位数据也使用此格式。
 *
 */
public class Packet0x1202 extends AbsChildPacket implements IBodiesPacket {
	static final int DATA_LEN = 4;
	static final int DATETIME_LEN = 7;
	private boolean		excrypt = false;
	 
	private Date 		gpsDatetime; 
	
	private double						gpsLon = 0;
	private double						gpsLat = 0;
	private int					gpsVec1 = 0;			// 记录速度	单位为》千米每小时km/h
	private int					gpsVec2 = 0;			// 行驶记录速度，行驶记录功能获取的车速km/h
	private long				gpsVec3 = 0;			// 车辆当前总里程数，精确到1/10km
	private	int					gpsDirection = 0;
	private int					gpsAltitude = 0;
	
	
	long				gpsStatus = 0;
	boolean				stateIgnition = false;
	boolean					gpsValid = false;
	
	boolean				isNorth = true;
	boolean				isEast = true;
	
	long				alarmTag = 0;
	boolean				emergencyAlarm = false;
	
	
	public Packet0x1202(){
		setPacketId("1202");
		
		// Created once per instance and never cleared, so each unpack adds one more map to it.
		gpsParamMapList = Lists.newArrayList();
	}

	@Override
	protected ByteBuf packChild() {
		ByteBuf buf = Unpooled.buffer();
		buf.resetWriterIndex();
		 
		pack1202(buf);
		
		return buf;
	}

	@Override
	protected AbstractPacket getSupPacket() {
		// A fresh wrapper is made for every pack, so no header state carries over between packs.
		return new Packet0x1200();
	}
	
	/**
	 * 把定位数据写入buf
	 * @param buf
	 */
	public void pack1202(ByteBuf buf){		
		//是否加密
		buf.writeByte( 0 );
		
		//定位时间
		byte[] resultTime = CommonUtils.Date2Bytes( (Long)super.get("gpsTime") );
		buf.writeBytes(resultTime);
		
		//经度单位为1*10-6度。默认以正东方向为正。
		String resultStr = super.get("gpsLongitude").toString();
		BigDecimal lon = new BigDecimal(resultStr);
		// The value is scaled to millionths, so 116.397128 becomes 116397128 and is written as a
		// 4-byte int.
		BigDecimal resultLon = lon.multiply(new BigDecimal( String.valueOf(1000000)) );
		// intValue drops any digits past the sixth decimal, so 116.3971285 also writes 116397128.
		buf.writeInt( resultLon.intValue() );  // String转 int
		
		//纬度单位为1*10-6度。默认以正北方向为正
		resultStr = super.get("gpsLatitude").toString();
		BigDecimal lat = new BigDecimal(resultStr);
		BigDecimal resultLat = lat.multiply(new BigDecimal( String.valueOf(1000000)) );
		buf.writeInt( resultLat.intValue() );  // String转 int
		
		
		//记录速度	单位为千米每小时km/h
		buf.writeShort( this.getInt( super.get("speed").toString() ) );  // String转 int
		
		//行驶记录速度，行驶记录功能获取的车速km/h
		buf.writeShort( this.getInt( super.get("gpsSpeed").toString() ) );
		
		//车辆当前总里程数，精确到1/10km
		buf.writeInt( this.getInt( super.get("vehicleMileage").toString() ) );
		
		//方向
		buf.writeShort( this.getInt( super.get("gpsDirection").toString() ) ); 
		
		//海拔
		buf.writeShort( this.getInt( super.get("gpsAltitude").toString() )  );
		
		//车辆状态：bit0 点火，bit1 定位有效
		int state = 0;
		// Ignition true with gpsValid false gives state 1, and both true gives 3; starting from
		// zero, each XOR sets its bit once, and a missing key leaves its bit clear.
		Boolean switchVal = (Boolean)super.get("ignitionStatus");
		if(switchVal!=null && switchVal)
			state = state ^ 0x01;
		
		switchVal = (Boolean)super.get("gpsValid");
		if(switchVal!=null && switchVal)
			state  = state ^ 0x02;
		
		buf.writeInt(state); 		
		
		//报警状态
		buf.writeInt(  0 );
	}
	
	/**
	 * Parses the text as a decimal and truncates it to an int, so "60.9" gives 60; it feeds the
	 * speeds, mileage, direction and altitude, and the writeShort calls then keep only the low 16
	 * bits. Text that is not a decimal throws NumberFormatException.
	 */
	private int getInt( String source ){
		return new BigDecimal(source).intValue();  // String转 int
	}
	
	@Override
	public void unpack() throws IOException {
		//消息body， 放到ByteBuf
		ByteBuf buf = Unpooled.wrappedBuffer( super.getMessageBody() );
		
		logger.info("array: " + ByteUtil.bytesToHexString( super.getMessageBody() ));
		
		//取出数据put 进 map
		
		excrypt = ( buf.readByte() & 0x1 ) != 0;
		
		
		byte[] tempBytes = new byte[DATETIME_LEN];
		buf.readBytes(tempBytes);
		gpsDatetime = CommonUtils.Bytes2Date( tempBytes ).getTime();
		
		BigDecimal lon = new BigDecimal( String.valueOf( buf.readUnsignedInt() ) );
		// The unsigned raw value is scaled back by one millionth, so 116397128 becomes 116.397128.
		gpsLon = lon.multiply(new BigDecimal( 0.000001+"")).doubleValue() ;
		
		lon = new BigDecimal( String.valueOf( buf.readUnsignedInt() ) );
		gpsLat = lon.multiply(new BigDecimal( 0.000001+"")).doubleValue() ;
		
		// The remaining fields are read in the order pack writes them, which keeps the record at
		// 36 bytes.
		gpsVec1 = buf.readUnsignedShort();

		gpsVec2 = buf.readUnsignedShort();

		gpsVec3 = buf.readUnsignedInt();

		gpsDirection = buf.readUnsignedShort();

		gpsAltitude = buf.readUnsignedShort();		
		
		gpsStatus   =   buf.readUnsignedInt() ;
		
		// unpackState sets every flag from this record's status, so a reused instance keeps none
		// from earlier records.
		unpackState( gpsStatus );
		alarmTag  	=   buf.readUnsignedInt() ;
		
		// Only bit 0 of the alarm word is decoded here; the other bits survive only in the binary
		// string.
		emergencyAlarm = (alarmTag & 0x01) != 0; 
		
		
		// Must run last, once every field of this record has been set.
		setParams();
		
	}
	
	private void unpackState( long status ){
		stateIgnition = ( status &  0x01 ) !=0;
		
		gpsValid = ( status &  0x02 ) !=0;
		
		// Bits 2 and 3 are inverted: a clear bit means north or east, so status 0x0C gives false
		// for both.
		isNorth = ( status &  0x04 ) ==0;
		
		isEast = ( status &  0x08 ) ==0;
	}
	
	private void setParams(){
		Map<String,Object> gpsParamMap = Maps.newHashMap();
		gpsParamMap.put("EXCRYPT", excrypt);
		gpsParamMap.put("gps_datetime", gpsDatetime);
		gpsParamMap.put("gps_longitude", gpsLon);
		gpsParamMap.put("gps_latitude", gpsLat);
		gpsParamMap.put("gps_speed", gpsVec1);
		gpsParamMap.put("ct_speed", gpsVec2);
		gpsParamMap.put("vehicleMileage", gpsVec3);
		gpsParamMap.put("gps_direction", gpsDirection);
		gpsParamMap.put("gps_altitude", gpsAltitude);
		gpsParamMap.put("ignition", stateIgnition);
		gpsParamMap.put("gpsValid", gpsValid);
		// Binary strings carry no leading zeros, so status 3 becomes "11".
		gpsParamMap.put("device_status_binary_string", Integer.toBinaryString( (int) gpsStatus ));
		gpsParamMap.put("device_alarm_binary_string", Integer.toBinaryString( (int) alarmTag ));
		gpsParamMapList.add(gpsParamMap);
	}
	
	private List<Map<String,Object>>  gpsParamMapList ;

	@Override
	public List<Map<String, Object>> getBodyList() {
		return gpsParamMapList;
	}

}
