package com.valdanix.util.kafka.consumer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Stand-in for the maker's Kafka receiver base (stubs/cloud): once the bean is ready it asks the
 * subclass for its settings ({@link #config}) and topics ({@link #subscribe}), then a thread of its
 * own polls and hands each record to {@link #process}.
 */
public abstract class AbstractKafkaReceiver implements InitializingBean, DisposableBean {
	private final Logger log = LoggerFactory.getLogger(getClass());

	private KafkaConsumer<String, String> consumer;
	private volatile boolean stopped;

	@Override
	public void afterPropertiesSet() {
		ReceiverConfig config = new ReceiverConfig();
		config(config);
		Properties props = new Properties();
		props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, config.getKafkaServers());
		props.put(ConsumerConfig.GROUP_ID_CONFIG, config.getGroupId());
		props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
		props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
		props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
		consumer = new KafkaConsumer<>(props);
		Thread poller = new Thread(this::run, getClass().getSimpleName() + "-poll");
		poller.setDaemon(true);
		poller.start();
	}

	private void run() {
		try {
			subscribe(consumer);
			while (!stopped) {
				for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(200))) {
					try {
						process(record);
					} catch (Exception e) {
						log.error("cannot process {} from {}", record.value(), record.topic(), e);
					}
				}
			}
		} finally {
			consumer.close();
		}
	}

	/** Subscribes this receiver's consumer to the topics. */
	protected void subscribeTopics(String[] topics) {
		consumer.subscribe(Arrays.asList(topics));
	}

	@Override
	public void destroy() {
		stopped = true;
	}

	protected abstract void config(ReceiverConfig config);

	protected abstract void subscribe(KafkaConsumer<String, String> consumer);

	public abstract void process(ConsumerRecord<String, String> record);
}
