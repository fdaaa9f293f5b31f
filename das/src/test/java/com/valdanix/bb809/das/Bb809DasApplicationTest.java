/*
 * Runs the whole data access server against an embedded Kafka broker and drives it over a plain
 * TCP socket in both directions. Frames going up are built with MsgResolver.msgToBuf and written
 * to the socket. What the server publishes to kdms_BB809 is read back by await. Messages going
 * down are put on Kafka with KDmsKafka.sendDown; the frame that arrives on the socket is unescaped
 * by Bb809Decoder, then its code bytes and CRC are checked.
 */
package com.valdanix.bb809.das;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.valdanix.bb809.common.codec.Bb809Decoder;
import com.valdanix.bb809.common.util.Crc16Util;
import com.valdanix.das.msg.DeviceAlarmMsg;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.CacheMsgWrap;
import com.valdanix.dms.KDmsKafka;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** The DAS with embedded Kafka; a plain socket plays the lower platform. */
@SpringBootTest(classes = Bb809DasApplication.class, properties = {
        "kafka.bootstrap.servers=${spring.embedded.kafka.brokers}", "logging.level.org.apache=WARN",
        "logging.level.kafka=WARN" })
@EmbeddedKafka(topics = { "kdms_BB809", "kdms_down_BB809" })
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class Bb809DasApplicationTest {
    // Static because the static tcpPort method must set it before the Spring context starts;
    // connect reads it later.
    static int port;
    @Autowired
    Server server;
    @Autowired
    MsgResolver resolver;
    @Autowired
    KDmsKafka kafka;
    @Autowired
    EmbeddedKafkaBroker broker;
    Consumer<String, String> up;
    // Every record polled from kdms_BB809 lands here and stays for the class's lifetime. With one
    // instance per class, both tests share it, so each predicate narrows by centre id or message
    // code.
    final List<IMsg> received = new ArrayList<>();

    // A free port is found by binding port 0 and closing the socket at once; the registry then
    // hands it to the server as das.tcp.port.
    @DynamicPropertySource
    static void tcpPort(DynamicPropertyRegistry registry) throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        registry.add("das.tcp.port", () -> port);
    }

    // The instance lifecycle is per class, so this can be a non-static BeforeAll. The server is
    // started here, and the consumer reads from earliest so that records published before it is
    // assigned are not missed.
    @BeforeAll
    void start() {
        server.start();
        Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, broker.getBrokersAsString());
        props.put(ConsumerConfig.GROUP_ID_CONFIG, "test");
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        up = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer());
        broker.consumeFromAnEmbeddedTopic(up, "kdms_BB809");
    }

    @Test
    void loginHeartbeatLogoutAndDown() throws Exception {
        long id = 0x5B5D5A5EL; // center id that needs escaping
        try (Socket s = connect()) {
            send(s, msg("1001", id, "userId", 7, "pwd", "pw", "downLinkIp", "127.0.0.1", "downLinkPort", 9000));
            // The connection event is matched by the centre id as a string, since the server
            // reports the source device id as text.
            IMsg conn = await(m -> m instanceof DeviceConnectionMsg && ("" + id).equals(m.getSourceDeviceId()));
            assertEquals("BB809", conn.getSourceDeviceType());
            assertTrue(((DeviceConnectionMsg) conn).isConnected());
            IMsg login = await(m -> "1001".equals(m.getMsgCode()) && ("" + id).equals(m.getSourceDeviceId()));
            // Checks that the connection event was published before the login message itself.
            assertTrue(received.indexOf(conn) < received.indexOf(login));
            assertEquals("ACCESS_ACCOUNT", login.getTag());
            assertEquals("7 pw 127.0.0.1 9000", login.get("userId") + " " + login.get("pwd") + " "
                    + login.get("downLinkIp") + " " + login.get("downLinkPort"));

            // A downward 0x1002 reply addressed to the same centre id, published through Kafka for
            // the server to frame and write to the socket.
            DeviceMsg down = DeviceMsg.newMsgFromCloud("1002", "BB809", "" + id);
            down.put("msgGnsscenterid", id);
            down.put("result", 0);
            // Holds bytes 0x5D and 0x5B, so the encoder must escape them.
            down.put("verifyCode", 0x015D5B02);
            kafka.sendDown(down);
            byte[] raw = readRaw(s);
            byte[] f = unescape(raw);
            // Escaping adds bytes, so the raw frame has to be longer than the decoded one.
            assertTrue(raw.length > f.length);
            // Only the first and last raw bytes may be flag bytes; any 0x5B or 0x5D between them
            // would mean escaping failed.
            for (int i = 1; i < raw.length - 1; i++) {
                assertFalse(raw[i] == 0x5B || raw[i] == 0x5D);
            }
            assertEquals("1002", code(f));
            // The CRC covers every byte from the second up to, but not including, the two CRC
            // bytes and the end flag: f.length - 4 bytes. It is compared with those two bytes read
            // high byte first.
            short crc = Crc16Util.calculate_crc16_Ccitt_FFFF(Arrays.copyOfRange(f, 1, f.length - 3), f.length - 4);
            assertEquals(crc, (short) ((f[f.length - 3] << 8) | (f[f.length - 2] & 0xFF)));
            // Bytes 23 to 27 of the decoded frame must be 0, then 01 5D 5B 02: the result followed
            // by the verify code, high byte first, now with no escape bytes.
            assertEquals(Arrays.toString(new byte[] { 0, 1, 0x5D, 0x5B, 2 }),
                    Arrays.toString(Arrays.copyOfRange(f, 23, 28)));

            // Heartbeat 0x1005 must be answered with 0x1006, and logout 0x1003 below with 0x1004.
            send(s, msg("1005", id));
            assertEquals("1006", code(unescape(readRaw(s))));
            send(s, msg("1003", id, "userId", 7, "pwd", "pw"));
            assertEquals("1004", code(unescape(readRaw(s))));
            assertEquals("TX_0X1003", await(m -> "1003".equals(m.getMsgCode())).getTag());
        }
    }

    @Test
    void gpsRequestAndGarbledFrame() throws Exception {
        long id = 4242;
        try (Socket s = connect()) {
            send(s, msg("1001", id, "userId", 1, "pwd", "p", "downLinkIp", "h", "downLinkPort", 1));
            send(s, msg("1202", id, "vehicleNumber", "A1", "vehicleColor", 2, "gpsTime", 1600000000000L,
                    "gpsLongitude", 116.5, "gpsLatitude", 39.5, "speed", 60, "gpsSpeed", 61, "vehicleMileage", 100,
                    "gpsDirection", 90, "gpsAltitude", 50, "ignitionStatus", true, "gpsValid", true));
            // Waits for any 0x1202, since this test's socket is the only one sending that code.
            IMsg gps = await(m -> "1202".equals(m.getMsgCode()));
            assertEquals("VEHICLE_GPS", gps.getTag());
            assertEquals("A1", gps.get("vehicleNumber"));
            // The position fields arrive as a list under dataContent with snake-case keys; the
            // first entry is checked.
            Map<?, ?> point = (Map<?, ?>) ((List<?>) gps.get("dataContent")).get(0);
            assertEquals("116.5 39.5 60 true", point.get("gps_longitude") + " " + point.get("gps_latitude") + " "
                    + point.get("gps_speed") + " " + point.get("gpsValid"));

            send(s, msg("1207", id, "vehicleNumber", "A1", "vehicleColor", 2, "startTime", 11L, "endTime", 22L));
            IMsg req = await(m -> "1207".equals(m.getMsgCode()));
            assertEquals("11 22", req.get("startTime") + " " + req.get("endTime"));

            // A frame that has both flags but a body too short to parse must become a
            // DeviceAlarmMsg, credited to the centre id that logged in on this socket.
            s.getOutputStream().write(new byte[] { 0x5B, 1, 2, 3, 0x5D });
            IMsg alarm = await(m -> m instanceof DeviceAlarmMsg);
            assertEquals("bb809DeviceAlarm " + id, alarm.getMsgCode() + " " + alarm.getSourceDeviceId());

            // a 0x1504 whose length runs one byte past the body: an alarm, not a half-read message
            byte[] travel = resolver.msgToBuf(msg("1504", id, "vehicleNumber", "A1", "vehicleColor", 2,
                    "travelDataInfo", "abc")).array();
            // Bumping this byte makes the length run one byte past the body, as the comment above
            // describes.
            travel[54]++;
            s.getOutputStream().write(travel);
            // This accepts either outcome so that a decoded 0x1504 fails the assert below at once
            // instead of timing out.
            IMsg bad = await(m -> "1504".equals(m.getMsgCode()) || m instanceof DeviceAlarmMsg
                    && ((DeviceAlarmMsg) m).getAlarmDescription().contains("1504"));
            assertTrue(bad instanceof DeviceAlarmMsg);
        }
    }

    // The 10 s read timeout makes readRaw fail instead of hanging when no frame comes back.
    private Socket connect() throws IOException {
        Socket s = new Socket("127.0.0.1", port);
        s.setSoTimeout(10000);
        return s;
    }

    // Key/value pairs alternate in kv, and every key must be a String. An odd count throws
    // ArrayIndexOutOfBoundsException.
    private static DeviceMsg msg(String code, long id, Object... kv) {
        DeviceMsg m = DeviceMsg.newMsgToCloud(code);
        m.put("msgGnsscenterid", id);
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A frame as the lower platform sends it, by the project's packets and FrameCodec rules. */
    private void send(Socket s, DeviceMsg m) throws IOException {
        s.getOutputStream().write(resolver.msgToBuf(m).array());
    }

    // Reads one byte at a time up to the end flag 0x5D or the end of the stream, so one call
    // returns a single frame.
    private static byte[] readRaw(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        do {
            b = in.read();
            out.write(b);
        } while (b != 0x5D && b >= 0);
        return out.toByteArray();
    }

    // Runs the raw bytes through the project decoder in an in-memory channel and returns its first
    // output frame. The checks above treat f[0] and the last byte as the flags.
    private static byte[] unescape(byte[] raw) {
        EmbeddedChannel ch = new EmbeddedChannel(new Bb809Decoder());
        ch.writeInbound(io.netty.buffer.Unpooled.wrappedBuffer(raw));
        ByteBuf frame = ch.readInbound();
        byte[] f = new byte[frame.readableBytes()];
        frame.readBytes(f);
        return f;
    }

    // The message code sits in bytes 9 and 10 of the unescaped frame; bytes 0x10 0x02 become
    // "1002".
    private static String code(byte[] frame) {
        return String.format("%02X%02X", frame[9], frame[10]);
    }

    // Searches what has already been received before polling for 200 ms more, so a message read
    // during an earlier wait can still match. The search gives up after 15 s.
    private IMsg await(Predicate<IMsg> p) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (IMsg m : received) {
                if (p.test(m)) {
                    return m;
                }
            }
            for (ConsumerRecord<String, String> r : up.poll(Duration.ofMillis(200))) {
                received.add(JSON.parseObject(r.value(), CacheMsgWrap.class).getMsg());
            }
        }
        throw new AssertionError("nothing matched on kdms_BB809: " + received);
    }
}
