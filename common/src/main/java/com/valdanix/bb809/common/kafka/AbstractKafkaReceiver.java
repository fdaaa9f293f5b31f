/*
 * Starts one Kafka string consumer per instance and feeds each polled record to the subclass,
 * stopping when the bean is destroyed. init() builds the consumer from the injected servers and
 * group id, lets the subclass subscribe it, and hands it to a daemon thread. That thread is the
 * only one that touches the consumer after start: it polls every 200 ms and closes the consumer
 * when the running flag is cleared.
 */
package com.valdanix.bb809.common.kafka;

import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Value;

/**
 * Kafka 接收基类: init() 只启动一个消费者 (无论调用多少次), 由子类订阅 topic,
 * 在独立线程中拉取消息并逐条交给 process.
 */
public abstract class AbstractKafkaReceiver implements KafkaReceiver, DisposableBean {
	private final Logger logger = LoggerFactory.getLogger(getClass());

	@Value("${kafka.internal.bootstrap.servers}")
	private String servers;
	@Value("${kafka.internal.group.id}")
	private String groupId;

	/**
	 * compareAndSet makes init() idempotent even when several threads call it at once.
	 */
	private final AtomicBoolean started = new AtomicBoolean();
	/**
	 * Volatile, so the poll thread sees destroy()'s write on its next loop check.
	 */
	private volatile boolean running = true;

	public void init() {
		if (!started.compareAndSet(false, true)) {
			return;
		}
		Properties props = new Properties();
		props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, servers);
		props.put(ConsumerConfig.GROUP_ID_CONFIG, groupId);
		// A group with no committed offset starts from the oldest available record.
		props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
		props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
		props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
		KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props);
		subscribe(consumer);
		// The consumer is passed only to this thread, since KafkaConsumer is not meant to be used
		// from several threads.
		Thread thread = new Thread(() -> poll(consumer), getClass().getSimpleName());
		// As a daemon, the thread does not keep the JVM alive on shutdown.
		thread.setDaemon(true);
		thread.start();
	}

	private void poll(KafkaConsumer<String, String> consumer) {
		try {
			while (running) {
				// The 200 ms timeout bounds how long the loop can take to notice that running is
				// false after destroy().
				for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(200))) {
					try {
						process(record);
					} catch (Exception e) {
						logger.error("process record error, topic = {}, value = {}", record.topic(), record.value(), e);
					}
				}
			}
		} finally {
			// Runs however the loop ends, including when poll itself throws.
			consumer.close();
		}
	}

	@Override
	public void destroy() {
		// Stops the poll loop after the current batch; it does not wait for the consumer to close.
		running = false;
	}

	/**
	 * 订阅 topic
	 */
	protected abstract void subscribe(KafkaConsumer<String, String> consumer);
}
