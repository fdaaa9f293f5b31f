package com.valdanix.das;

import com.valdanix.das.bean.MsgSender;
import com.valdanix.dms.KDmsKafka;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the maker's DAS framework Kafka wiring (stubs/das): one KDmsKafka on
 * {@code kafka.bootstrap.servers}; what comes down on kdms_down_BB809 goes to the MsgSender.
 */
@Configuration
public class DasKafkaConfig {

	@Bean(destroyMethod = "close")
	public KDmsKafka kDmsKafka(@Value("${kafka.bootstrap.servers}") String servers, DasConfig dasConfig,
			MsgSender msgSender) {
		KDmsKafka kafka = new KDmsKafka(servers);
		kafka.consumeDown(dasConfig.getDasNodeId(), Collections.singletonList(DasConfig.DEVICE_TYPE),
				msgSender::sendMsg);
		return kafka;
	}
}
