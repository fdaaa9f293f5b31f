package com.valdanix.ncs.core;

import com.valdanix.das.msg.IMsg;
import com.valdanix.dms.KDmsKafka;
import com.valdanix.ncs.bean.AbsMsgSender;

import java.util.Arrays;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the maker's NCS Kafka wiring (stubs/ncs): throws messages up to kdms_809TX and,
 * once the context is up, hands what arrives on kdms_down_809TX and kdms_down_ + ncs.nodeId to
 * the message sender.
 */
@Component
public class NcsKafka implements ApplicationListener<ContextRefreshedEvent>, DisposableBean {
	public static final String DEVICE_TYPE = "809TX";

	private final KDmsKafka kafka;
	private final String nodeId;
	private volatile boolean started;

	public NcsKafka(@Value("${kafka.bootstrap.servers:127.0.0.1:9092}") String servers,
			@Value("${ncs.nodeId:BB809rx_1}") String nodeId) {
		this.kafka = new KDmsKafka(servers);
		this.nodeId = nodeId;
	}

	public void throwUp(IMsg msg) {
		kafka.throwUp(DEVICE_TYPE, msg);
	}

	@Override
	public synchronized void onApplicationEvent(ContextRefreshedEvent event) {
		if (started) {
			return;
		}
		started = true;
		AbsMsgSender msgSender = event.getApplicationContext().getBean(AbsMsgSender.class);
		kafka.consumeDown("ncs-" + nodeId, Arrays.asList(DEVICE_TYPE, nodeId), msgSender::sendMsg);
	}

	@Override
	public void destroy() {
		kafka.close();
	}
}
