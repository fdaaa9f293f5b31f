/*
 * Feeds BB809 frames built by the resolver's own encoder back through Bb809Decoder on a Netty
 * EmbeddedChannel. It checks how the decoder cuts, unescapes and CRC-checks frames, and how
 * AbsMsgResolver then turns them into connection, device and alarm messages. The nested resolver
 * connects AbsMsgResolver to SimpleMsgDecoder and reads the client id from a channel attribute.
 * Whether that attribute is set decides what a bad frame turns into.
 */
package com.valdanix.bb809.common.codec;

import static org.assertj.core.api.Assertions.assertThat;

import com.valdanix.bb809.common.util.CommonUtils;
import com.valdanix.bb809.common.util.Crc16Util;
import com.valdanix.das.msg.DeviceAlarmMsg;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.simple.ISimpleMsgResolver;
import com.valdanix.das.simple.SimpleMsgDecoder;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.util.AttributeKey;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class FrameCodecTest {
	/**
	 * AttributeKey.valueOf returns one shared key per name, so the resolver and the tests read and
	 * write the same clientId value on a channel.
	 */
	private static final AttributeKey<String> CLIENT_ID = AttributeKey.valueOf("clientId");

	/** 按程序的用法把 AbsMsgResolver 接到框架解码器上 */
	static class Resolver extends AbsMsgResolver implements ISimpleMsgResolver {
		protected String getDeviceType() { return "BB809"; }
		protected String getDasNodeId() { return "das_1"; }
		protected String getClientId(Channel channel) { return channel.attr(CLIENT_ID).get(); }
		protected String getChannelRemoteIP(Channel channel) { return "10.0.0.9"; }
		public List<IMsg> bufToMsg(ChannelHandlerContext ctx, ByteBuffer buf) {
			// decode declares IOException, which bufToMsg cannot throw, so it is rethrown
			// unchecked and fails the decoding call.
			try { return decode(ctx, buf); } catch (java.io.IOException e) { throw new IllegalStateException(e); }
		}
		public ByteBuffer msgToBuf(IMsg msg) { return encode(msg); }
	}

	private final Resolver resolver = new Resolver();

	private byte[] frame(DeviceMsg msg) {
		ByteBuffer buf = resolver.msgToBuf(msg);
		// encode leaves the buffer's position at the end of the written frame, so the copy keeps
		// exactly the encoded bytes; array() needs a heap buffer.
		return Arrays.copyOf(buf.array(), buf.position());
	}

	private DeviceMsg login() {
		DeviceMsg msg = DeviceMsg.newMsgFromCloud("1001", "BB809", "1532648798");
		// Several values contain 0x5B and 0x5D, the head and tail flags checked below, so encoding
		// must escape them; the ASCII password characters '[' and ']' are the same two bytes.
		msg.put("msgGnsscenterid", 0x5E01025D);
		msg.put("userId", 0x5B5A5D5E);
		msg.put("pwd", "[]^Z");
		msg.put("downLinkIp", "127.0.0.1");
		msg.put("downLinkPort", 0x5B5D);
		return msg;
	}

	private static byte[] bytes(ByteBuf buf) {
		byte[] b = new byte[buf.readableBytes()];
		buf.readBytes(b);
		// Frames read from the channel are reference counted, so each is released once copied.
		buf.release();
		return b;
	}

	@Test
	void crcOfTheCheckString() {
		byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
		assertThat(Crc16Util.calculate_crc16_Ccitt_FFFF(data, data.length)).isEqualTo((short) 0x29B1);
	}

	@Test
	void decoderUnescapesTwoFramesArrivingInOneRead() {
		byte[] escaped = frame(login());
		DeviceMsg linkTest = DeviceMsg.newMsgFromCloud("1005", "BB809", "7");
		linkTest.put("msgGnsscenterid", 7);
		byte[] heartbeat = frame(linkTest);
		// Two stray bytes precede the first frame and both frames share one buffer, so the decoder
		// must skip to the head flag, emit two frames, then nothing.
		ByteBuf wire = Unpooled.buffer().writeBytes(new byte[] {1, 2}).writeBytes(escaped).writeBytes(heartbeat);

		EmbeddedChannel channel = new EmbeddedChannel(new Bb809Decoder());
		channel.writeInbound(wire);
		byte[] first = bytes(channel.readInbound());
		byte[] second = bytes(channel.readInbound());
		assertThat((Object) channel.readInbound()).isNull();

		// 每一帧: 头尾标识保留, 长度与消息头一致, 转义已还原, CRC 覆盖头与体
		for (byte[] f : Arrays.asList(first, second)) {
			assertThat(f[0]).isEqualTo((byte) 0x5B);
			assertThat(f[f.length - 1]).isEqualTo((byte) 0x5D);
			// The four-byte length after the head flag counts the whole unescaped frame, both
			// flags included.
			assertThat(CommonUtils.Bytes2Int(Arrays.copyOfRange(f, 1, 5))).isEqualTo(f.length);
			// The CRC sits in the two bytes before the tail flag and covers everything between the
			// head flag and itself.
			short crc = (short) CommonUtils.Bytes2Int(Arrays.copyOfRange(f, f.length - 3, f.length - 1));
			byte[] covered = Arrays.copyOfRange(f, 1, f.length - 3);
			assertThat(crc).isEqualTo(Crc16Util.calculate_crc16_Ccitt_FFFF(covered, covered.length));
		}
		assertThat(escaped.length).isGreaterThan(first.length);
		// 用户ID 原样还原: 5B 5A 5D 5E
		assertThat(Arrays.copyOfRange(first, 23, 27)).containsExactly(0x5B, 0x5A, 0x5D, 0x5E);
		assertThat(second).containsSubsequence(new byte[] {0x10, 0x05});
	}

	@Test
	void loginSplitOverTwoReadsDecodesToConnectionAndAccountMessages() {
		byte[] wire = frame(login());
		EmbeddedChannel channel = new EmbeddedChannel(new Bb809Decoder(), new SimpleMsgDecoder(resolver));
		// Twenty bytes are not a whole frame, so the decoder holds them and emits nothing until
		// the rest arrives.
		channel.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOf(wire, 20)));
		assertThat((Object) channel.readInbound()).isNull();
		channel.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(wire, 20, wire.length)));

		// The connection message comes out before the account message decoded from the same frame.
		DeviceConnectionMsg connection = channel.readInbound();
		assertThat(connection.isConnected()).isTrue();
		assertThat(connection.getMsgCode()).isEqualTo("internal_connect");
		assertThat(connection.getSourceDeviceId()).isEqualTo(String.valueOf(0x5E01025D));
		assertThat(connection.getDasNodeId()).isEqualTo("das_1");
		DeviceMsg account = channel.readInbound();
		assertThat(account.getMsgCode()).isEqualTo("1001");
		assertThat(account.getTag()).isEqualTo("ACCESS_ACCOUNT");
		// userId and the center id went in as int and come back as Long, while the two-byte port
		// stays Integer.
		assertThat(account.getParams()).containsEntry("userId", 0x5B5A5D5EL).containsEntry("pwd", "[]^Z")
				.containsEntry("downLinkIp", "127.0.0.1").containsEntry("downLinkPort", 0x5B5D)
				.containsEntry("msgGnsscenterid", 0x5E01025DL);
	}

	@Test
	void x9101KeepsItsCodeThroughEncodeAndDecode() {
		// A downlink code passes through the same encoder and decoder; values put as int return as
		// Long.
		DeviceMsg count = DeviceMsg.newMsgFromCloud("9101", "809TX", "42");
		count.put("msgGnsscenterid", 42);
		count.put("dynamicInfoTotal", 12);
		count.put("startTime", 1700000000L);
		count.put("endTime", 1700003600L);
		EmbeddedChannel channel = new EmbeddedChannel(new Bb809Decoder(), new SimpleMsgDecoder(resolver));
		channel.attr(CLIENT_ID).set("42");
		channel.writeInbound(Unpooled.wrappedBuffer(frame(count)));
		DeviceMsg back = channel.readInbound();
		assertThat(back.getMsgCode()).isEqualTo("9101");
		assertThat(back.getParams()).containsEntry("dynamicInfoTotal", 12L).containsEntry("endTime", 1700003600L);
	}

	@Test
	void garbledFrameIsAnAlarmOnABoundLinkAndDroppedOnAnUnboundOne() {
		// Head and tail flags with only two bytes between them cannot hold a header, so the frame
		// cannot be parsed.
		byte[] garbled = {0x5B, 0x00, 0x00, 0x5D};
		EmbeddedChannel unbound = new EmbeddedChannel(new Bb809Decoder(), new SimpleMsgDecoder(resolver));
		unbound.writeInbound(Unpooled.wrappedBuffer(garbled));
		assertThat((Object) unbound.readInbound()).isNull();

		EmbeddedChannel bound = new EmbeddedChannel(new Bb809Decoder(), new SimpleMsgDecoder(resolver));
		bound.attr(CLIENT_ID).set("42");
		bound.writeInbound(Unpooled.wrappedBuffer(garbled));
		// With a client id set, the bad frame becomes one alarm whose source is that id and whose
		// description is the raw frame in upper-case hex.
		DeviceAlarmMsg alarm = bound.readInbound();
		assertThat(alarm.getMsgCode()).isEqualTo("bb809DeviceAlarm");
		assertThat(alarm.getSourceDeviceId()).isEqualTo("42");
		assertThat(alarm.getAlarmDescription()).isEqualTo("5B00005D");
	}
}
