/*
 * Subscribes the Kafka consumer to the topics listed in the data.type property and hands each
 * record's topic and value to KafkaDataService.
 */
package com.valdanix.bb809.data.service;

import com.google.common.collect.Sets;
import com.valdanix.bb809.common.kafka.AbstractKafkaReceiver;

import java.util.Set;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class KafkaReceiverImpl extends AbstractKafkaReceiver {

    private static Logger LOG = LoggerFactory.getLogger(KafkaReceiverImpl.class);

    @Autowired
    private KafkaDataService kafkaDataService;

    @Value("${data.type}")
    private String dataType;

    @Override
    protected void subscribe(KafkaConsumer<String, String> consumer) {
        // When data.type is empty, no topic is subscribed, so process is never fed records.
        if (StringUtils.isEmpty(dataType)) {
            return;
        }
        // The topic list is separated by colons and collected into a set, so "a:b:a" subscribes to
        // a and b once each.
        String[] types = dataType.split(":");
        Set<String> topics = Sets.newHashSet();
        for (String t : types) {
            topics.add(t);
        }
        consumer.subscribe(topics);
    }

    @Override
    public void process(ConsumerRecord<String, String> record) {
        // The record key is ignored; only the topic and the JSON value are passed on.
        String topic = record.topic();
        String msg = record.value();
        kafkaDataService.handleMessage(topic, msg);
    }
}
