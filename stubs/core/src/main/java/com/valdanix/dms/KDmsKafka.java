package com.valdanix.dms;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.CacheMsgWrap;

import java.io.Closeable;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's platform message bus (stubs/core), over a real Kafka broker: messages
 * go up to {@code kdms_<type>} as CacheMsgWrap JSON, and down to {@code kdms_down_<type>} as
 * DeviceMsg JSON.
 */
public class KDmsKafka implements Closeable {
	public static final String DOWN_PREFIX = "kdms_down_";

	private static final Logger LOG = LoggerFactory.getLogger(KDmsKafka.class);

	private final String servers;
	private final KafkaProducer<String, String> producer;
	private volatile boolean running = true;

	public KDmsKafka(String servers) {
		this.servers = servers;
		Properties props = new Properties();
		props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, servers);
		props.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
		props.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
		this.producer = new KafkaProducer<>(props);
	}

	/** Throws the message up to the topic of the device type that handled it. */
	public void throwUp(String deviceType, IMsg msg) {
		send(KDmsTopics.getTopicByDeviceType(deviceType), new CacheMsgWrap(msg));
	}

	/** Sends the message down to the links of its target device type. */
	public void sendDown(DeviceMsg msg) {
		send(DOWN_PREFIX + msg.getTargetDeviceType(), msg);
	}

	private void send(String topic, Object value) {
		String json = JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
		LOG.debug("send to {}: {}", topic, json);
		producer.send(new ProducerRecord<>(topic, json));
	}

	/**
	 * Reads the messages sent down to these device types on a thread of its own and hands each to
	 * the handler; that thread keeps the program running until {@link #close()}.
	 */
	public void consumeDown(String groupId, Collection<String> deviceTypes, Consumer<DeviceMsg> handler) {
		Properties props = new Properties();
		props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, servers);
		props.put(ConsumerConfig.GROUP_ID_CONFIG, groupId);
		props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
		props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
		props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
		List<String> topics = deviceTypes.stream().map(t -> DOWN_PREFIX + t).collect(Collectors.toList());
		Thread thread = new Thread(() -> {
			try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props)) {
				LOG.info("consuming {}", topics);
				consumer.subscribe(topics);
				while (running) {
					for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(200))) {
						try {
							handler.accept(JSON.parseObject(record.value(), DeviceMsg.class));
						} catch (RuntimeException e) {
							LOG.error("cannot handle {} from {}", record.value(), record.topic(), e);
						}
					}
				}
			}
		}, "kdms-down-" + groupId);
		thread.start();
	}

	@Override
	public void close() {
		running = false;
		producer.close(Duration.ofSeconds(2));
	}
}
