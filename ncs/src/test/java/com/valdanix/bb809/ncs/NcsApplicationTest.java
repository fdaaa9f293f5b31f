/*
 * Runs the NCS against an embedded Kafka broker, using a local ServerSocket as the lower platform.
 * Tests send 0002 connect commands down through KDmsKafka, accept the NCS's connection, and read
 * or write raw frames on the socket. Every message the NCS throws up on kdms_809TX is collected in
 * ups by one shared consumer. ups is never cleared, so the wait predicates match on a platform id
 * that only one test uses.
 */
package com.valdanix.bb809.ncs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.valdanix.bb809.common.codec.Bb809Decoder;
import com.valdanix.bb809.common.packet.Packet0x9001;
import com.valdanix.bb809.common.packet.PacketHeader;
import com.valdanix.bb809.common.util.Crc16Util;
import com.valdanix.bb809.ncs.client.MsgResolver;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.CacheMsgWrap;
import com.valdanix.dms.KDmsKafka;
import com.valdanix.ncs.dto.SupAddress;
import com.valdanix.ncs.msg.CmdMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;

/**
 * The NCS against embedded Kafka, with a ServerSocket as the lower platform's down-link server.
 */
@SpringBootTest(properties = {"kafka.bootstrap.servers=${spring.embedded.kafka.brokers}", "ncs.idleSeconds=1"})
@EmbeddedKafka(topics = {"kdms_809TX", "kdms_down_809TX", "kdms_down_BB809rx_1"})
class NcsApplicationTest {
    private static KDmsKafka down;
    private static Consumer<String, String> up;
    // Grows across tests and is accessed only inside the synchronized await.
    private static final List<IMsg> ups = new ArrayList<>();

    @Autowired
    private MsgResolver resolver;

    @BeforeAll
    static void kafka(@Autowired EmbeddedKafkaBroker broker) {
        down = new KDmsKafka(broker.getBrokersAsString());
        up = new KafkaConsumer<>(KafkaTestUtils.consumerProps("test", "false", broker),
                new StringDeserializer(), new StringDeserializer());
        // Assigns the consumer to the up topic before any test runs, so no message thrown up is
        // missed.
        broker.consumeFromAnEmbeddedTopic(up, "kdms_809TX");
    }

    @AfterAll
    static void close() {
        down.close();
        up.close();
    }

    @Test
    void linkConnectsTestsAndClosesOn9004() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(20000);
            connect(12345L, server.getLocalPort());
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(20000);
                // Waits until the NCS has reported the link as connected before sending anything
                // down.
                awaitConnection(12345L, true);

                DeviceMsg verify = DeviceMsg.newMsgFromCloud("9001", "809TX", "12345");
                verify.put("msgGnsscenterid", 12345L);
                verify.put("verifyCode", 12345L);
                down.sendDown(verify);
                EmbeddedChannel frames = new EmbeddedChannel(new Bb809Decoder());
                // Bb809Decoder splits the bytes that were read into a frame, and readInbound takes
                // that frame.
                frames.writeInbound(Unpooled.wrappedBuffer(readFrame(socket.getInputStream())));
                byte[] f = ByteBufUtil.getBytes((ByteBuf) frames.readInbound());
                PacketHeader header = new PacketHeader();
                // The frame is laid out as: byte 0, a 22-byte header in bytes 1 to 22, the body
                // from byte 23, a 2-byte CRC and a final byte.
                header.setMessageBody(Arrays.copyOfRange(f, 1, 23));
                header.unpack();
                // The header's length field counts the whole decoded frame.
                assertEquals((long) f.length, header.get("messageLength"));
                assertEquals("9001", header.get("messageID"));
                assertEquals(12345L, header.get("msgGnsscenterid"));
                // The CRC covers bytes 1 to length-4 (length-4 bytes in all) and is stored
                // big-endian in the two bytes after them.
                assertEquals(Crc16Util.calculate_crc16_Ccitt_FFFF(Arrays.copyOfRange(f, 1, f.length - 3), f.length - 4),
                        ByteBuffer.wrap(f, f.length - 3, 2).getShort());
                Packet0x9001 body = new Packet0x9001();
                body.setMessageBody(Arrays.copyOfRange(f, 23, f.length - 3));
                body.unpack();
                assertEquals(12345L, body.get("verifyCode"));

                socket.getOutputStream().write(frame("9002", 12345L));
                await(m -> "9002".equals(m.getMsgCode()) && "RX_VALID".equals(m.getTag())
                        && "809TX".equals(m.getSourceDeviceType()) && "12345".equals(m.getSourceDeviceId()));

                socket.getOutputStream().write(frame("9004", 12345L));
                // After the 9004, the NCS closes the socket, so read hits end of stream.
                assertEquals(-1, socket.getInputStream().read());
                awaitConnection(12345L, false);
            }
        }
    }

    @Test
    void failedConnectThrowsUp0003AndIdleLinkThrowsUp0001() throws Exception {
        int closedPort;
        // Binding and then closing a socket gives a port on which nothing listens, so the connect
        // attempt is expected to fail.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        connect(2L, closedPort);
        // A failed connect is reported up as a 0003 command.
        await(m -> m instanceof CmdMsg && "0003".equals(m.getMsgCode()) && "2".equals(m.getSourceDeviceId()));

        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(20000);
            connect(3L, server.getLocalPort());
            try (Socket socket = server.accept()) {
                // ncs.idleSeconds=1 makes the accepted link go idle within about a second, which
                // throws up a 0001.
                await(m -> m instanceof CmdMsg && "0001".equals(m.getMsgCode())
                        && "809TX".equals(m.getSourceDeviceType()) && "3".equals(m.getSourceDeviceId()));
            }
        }
    }

    private void connect(long gnssCode, int port) {
        SupAddress address = new SupAddress();
        address.setGnssCode(gnssCode);
        address.setIp("127.0.0.1");
        address.setPort(port);
        DeviceMsg cmd = DeviceMsg.newMsgFromCloud("0002", "BB809rx_1", "CMD");
        cmd.put("sub_address", address);
        down.sendDown(cmd);
    }

    private byte[] frame(String msgCode, long gnssCode) {
        DeviceMsg msg = new DeviceMsg();
        msg.setMsgCode(msgCode);
        msg.put("msgGnsscenterid", gnssCode);
        msg.put("result", 0);
        ByteBuffer buf = resolver.msgToBuf(msg);
        // Keeps only the bytes that were written; the buffer's backing array may be longer than
        // its position.
        return Arrays.copyOf(buf.array(), buf.position());
    }

    private static byte[] readFrame(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        // Reads up to and including the byte 0x5D, which the loop treats as the end of a frame;
        // end of stream fails the test.
        while ((b = in.read()) != 0x5D) {
            assertTrue(b >= 0, "link closed");
            out.write(b);
        }
        out.write(b);
        return out.toByteArray();
    }

    private static void awaitConnection(long gnssCode, boolean connected) {
        await(m -> m instanceof DeviceConnectionMsg && ((DeviceConnectionMsg) m).isConnected() == connected
                && "809TX".equals(m.getSourceDeviceType()) && String.valueOf(gnssCode).equals(m.getSourceDeviceId()));
    }

    // Synchronized because KafkaConsumer must not be polled from two threads and ups is a plain
    // list.
    private static synchronized void await(Predicate<IMsg> wanted) {
        long end = System.currentTimeMillis() + 20000;
        while (ups.stream().noneMatch(wanted)) {
            assertTrue(System.currentTimeMillis() < end, "nothing up matched, got " + ups);
            // Each record is a CacheMsgWrap in JSON, and the message is unwrapped from it before
            // the predicate is checked.
            up.poll(Duration.ofMillis(200)).forEach(r -> ups.add(JSON.parseObject(r.value(), CacheMsgWrap.class).getMsg()));
        }
    }
}
