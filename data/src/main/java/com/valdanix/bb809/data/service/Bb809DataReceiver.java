/*
 * Kafka consumer that reads the topics of the 809TX and BB809 device types and passes each
 * record's topic and raw JSON value to Bb809DataService.handleMessage. The broker list and
 * consumer group come from the kafka.internal properties through config.
 */
package com.valdanix.bb809.data.service;

import com.valdanix.dms.KDmsTopics;
import com.valdanix.util.kafka.consumer.AbstractKafkaReceiver;
import com.valdanix.util.kafka.consumer.ReceiverConfig;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class Bb809DataReceiver extends AbstractKafkaReceiver {

    @Autowired
    private Bb809DataService bb809DataService;

    @Value("${kafka.internal.bootstrap.servers}")
    private String brokers;
    @Value("${kafka.internal.group.id}")
    private String groupId;

    @Override
    protected void subscribe(KafkaConsumer<String, String> consumer) {

        // Both device types are subscribed so that traffic from both link directions arrives
        // through one consumer and one handler.
        String[] topics = {KDmsTopics.getTopicByDeviceType("809TX"),
                KDmsTopics.getTopicByDeviceType("BB809")};
        subscribeTopics(topics);
    }

    @Override
    protected void config(ReceiverConfig config) {
        config.setKafkaServers(brokers);
        config.setGroupId(groupId);
    }

    @Override
    public void process(ConsumerRecord<String, String> record) {
        String topic = record.topic();
        String value = record.value();
        bb809DataService.handleMessage(topic, value);
    }
}
