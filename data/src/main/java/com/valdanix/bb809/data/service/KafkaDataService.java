/*
 * Turns each Kafka JSON payload into a GpsDeviceMsg and sends it on by its tag. Only the
 * VEHICLE_GPS business type reaches ExgMonitorMsgService.handleGpsMsg; every other type is just
 * logged. The cost of parsing and handling is logged per message.
 */
package com.valdanix.bb809.data.service;

import com.alibaba.fastjson.JSON;
import com.valdanix.bb809.common.kafka.msg.GpsDeviceMsg;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.util.BusinessDataEnumUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class KafkaDataService {

    private static Logger LOG = LoggerFactory.getLogger(KafkaDataService.class);

    @Autowired
    private ExgMonitorMsgService monitorMsgService;

    public void handleMessage(String topic, String jsonMsg) {
        long start = System.currentTimeMillis();
        LOG.info("received published msg.  topic:{}\n{}", topic, jsonMsg);
        GpsDeviceMsg msg = JSON.parseObject(jsonMsg, GpsDeviceMsg.class);
        // A null parse result is logged and dropped; no handler is called.
        if (msg == null) {
            LOG.error("received DeviceMessage is null");
            return;
        }

        onReceivedPublishedMsg(msg);
        LOG.info("handle message total cost time:{} ms", System.currentTimeMillis() - start);
    }

    /**
     * 可以采用适配器模式处理不同类型的消息
     */
    private void onReceivedPublishedMsg(GpsDeviceMsg iMsg) {
        Object tag = iMsg.getTag();
        // A message without a tag is dropped without any log entry.
        if (tag == null) {
            return;
        }
        // One tag string can name several business data types, and each is handled in turn; any
        // type other than VEHICLE_GPS only produces a warning.
        Iterable<BusinessDataEnum> businessDataEnumSet = BusinessDataEnumUtil.splitType(tag.toString());
        for (BusinessDataEnum e : businessDataEnumSet) {
            switch (e) {
                case VEHICLE_GPS:
                    processGps(iMsg);
                    break;
                default:
                    LOG.warn("no process for business data[{}]", e);
            }
        }
    }

    private void processGps(GpsDeviceMsg iMsg) {
        monitorMsgService.handleGpsMsg(iMsg);
    }
}
