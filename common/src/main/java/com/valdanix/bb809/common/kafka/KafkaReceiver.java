/*
 * A single callback that handles one Kafka record with String keys and values.
 */
package com.valdanix.bb809.common.kafka;

import org.apache.kafka.clients.consumer.ConsumerRecord;

public interface KafkaReceiver {
	public void process(ConsumerRecord<String, String> record);
}
