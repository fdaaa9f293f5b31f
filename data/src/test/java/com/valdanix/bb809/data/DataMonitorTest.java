package com.valdanix.bb809.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.valdanix.bb809.common.kafka.msg.GpsDeviceMsg;
import com.valdanix.bb809.data.config.JcssDeviceService;
import com.valdanix.bb809.data.config.RefreshDeviceCacheTask;
import com.valdanix.bb809.data.dao.SubscribeGpsDao;
import com.valdanix.bb809.data.model.SubscribeGpsDto;
import com.valdanix.bb809.data.service.impl.InitiativeGpsService;
import com.valdanix.bb809.data.service.impl.SubscribeGpsDaoService;
import com.valdanix.das.msg.DeviceMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.kafka.test.utils.KafkaTestUtils;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.web.util.UriComponentsBuilder;

/** Vehicle monitoring, GPS forwarding, history and the device registry cache. */
class DataMonitorTest extends DataAppTestBase {
	/**
	 * Seconds since the epoch, used for the startTime and endTime of requests.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000;
	/**
	 * Written once in historyAndGps and only read after that, by the HTTP handler thread.
	 */
	private static final List<Map<String, Object>> HISTORY = new ArrayList<>();
	private static KafkaProducer<String, String> gps;

	@Autowired
	private ApplicationContext ctx;
	@Autowired
	private JcssDeviceService jcss;
	@Autowired
	private SubscribeGpsDaoService subscriptions;
	@Autowired
	private SubscribeGpsDao subscriptionDao;
	@Autowired
	private InitiativeGpsService initiatives;

	@BeforeAll
	static void historyAndGps() {
		for (int i = 0; i < 12; i++) {
			// Twelve records for JT80806, one per second from NOW-600 to NOW-589, with gpsTime in
			// milliseconds.
			Map<String, Object> record = position((NOW - 600 + i) * 1000);
			record.put("deviceCode", "JT80806");
			HISTORY.add(record);
		}
		// start is a page index, limit a page size
		HTTP.createContext("/vehicle/history", ex -> {
			Map<String, String> q = UriComponentsBuilder.fromUri(ex.getRequestURI()).build().getQueryParams()
					.toSingleValueMap();
			// These values are compared directly with gpsTime in milliseconds, so the app must
			// send milliseconds for rows to match a request made in seconds.
			long from = Long.parseLong(q.get("startTime")), to = Long.parseLong(q.get("endTime"));
			int start = Integer.parseInt(q.get("start")), limit = Integer.parseInt(q.get("limit"));
			List<Map<String, Object>> rows = HISTORY.stream().filter(r -> r.get("deviceCode").equals(q.get("deviceCode"))
					&& (long) r.get("gpsTime") >= from && (long) r.get("gpsTime") <= to).collect(Collectors.toList());
			Map<String, Object> ret = new HashMap<>();
			ret.put("rowCount", rows.size());
			// With 12 rows and a limit of 5, page 1 gives subList(5, 10) and page 2 gives
			// subList(10, 12); both bounds are capped at the row count, so pages past the end are
			// empty.
			ret.put("items", rows.subList(Math.min(start * limit, rows.size()), Math.min(start * limit + limit, rows.size())));
			Map<String, Object> body = new HashMap<>();
			body.put("rc", 0);
			body.put("ret", ret);
			reply(ex, body);
		});
		// Sends plain JSON strings, the same format the app reads from the data.type topic.
		gps = new KafkaProducer<>(KafkaTestUtils.producerProps(KAFKA), new StringSerializer(), new StringSerializer());
	}

	private static Map<String, Object> position(long gpsTime) {
		Map<String, Object> p = new HashMap<>();
		p.put("gpsTime", gpsTime);
		p.put("gpsLongitude", 116.397128);
		p.put("gpsLatitude", 39.916527);
		p.put("speed", 60);
		p.put("gpsSpeed", 58);
		p.put("vehicleMileage", 12345);
		p.put("gpsDirection", 90);
		p.put("gpsAltitude", 44);
		p.put("ignitionStatus", true);
		p.put("gpsValid", true);
		return p;
	}

	/** A position of device JT8080{i} as the device service publishes it on a data.type topic. */
	private static void sendGps(int i) {
		GpsDeviceMsg msg = new GpsDeviceMsg();
		msg.setMsgCode("0200");
		// The test relies on type JT808 with id "0"+i resolving to device JT8080i; for example,
		// sendGps(3) reaches JT80803.
		msg.setSourceDevice("JT808", "0" + i);
		msg.setTag("VEHICLE_GPS");
		// Stamped with the current time so that the position falls inside any subscription window
		// that is still running.
		msg.setParams(position(System.currentTimeMillis()));
		gps.send(new ProducerRecord<>(GPS_TOPIC, JSON.toJSONString(msg)));
	}

	/** A 0x12xx exchange request for vehicle plate(i) from platform id on its main link. */
	private static DeviceMsg exg(long id, String code, int i, long startTime, long endTime) {
		DeviceMsg msg = up("BB809", id, code, null);
		// i = 0 gives a plate that is not in DEVICES, so the request is for an unknown vehicle.
		msg.put("vehicleNumber", i == 0 ? "京X00000" : plate(i));
		msg.put("vehicleColor", 2);
		msg.put("startTime", startTime);
		msg.put("endTime", endTime);
		KDMS.throwUp("BB809", msg);
		return msg;
	}

	/** Waits for the platform's answer and checks the NCS can frame it with the project's packets. */
	private static DeviceMsg answer(String code, long id, int n) {
		List<DeviceMsg> found = await(down(code, id), n);
		for (DeviceMsg msg : found) {
			assertEquals("809TX", msg.getTargetDeviceType());
			// More than 26 bytes means that the frame carries a packed body and not just its fixed
			// framing.
			assertTrue(new Codec().frame(msg).position() > 26, code);
		}
		// await returns all matches so far, so the nth answer to this platform is at index n-1.
		return found.get(n - 1);
	}

	@Test
	void deviceListIsCachedAtStartAndReloaded() {
		assertEquals("JT80801", jcss.getByCarCode(plate(1)).get("deviceCode"));
		assertEquals(plate(1), jcss.getByDeviceId("JT80801").get("carCode"));
		assertNull(jcss.getByCarCode(plate(9)));
		DEVICES.add(device(9));
		// Runs the refresh by hand instead of waiting for its schedule, so device 9 is picked up
		// at once.
		ctx.getBean(RefreshDeviceCacheTask.class).execute();
		assertEquals("JT80809", jcss.getByCarCode(plate(9)).get("deviceCode"));
		// The same task is also expected to be scheduled with a cron of every 30 minutes.
		assertTrue(ctx.getBean(ScheduledTaskHolder.class).getScheduledTasks().stream()
				.anyMatch(t -> t.getTask() instanceof CronTask
						&& ((CronTask) t.getTask()).getExpression().equals("0 0/30 * * * ?")
						&& t.getTask().getRunnable().toString().contains("RefreshDeviceCacheTask.execute")));
	}

	@Test
	void initiativeMonitoringForwardsPositions() {
		loggedIn(201);
		// 1205 starts monitoring of plate(2); the await waits until JT80802 is registered to
		// platform 201 before a position is sent.
		exg(201, "1205", 2, 0, 0);
		await(() -> initiatives.getInitsByDeviceCode("JT80802") != null);
		assertEquals("201", initiatives.getInitsByDeviceCode("JT80802").getGnssCode());
		sendGps(2);
		DeviceMsg pos = answer("9202", 201, 1);
		assertEquals(plate(2), pos.get("vehicleNumber"));
		assertEquals(201, pos.get("msgGnsscenterid"));
		// 1206 stops the monitoring, and the registration is cleared.
		exg(201, "1206", 2, 0, 0);
		await(() -> initiatives.getInitsByDeviceCode("JT80802") == null);
	}

	@Test
	void subscriptionsAreAnsweredAndForwarded() {
		loggedIn(202);
		exg(202, "1207", 0, NOW, NOW + 3600);
		// The test expects reason 1 for an unknown plate.
		assertEquals(1, answer("9207", 202, 1).get("reasonCode"));
		exg(202, "1207", 4, NOW - 3600, NOW - 60);
		// A window that ended a minute ago gets reason 2 and stores no subscription, as the
		// assertNull on JT80804 checks.
		assertEquals(2, answer("9207", 202, 2).get("reasonCode"));
		exg(202, "1207", 3, NOW - 60, NOW + 3600);
		// A window that has already started and ends in an hour is accepted with reason 0.
		assertEquals(0, answer("9207", 202, 3).get("reasonCode"));
		assertEquals("202", subscriptions.getSubsByDeviceCode("JT80803").getGnssCode());
		assertNull(subscriptions.getSubsByDeviceCode("JT80804"));

		sendGps(3);
		DeviceMsg pos = answer("9202", 202, 1);
		assertEquals(plate(3), pos.get("vehicleNumber"));
		assertEquals(58, pos.get("gpsSpeed"));
		exg(202, "1208", 3, 0, 0);
		assertEquals(0, answer("9208", 202, 1).get("reasonCode"));
		assertNull(subscriptions.getSubsByDeviceCode("JT80803"));
		exg(202, "1208", 3, 0, 0);
		// Cancelling a second time gets reason 1, since the subscription is already gone.
		assertEquals(1, answer("9208", 202, 2).get("reasonCode"));

		// Saved directly with an end time one second in the past, so the next position for JT80805
		// ends it.
		SubscribeGpsDto expired = new SubscribeGpsDto();
		expired.setDeviceCode("JT80805");
		expired.setVehicleNo(plate(5));
		expired.setGnssCode("202");
		expired.setStartTime(NOW - 3600);
		expired.setEndTime(NOW - 1);
		subscriptionDao.save(expired);
		sendGps(5);
		DeviceMsg complete = answer("9206", 202, 1);
		// The position ends the expired subscription with a 9206 of reason 2 and removes it.
		assertEquals(2, complete.get("reasonCode"));
		assertEquals(plate(5), complete.get("vehicleNumber"));
		assertNull(subscriptions.getSubsByDeviceCode("JT80805"));
	}

	@Test
	void historyIsSentInPagesOfFive() {
		loggedIn(203);
		// The window NOW-3600..NOW covers all twelve JT80806 records.
		exg(203, "1209", 6, NOW - 3600, NOW);
		assertEquals(0, answer("9209", 203, 1).get("reasonCode"));
		List<Integer> pages = await(down("9203", 203), 3).stream()
				.map(m -> ((List<?>) m.get("dataContent")).size()).collect(Collectors.toList());
		// Twelve records arrive as three 9203 messages of 5, 5 and 2.
		assertEquals("[5, 5, 2]", pages.toString());
		// Only checks that all three pages target 809TX and can be framed.
		answer("9203", 203, 3);
		exg(203, "1209", 7, NOW - 3600, NOW);
		// JT80807 has no history, and the test expects reason 2.
		assertEquals(2, answer("9209", 203, 2).get("reasonCode"));
		exg(203, "1209", 0, NOW - 3600, NOW);
		// An unknown plate gets reason 4.
		assertEquals(4, answer("9209", 203, 3).get("reasonCode"));
	}
}
