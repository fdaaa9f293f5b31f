/*
 * Gives each message type a four-character code string. Upward codes begin with 1 and downward
 * codes with 9, grouped into link management, data exchange and vehicle control. CommonUtils
 * compares message types against these values exactly. checkLinkMsg picks out link codes, and
 * getDeviceType and getSubDeviceType choose a device-type label. getPacketInstance appends a code
 * to "Packet0x" to find the class that handles it.
 */
package com.valdanix.bb809.common.protocol;

/**
 * 报文类型码
 */
public interface Bb809MsgCode {
    /**
     * 上行报文CODE类型枚举：
     * 链路管理报文
     */
    //<editor-fold desc="链路管理报文">
    String UP_CONNECT_REQ = "1001";//建立主链路连接请求
    String UP_CONNECT_RSP = "1002";
    String UP_DISCONNECT_REQ = "1003";//断开主链路
    String UP_DISCONNECT_RSP = "1004";
    String UP_LINKTEST_REQ = "1005";//主链路保持连接请求
    String UP_LINKTEST_RSP = "1006";
    String UP_DISCONNECT_INFORM = "1007";//主链路断开通知，无需应答
    /**
     * checkLinkMsg covers the other upward codes in this group but not this one, so it returns
     * false for 1008.
     */
    String UP_CLOSELINK_INFORM = "1008";//关闭主链路通知，无需应答
    //</editor-fold>

    /**
     * 数据交换报文
     */
    //<editor-fold desc="数据交换报文">
    String UP_BASE_MSG = "1200";
    /* 服务 */
    String UP_EXG_MSG_REGISTER = "1201";//下级平台往上级平台发送注册请求消息
    String UP_EXG_MSG_REAL_LOCATION = "1202";//车辆实时定位
    String UP_EXG_MSG_HISTORY_LOCATION = "1203";
    String UP_EXG_MSG_RETURN_STARTUP_ACK = "1205";//下级平台向上级平台请求启动VGNSS应答
    String UP_EXG_MSG_RETURN_END_ACK = "1206";
    String UP_EXG_MSG_APPLY_FOR_MONITOR_STARTUP = "1207";
    String UP_EXG_MSG_APPLY_FOR_MONITOR_END = "1208";
    String UP_EXG_MSG_APPLY_HISGNSSDATA_REQ = "1209";
    /**
     * The letter is uppercase, and CommonUtils compares exactly, so a lowercase "120a", as
     * Long.toHexString writes it, would not match any case, and getPacketInstance would look for
     * Packet0x120a.
     */
    String UP_EXG_MSG_REPORT_DRIVER_INFO_ACK = "120A";

    /* 车辆控制 */
    String UP_CTRL_MSG = "1500";//车辆控制应答
    String UP_CTRL_MSG_MONITOR_VEHICLE_ACK = "1501";
    String UP_CTRL_MSG_TAKE_PHOTO_ACK = "1502";
    String UP_CTRL_MSG_TEXT_INFO_ACK = "1503";
    String UP_CTRL_MSG_TAKE_TRAVEL_ACK = "1504";
    //</editor-fold>

    /**
     * 下行报文CODE类型枚举：
     * 链路管理报文
     */
    //<editor-fold desc="链路管理报文">
    String DOWN_CONNECT_REQ = "9001";//主链路连接请求消息
    String DOWN_CONNECT_RSP = "9002";//主链路连接应答消息
    String DOWN_DISCONNECT_REQ = "9003";//主链路断开请求消息
    String DOWN_DISCONNECT_RSP = "9004";//主链路断开应答消息
    String DOWN_LINKTEST_REQ = "9005";//主链路保持请求消息
    String DOWN_LINKTEST_RSP = "9006";//主链路保持应答消息
    String DOWN_DISCONNECT_INFORM = "9007";//主链路断开通知消息
    /**
     * Also absent from checkLinkMsg, so 9008 is not treated as a link message.
     */
    String DOWN_CLOSELINK_INFORM = "9008";//主链路关闭通知消息
    //</editor-fold>

    /**
     * 数据交换报文
     */
    //<editor-fold desc="数据交换报文">
    String DOWN_EXG_MSG = "9200";
    /* 服务 */
    String DOWN_EXG_MSG_CAR_LOCATION = "9202";
    String DOWN_EXG_MSG_HISTORY_ARCOSSAREA = "9203";
    String DOWN_EXG_MSG_CAR_INFO = "9204";
    String DOWN_EXG_MSG_RETURN_STARTUP = "9205";
    String DOWN_EXG_MSG_RETURN_END = "9206";
    String DOWN_EXG_MSG_APPLY_FOR_MONITOR_STARTUP_ACK = "9207";
    String DOWN_EXG_MSG_APPLY_FOR_MONITOR_END_ACK = "9208";
    /**
     * getDeviceType leaves 9209 out of its 809TX list, so it maps to BB809 like 9202 and 9203.
     */
    String DOWN_EXG_MSG_APPLY_HISGNSSDATA_ACK = "9209";
    String DOWN_EXG_MSG_REPORT_DRIVER_INFO = "920A";


    /* 车辆控制 */
    String DOWN_CTRL_MSG = "9500";
    String DOWN_CTRL_MSG_MONITOR_VEHICLE_REQ = "9501";
    String DOWN_CTRL_MSG_TAKE_PHOTO_REQ = "9502";
    String DOWN_CTRL_MSG_TEXT_INFO = "9503";
    String DOWN_CTRL_MSG_TAKE_TRAVEL_REQ = "9504";
    //</editor-fold>


    /**
     * 下行总平台向子平台传输业务数据应答 0x9101
     */
    String DOWN_TOTAL_RECY_BACK_MSG = "9101";

}
