package com.valdanix.dms.ui;

import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.dms.KDmsKafka;

import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the maker's DMS routing service (stubs/cloud): publishes each message on
 * {@code kdms_down_} + its target device type, on the brokers of kafka.internal.bootstrap.servers.
 */
@Service
public class KafkaDmsClient implements IDmsFeignClient {
	private final KDmsKafka kafka;

	public KafkaDmsClient(@Value("${kafka.internal.bootstrap.servers}") String servers) {
		this.kafka = new KDmsKafka(servers);
	}

	@Override
	public void sendMsg(DeviceMsg msg) {
		kafka.sendDown(msg);
	}

	@PreDestroy
	public void close() {
		kafka.close();
	}
}
