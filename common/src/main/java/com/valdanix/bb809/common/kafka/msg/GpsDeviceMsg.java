package com.valdanix.bb809.common.kafka.msg;

import com.valdanix.das.msg.DeviceMsg;

/**
 * 设备定位消息: data.type 所列 topic 上的 JSON 消息 (标签 VEHICLE_GPS, 定位参数在 params 中)
 */
public class GpsDeviceMsg extends DeviceMsg {
}
