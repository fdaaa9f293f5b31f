/*
 * Packs BB809 body packets from plain maps and unpacks the bytes again, usually through the parent
 * packet that wraps them, to pin down which keys and value types come back. Unpacking renames and
 * retypes fields: gpsTime in milliseconds returns as a Date under gps_datetime, and string
 * coordinates return as doubles. A change to either side shows up here. The last case corrupts
 * declared lengths and expects both packing and unpacking to throw.
 */
package com.valdanix.bb809.common.packet;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PacketRoundTripTest {

	/**
	 * Builds one location record with the keys the location packets read; coordinates go in as
	 * decimal strings and gpsTime in milliseconds.
	 */
	private static Map<String, Object> gps(long gpsTime, String lon, int speed) {
		Map<String, Object> m = new HashMap<>();
		m.put("gpsTime", gpsTime);
		m.put("gpsLongitude", lon);
		m.put("gpsLatitude", "30.654321");
		m.put("speed", speed);
		m.put("gpsSpeed", 58);
		m.put("vehicleMileage", 12345);
		m.put("gpsDirection", 270);
		m.put("gpsAltitude", 35);
		m.put("ignitionStatus", true);
		m.put("gpsValid", true);
		return m;
	}

	@Test
	void login0x1001() throws IOException {
		Packet0x1001 out = new Packet0x1001();
		out.put("userId", 91);
		out.put("pwd", "pa55");
		out.put("downLinkIp", "127.0.0.1");
		out.put("downLinkPort", 60001);
		out.pack();
		// Packing a login body yields exactly 46 bytes for these four fields.
		assertThat(out.getMessageBody()).hasSize(46);

		Packet0x1001 in = new Packet0x1001();
		in.setMessageBody(out.getMessageBody());
		in.unpack();
		// userId returns as a Long although an int went in; the port stays an Integer.
		assertThat(in.getParamMap()).containsEntry("userId", 91L).containsEntry("pwd", "pa55")
				.containsEntry("downLinkIp", "127.0.0.1").containsEntry("downLinkPort", 60001);
	}

	@Test
	void gps0x1202InsideA0x1200() throws IOException {
		long time = 1700000000000L;
		Packet0x1202 child = new Packet0x1202();
		child.setParamMap(gps(time, "120.123456", 60));
		child.put("vehicleNumber", "京A12345");
		child.put("vehicleColor", 2);
		child.pack();
		// The child's message body already holds the full 0x1200 body (vehicle fields, data type
		// and length, then the record), so the parent can unpack it directly.
		assertThat(child.getParentPacketId()).isEqualTo("1200");

		Packet0x1200 parent = new Packet0x1200();
		parent.setMessageBody(child.getMessageBody());
		parent.unpack();
		// vehicleColor returns as a short, and dataLength is 36 for one location record.
		assertThat(parent.getParamMap()).containsEntry("vehicleNumber", "京A12345")
				.containsEntry("vehicleColor", (short) 2).containsEntry("DataType", "1202")
				.containsEntry("dataLength", 36L);
		List<Map<String, Object>> records = ((IBodiesPacket) parent.getChildPacket()).getBodyList();
		assertThat(records).hasSize(1);
		Map<String, Object> r = records.get(0);
		// Milliseconds are dropped on the round trip, so times are compared in whole seconds.
		assertThat(((java.util.Date) r.get("gps_datetime")).getTime() / 1000).isEqualTo(time / 1000);
		// Keys are renamed on the way back: speed to gps_speed, gpsSpeed to ct_speed, and
		// ignitionStatus to ignition. Mileage returns as a Long.
		assertThat(r).containsEntry("gps_longitude", 120.123456).containsEntry("gps_latitude", 30.654321)
				.containsEntry("gps_speed", 60).containsEntry("ct_speed", 58).containsEntry("vehicleMileage", 12345L)
				.containsEntry("gps_direction", 270).containsEntry("gps_altitude", 35)
				.containsEntry("ignition", true).containsEntry("gpsValid", true);
	}

	@Test
	void severalRecordsIn0x1203() throws IOException {
		List<Map<String, Object>> records = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			// Longitudes 121.000000 to 121.000002 differ only in the sixth decimal, so a rounding
			// or scaling error would show.
			records.add(gps(1700000000000L + i * 1000, "121.00000" + i, 40 + i));
		}
		records.get(1).put("ignitionStatus", false);
		records.get(1).put("gpsValid", false);
		Packet0x1203 child = new Packet0x1203();
		child.put("vehicleNumber", "A1");
		child.put("vehicleColor", 1);
		child.put("dataContent", records);
		child.pack();

		Packet0x1200 parent = new Packet0x1200();
		parent.setMessageBody(child.getMessageBody());
		parent.unpack();
		List<Map<String, Object>> back = ((IBodiesPacket) parent.getChildPacket()).getBodyList();
		// Records keep their packing order.
		assertThat(back).extracting(m -> m.get("gps_speed")).containsExactly(40, 41, 42);
		assertThat(back).extracting(m -> m.get("gps_longitude")).containsExactly(121.0, 121.000001, 121.000002);
		// 每条记录的状态位各自解出, 不沿用前一条
		assertThat(back).extracting(m -> m.get("ignition")).containsExactly(true, false, true);
		assertThat(back).extracting(m -> m.get("gpsValid")).containsExactly(true, false, true);
	}

	@Test
	void travel0x1504AndConnect0x9505KeepTheirText() throws IOException {
		Packet0x1504 travel = new Packet0x1504();
		travel.put("vehicleNumber", "京A12345");
		travel.put("vehicleColor", 1);
		// Mixed Chinese and ASCII text must survive the 0x1500 wrapper unchanged.
		travel.put("travelDataInfo", "行驶记录 ok");
		travel.pack();
		Packet0x1500 p1500 = new Packet0x1500();
		p1500.setMessageBody(travel.getMessageBody());
		p1500.unpack();
		assertThat(p1500.getChildPacket().getParamMap()).containsEntry("travelDataInfo", "行驶记录 ok");

		Packet0x9505 connect = new Packet0x9505();
		connect.put("vehicleNumber", "A1");
		connect.put("vehicleColor", 1);
		connect.put("authenticationCode", "0102030405060708090A");
		connect.put("accessPointName", "cmnet");
		connect.put("username", "user");
		connect.put("password", "p4ss");
		connect.put("serverIp", "10.0.0.1");
		connect.put("tcpPort", 9000);
		connect.put("udpPort", 9001);
		connect.put("endTime", 1700000000L);
		connect.pack();
		Packet0x9500 p9500 = new Packet0x9500();
		p9500.setMessageBody(connect.getMessageBody());
		// The password comes back with trailing fill that trim removes, so it is compared after
		// trimming.
		p9500.unpack();
		// 解包用打包时的键
		assertThat(((String) p9500.getChildPacket().get("password")).trim()).isEqualTo("p4ss");
	}

	@Test
	void text0x9503Inside0x9500() throws IOException {
		Packet0x9503 child = new Packet0x9503();
		child.put("vehicleNumber", "粤B54321");
		child.put("vehicleColor", 1);
		child.put("msgPriority", 1);
		child.put("msgContent", "请注意安全 drive safely");
		child.pack();

		Packet0x9500 parent = new Packet0x9500();
		parent.setMessageBody(child.getMessageBody());
		parent.unpack();
		assertThat(parent.getParamMap()).containsEntry("vehicleNumber", "粤B54321").containsEntry("DataType", "9503");
		// msgPriority returns as a short, while the text keeps both scripts.
		assertThat(parent.getChildPacket().getParamMap()).containsEntry("msgPriority", (short) 1)
				.containsEntry("msgContent", "请注意安全 drive safely");
	}

	@Test
	void photo0x1502Inside0x1500() throws IOException {
		Packet0x1502 child = new Packet0x1502();
		child.setParamMap(gps(1700000000000L, "113.5", 10));
		child.put("vehicleNumber", "B2");
		child.put("vehicleColor", 1);
		child.put("photoRspFlag", 1);
		child.put("lensId", 3);
		// The photo goes in as a hex string and returns as raw bytes; the flag, size and type
		// fields return as two-digit hex strings.
		child.put("photo", "FFD8FFE000104A46");
		child.put("sizeType", 2);
		child.put("type", 1);
		child.pack();

		Packet0x1500 parent = new Packet0x1500();
		parent.setMessageBody(child.getMessageBody());
		parent.unpack();
		AbstractPacket photo = parent.getChildPacket();
		assertThat(photo.getParamMap()).containsEntry("photoRspFlag", "01").containsEntry("lensId", (short) 3)
				.containsEntry("sizeType", "02").containsEntry("type", "01");
		assertThat((byte[]) photo.get("photo")).containsExactly(0xFF, 0xD8, 0xFF, 0xE0, 0x00, 0x10, 0x4A, 0x46);
		// The photo packet also carries a location record in its body list.
		assertThat(((IBodiesPacket) photo).getBodyList().get(0)).containsEntry("gps_longitude", 113.5);
	}

	@Test
	void declaredLengthsPastTheBodyAreRefused() {
		// 0x1200: 子包长度超出剩余字节
		Packet0x1202 gps = new Packet0x1202();
		gps.setParamMap(gps(1700000000000L, "120", 1));
		gps.put("vehicleNumber", "A1");
		gps.put("vehicleColor", 1);
		gps.pack();
		byte[] body = gps.getMessageBody();
		// The declared child length, 36 for one record, is raised to 37, one more than the bytes
		// that follow, so unpack throws IOException.
		body[24 + 3] = 37;
		Packet0x1200 p1200 = new Packet0x1200();
		p1200.setMessageBody(body);
		assertThatThrownBy(p1200::unpack).isInstanceOf(IOException.class);

		// 0x9500: 同上
		Packet0x9503 text = new Packet0x9503();
		text.put("vehicleNumber", "A1");
		text.put("vehicleColor", 1);
		text.put("msgPriority", 0);
		text.put("msgContent", "hi");
		text.pack();
		body = text.getMessageBody();
		// This is the same overrun for 0x9500, which fails with IndexOutOfBoundsException rather
		// than IOException.
		body[24 + 3]++;
		Packet0x9500 p9500 = new Packet0x9500();
		p9500.setMessageBody(body);
		assertThatThrownBy(p9500::unpack).isInstanceOf(IndexOutOfBoundsException.class);

		// 0x9503: 内容超过 1024 字节, 打包和解包都拒绝
		StringBuilder longText = new StringBuilder();
		// At two or more bytes each, 513 of these characters pass 1024 bytes.
		for (int i = 0; i < 513; i++) {
			longText.append('长');
		}
		text.put("msgContent", longText.toString());
		assertThatThrownBy(text::pack).isInstanceOf(IndexOutOfBoundsException.class);
		Packet0x9503 p9503 = new Packet0x9503();
		p9503.setMessageBody(new byte[] {0, 0, 0, 1, 0, 0, 0, 0x04, 0x01});
		// Unpack refuses a hand-built nine-byte body with the same exception that packing raised
		// for the long text.
		assertThatThrownBy(p9503::unpack).isInstanceOf(IndexOutOfBoundsException.class);

		// 0x1502: 照片长度超出剩余字节
		Packet0x1502 photo = new Packet0x1502();
		photo.setParamMap(gps(1700000000000L, "113.5", 10));
		photo.put("photoRspFlag", 1);
		photo.put("lensId", 1);
		photo.put("photo", "0102");
		photo.put("sizeType", 1);
		photo.put("type", 1);
		byte[] photoBody = new byte[44];
		// packChild yields the 0x1502 body on its own, which is then unpacked directly as a
		// Packet0x1502 rather than through 0x1500; its first 44 bytes are copied out.
		photo.packChild().readBytes(photoBody, 0, 44);
		// One byte of the declared photo length is set to 3 and the body is padded with two zero
		// bytes, so the length points past the end.
		photoBody[41] = 3;
		Packet0x1502 p1502 = new Packet0x1502();
		p1502.setMessageBody(java.util.Arrays.copyOf(photoBody, 44 + 2));
		assertThatThrownBy(p1502::unpack).isInstanceOf(IOException.class);
	}
}
