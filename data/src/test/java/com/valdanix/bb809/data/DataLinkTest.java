/*
 * Checks how the data service handles platform accounts, the states of the main and slave links,
 * and its REST API. Each test uses its own platform id (101 to 107) because all tests share DOWN
 * and the account store. A test throws messages up over Kafka or calls REST, then waits for the
 * resulting down messages and checks the stored account or the ConnectStatusService state.
 */
package com.valdanix.bb809.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.valdanix.bb809.data.config.ConnectStatusService;
import com.valdanix.bb809sub.data.dto.ConnStation;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.das.msg.DeviceMsg;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

/** Accounts, link state and REST. */
class DataLinkTest extends DataAppTestBase {
	private static final String API = "/device/data/bb809";

	@Autowired
	private TestRestTemplate rest;
	@Autowired
	private ConnectStatusService states;

	private int rc(String path) {
		// Assumes that every response has an integer rc field; a missing field gives a
		// NullPointerException on unboxing.
		return (Integer) rest.getForObject(API + path, Map.class).get("rc");
	}

	private Integer state(String type, long id) {
		// Returns null when no station is recorded for that link type and id; the tests use null
		// to mean that the link state was removed or never set.
		ConnStation station = states.get(type, String.valueOf(id));
		return station == null ? null : station.getConnectStatus();
	}

	private static Predicate<DeviceMsg> connectCmd(long id) {
		// The gnssCode inside sub_address picks out which platform the connect command targets;
		// after the Kafka round trip that value is a JSONObject.
		return m -> "0002".equals(m.getMsgCode()) && "BB809rx_1".equals(m.getTargetDeviceType())
				&& Long.valueOf(id).equals(((JSONObject) m.get("sub_address")).getLong("gnssCode"));
	}

	@Test
	void restSavesAccountAndSwitchesItsSlaveLink() {
		assertEquals(0, rest.postForObject(API + "/sup/saveAccount", account(101, 0), Map.class).get("rc"));
		assertEquals("secret", accounts.getByMsgGnsscenterid(101L).getPwd());

		assertEquals(0, rc("/sub/disConnect?gnsscenterId=101"));
		// A disconnect sets the rx switch to 1 and sends a 9003 on the slave link whose verifyCode
		// equals the platform id.
		assertEquals(1, accounts.checkRxSwitchStatus(101L));
		DeviceMsg disconnect = await(down("9003", 101), 1).get(0);
		assertEquals("809TX", disconnect.getTargetDeviceType());
		assertEquals(101, disconnect.get("verifyCode"));

		assertEquals(0, rc("/sub/connect?gnsscenterId=101"));
		assertEquals(0, accounts.checkRxSwitchStatus(101L));

		// Unknown ids still get rc 0, but the assertNull below shows that no account is created
		// for them.
		assertEquals(0, rc("/sub/disConnect?gnsscenterId=999"));
		assertEquals(0, rc("/sub/connect?gnsscenterId=999"));
		assertNull(accounts.getByMsgGnsscenterid(999L));
	}

	@Test
	void mainLinkLoginChecksTheAccount() {
		accounts.addAccount(account(102, 0));
		accounts.addAccount(account(103, 0));
		// The wrong password is thrown up first, on the same topic as the correct one.
		KDMS.throwUp("BB809", login(103, "wrong"));
		KDMS.throwUp("BB809", login(102, "secret"));

		DeviceMsg ok = await(down("1002", 102), 1).get(0);
		assertEquals("BB809", ok.getTargetDeviceType());
		assertEquals(0, ok.get("result"));
		// The test expects result 4 for a password that does not match.
		assertEquals(4, await(down("1002", 103), 1).get(0).get("result"));
		JSONObject address = (JSONObject) await(connectCmd(102), 1).get(0).get("sub_address");
		assertEquals("127.0.0.1", address.getString("ip"));
		assertEquals(7000, address.getIntValue("port"));
		// State 2 on BB809 after a successful login.
		assertEquals(2, state("BB809", 102));
		// 103 was handled first: its 0002 would have come before 102's
		assertTrue(DOWN.stream().noneMatch(connectCmd(103)));

		// a platform that failed the check stays out, however many messages it sends
		KDMS.throwUp("BB809", up("BB809", 103, "0001", null));
		KDMS.throwUp("BB809", up("BB809", 103, "0001", null));
		KDMS.throwUp("BB809", up("BB809", 102, "0001", null));
		// 102's message was thrown up after both of 103's, so once its 9005 arrives, 103's
		// messages have been handled as well.
		await(down("9005", 102), 1);
		assertTrue(DOWN.stream().noneMatch(down("9005", 103)));
		assertNull(state("BB809", 103));
	}

	@Test
	void slaveLinkStatesFollowTheNcs() {
		accounts.addAccount(account(104, 0));
		KDMS.throwUp("809TX", link(104, true));
		// The 9001 sent when the slave link comes up carries the platform id as its verifyCode;
		// the link state becomes 1.
		assertEquals(104, await(down("9001", 104), 1).get(0).get("verifyCode"));
		assertEquals(1, state("809TX", 104));

		// A 9002 tagged RX_VALID moves the slave-link state from 1 to 2.
		KDMS.throwUp("809TX", up("809TX", 104, "9002", BusinessDataEnum.RX_VALID));
		await(() -> Integer.valueOf(2).equals(state("809TX", 104)));
		KDMS.throwUp("809TX", up("809TX", 104, "0001", null));
		assertEquals("809TX", await(down("9005", 104), 1).get(0).getTargetDeviceType());

		KDMS.throwUp("BB809", login(104, "secret"));
		await(down("1002", 104), 1);
		// A 1003 tagged TX_0X1003 on the main link sets the account's switchStatus to 1 and
		// removes the BB809 state.
		KDMS.throwUp("BB809", up("BB809", 104, "1003", BusinessDataEnum.TX_0X1003));
		await(() -> Integer.valueOf(1).equals(accounts.getByMsgGnsscenterid(104L).getSwitchStatus()));
		assertNull(state("BB809", 104));
	}

	@Test
	void slaveLinkLossReconnectsWhileItsSwitchIsOpen() {
		accounts.addAccount(account(105, 0));
		// 106 starts with its rx switch at 1, so losing its link only removes its state; the last
		// assertion shows that no reconnect is sent for it.
		accounts.addAccount(account(106, 1));
		KDMS.throwUp("809TX", link(105, true));
		KDMS.throwUp("809TX", link(106, true));
		await(down("9001", 106), 1);
		KDMS.throwUp("809TX", link(106, false));
		await(() -> state("809TX", 106) == null);

		KDMS.throwUp("809TX", link(105, false));
		await(connectCmd(105), 1);
		// State 3 while reconnecting.
		assertEquals(3, state("809TX", 105));
		// two attempts 15 s apart, then the lower platform is told the slave link is lost
		DeviceMsg lost = await(down("9007", 105), 1).get(0);
		assertEquals("BB809", lost.getTargetDeviceType());
		assertEquals(1, lost.get("reasonCode"));
		// Checks that the 9007 can be framed with a body beyond the fixed framing bytes.
		assertTrue(new Codec().frame(lost).position() > 26);
		// Exactly two reconnect attempts are made before the 9007.
		assertEquals(2, DOWN.stream().filter(connectCmd(105)).count());
		assertTrue(DOWN.stream().noneMatch(connectCmd(106)));
	}

	@Test
	void exgSendNeedsANumericKeyAndALinkState() {
		accounts.addAccount(account(107, 0));
		KDMS.throwUp("BB809", login(107, "secret"));
		await(down("1002", 107), 1);
		Map<String, Object> body = new HashMap<>();
		body.put("msgCode", "9101");
		body.put("key", "108");
		// Key 108 has no logged-in link: the call still returns rc 0, but nothing is sent down for
		// it.
		assertEquals(0, rest.postForObject(API + "/exg/send", body, Map.class).get("rc"));
		body.put("key", "107");
		assertEquals(0, rest.postForObject(API + "/exg/send", body, Map.class).get("rc"));
		assertEquals(107, await(down("9101", 107), 1).get(0).get("msgGnsscenterid"));
		assertTrue(DOWN.stream().noneMatch(down("9101", 108)));

		body.put("key", "abc");
		// A non-numeric key is rejected with a non-zero rc.
		assertNotEquals(0, rest.postForObject(API + "/exg/send", body, Map.class).get("rc"));
	}
}
