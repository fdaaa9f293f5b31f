package com.valdanix.bb809.data;

import static org.junit.jupiter.api.Assertions.fail;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valdanix.bb809.common.codec.AbsMsgResolver;
import com.valdanix.bb809.data.model.AccessAccount;
import com.valdanix.bb809.data.service.ValidAccountService;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.dms.KDmsKafka;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import io.netty.channel.Channel;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The data service's app context against an embedded Kafka, an in-process MongoDB, Redis on
 * 127.0.0.1:6379 and an HTTP server for the device list (and history); messages are thrown up as the
 * DAS/NCS do, and every message sent down is collected in {@link #DOWN}.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class DataAppTestBase {
	static final String GPS_TOPIC = "kdms_JT808";
	/** Makes this run's plates new to Redis, which keeps the device cache between runs. */
	static final String RUN = Long.toString(System.currentTimeMillis() % 100000);
	/**
	 * One broker with one partition per topic; the five kdms_ topics and the GPS topic are created
	 * up front so that producers and consumers find them on startup.
	 */
	static final EmbeddedKafkaBroker KAFKA = new EmbeddedKafkaBroker(1, false, 1, "kdms_BB809", "kdms_809TX",
			"kdms_down_BB809", "kdms_down_809TX", "kdms_down_BB809rx_1", GPS_TOPIC);
	/**
	 * Copy-on-write because the HTTP server's thread serialises this list while a test may be
	 * appending a device to it.
	 */
	static final List<Map<String, Object>> DEVICES = new CopyOnWriteArrayList<>();
	/**
	 * Filled by the KDMS consumer thread and read by the polling awaits, so it must be a
	 * thread-safe list.
	 */
	static final List<DeviceMsg> DOWN = new CopyOnWriteArrayList<>();
	static final HttpServer HTTP;
	static final InetSocketAddress MONGO;
	static final KDmsKafka KDMS;

	static {
		// Starts the broker by hand, since nothing else manages this static instance.
		KAFKA.afterPropertiesSet();
		MONGO = new MongoServer(new MemoryBackend()).bind();
		// Seven devices, JT80801 to JT80807, whose plates are built from plate(1) to plate(7).
		for (int i = 1; i <= 7; i++) {
			DEVICES.add(device(i));
		}
		try {
			// Port 0 lets the OS choose a free port; properties reads that port back later.
			HTTP = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		HTTP.createContext("/device/list", ex -> reply(ex, Collections.singletonMap("data", DEVICES)));
		HTTP.start();
		KDMS = new KDmsKafka(KAFKA.getBrokersAsString());
		// Subscribes to the three down types that the app sends to and appends each message to
		// DOWN.
		KDMS.consumeDown("test", Arrays.asList("BB809", "809TX", "BB809rx_1"), DOWN::add);
	}

	@Autowired
	ValidAccountService accounts;

	@DynamicPropertySource
	static void properties(DynamicPropertyRegistry registry) {
		String http = "http://127.0.0.1:" + HTTP.getAddress().getPort();
		registry.add("kafka.internal.bootstrap.servers", KAFKA::getBrokersAsString);
		registry.add("spring.data.mongodb.uri", () -> "mongodb://127.0.0.1:" + MONGO.getPort() + "/bb809");
		registry.add("url.findDeviceIdList", () -> http + "/device/list");
		// The app fills in the %s and %d placeholders; the handler for /vehicle/history is only
		// registered by DataMonitorTest.
		registry.add("url.findVehicleHistoryData",
				() -> http + "/vehicle/history?deviceCode=%s&startTime=%d&endTime=%d&start=%d&limit=%d");
		// The app's GPS input topic is set to the one that DataMonitorTest publishes positions to.
		registry.add("data.type", () -> GPS_TOPIC);
	}

	static String plate(int i) {
		// With RUN "4821", plate(3) is "京A48213"; RUN is not zero-padded, so its length varies
		// between runs.
		return "京A" + RUN + i;
	}

	static Map<String, Object> device(int i) {
		Map<String, Object> device = new HashMap<>();
		device.put("carCode", plate(i));
		// For example, device(1) gives JT80801 and device(9) gives JT80809.
		device.put("deviceCode", "JT8080" + i);
		return device;
	}

	static void reply(HttpExchange ex, Object body) throws IOException {
		byte[] bytes = JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
		// Sends the exact byte length before the body, so no chunked encoding is used; closing the
		// stream ends the exchange.
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	AccessAccount account(long id, int rxSwitch) {
		AccessAccount account = new AccessAccount();
		account.setMsgGnsscenterid(id);
		// userId 7 and password "secret" match what login puts in the message, so login(id,
		// "secret") passes the account check and any other password fails it.
		account.setUserId(7L);
		account.setPwd("secret");
		account.setDownLinkIp("127.0.0.1");
		account.setDownLinkPort(7000);
		// 0 or 1 in these tests; DataLinkTest shows that an account created with 1 is not
		// reconnected when its slave link drops.
		account.setRxSwitchStatus(rxSwitch);
		return account;
	}

	/** A message from a lower platform as the DAS (BB809) or NCS (809TX) throws it up. */
	static DeviceMsg up(String type, long id, String code, BusinessDataEnum tag) {
		DeviceMsg msg = DeviceMsg.newMsgToCloud(code);
		msg.setSourceDevice(type, String.valueOf(id));
		// A null tag is allowed; some of the plain 0001 messages are thrown up without one.
		msg.setTag(tag == null ? null : tag.name());
		// Every up message carries the platform id in its body as well as in its source id.
		msg.put("msgGnsscenterid", id);
		return msg;
	}

	static DeviceMsg login(long id, String pwd) {
		// A 1001 tagged ACCESS_ACCOUNT, coming from BB809 with the platform's credentials.
		DeviceMsg msg = up("BB809", id, "1001", BusinessDataEnum.ACCESS_ACCOUNT);
		msg.put("userId", 7);
		msg.put("pwd", pwd);
		msg.put("downLinkIp", "127.0.0.1");
		msg.put("downLinkPort", 7000);
		return msg;
	}

	static DeviceConnectionMsg link(long id, boolean connected) {
		DeviceConnectionMsg msg = new DeviceConnectionMsg();
		// Reports a slave-link connect or drop as the NCS would, using the internal_connect code.
		msg.setSourceDevice("809TX", String.valueOf(id));
		msg.setMsgCode("internal_connect");
		msg.setConnected(connected);
		return msg;
	}

	/** Saves the account, logs the platform in on its main link and connects its slave link. */
	void loggedIn(long id) {
		accounts.addAccount(account(id, 0));
		KDMS.throwUp("BB809", login(id, "secret"));
		KDMS.throwUp("809TX", link(id, true));
		// The 1002 answers the login and the 9001 is sent once the slave link is up; waiting for
		// both makes the platform fully linked before the test goes on.
		await(down("1002", id), 1);
		await(down("9001", id), 1);
	}

	static Predicate<DeviceMsg> down(String code, long id) {
		// The target id is compared as a string, so a numeric id of 201 matches a target of "201".
		return m -> code.equals(m.getMsgCode()) && String.valueOf(id).equals(m.getTargetDeviceId());
	}

	/** Waits until at least n messages sent down match, and returns those. */
	static List<DeviceMsg> await(Predicate<DeviceMsg> match, int n) {
		List<DeviceMsg> found = Collections.emptyList();
		// Polls every 50 ms for up to 40 s; this is long enough to cover the 15 s reconnect gap
		// that DataLinkTest waits through.
		for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end; sleep()) {
			// Returns every match rather than only the first n, so the nth message is at index
			// n-1.
			found = DOWN.stream().filter(match).collect(Collectors.toList());
			if (found.size() >= n) {
				return found;
			}
		}
		// fail always throws; the return only satisfies the compiler.
		return fail("sent down: " + found + " of " + DOWN);
	}

	static void await(BooleanSupplier condition) {
		// Gives up after 10 s, checking the condition before each 50 ms sleep.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); sleep()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met");
			}
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// Wraps the interrupt so the helpers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** The DAS's and NCS's framing of an outgoing message: header, body packed by the message's packet. */
	static class Codec extends AbsMsgResolver {
		/**
		 * Only encoding is used; the channel hooks below return null because frame never passes a
		 * channel.
		 */
		ByteBuffer frame(IMsg msg) {
			return encode(msg);
		}

		@Override
		protected String getDeviceType() {
			return "809TX";
		}

		@Override
		protected String getDasNodeId() {
			return null;
		}

		@Override
		protected String getClientId(Channel channel) {
			return null;
		}

		@Override
		protected String getChannelRemoteIP(Channel channel) {
			return null;
		}
	}
}
