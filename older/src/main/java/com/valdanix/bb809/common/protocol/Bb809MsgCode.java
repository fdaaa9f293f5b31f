/*
 * Message ID constants for the protocol, kept as four-digit strings: codes starting with 1 are
 * messages the server receives, and codes starting with 9 are ones it sends. Each request code is
 * paired with the next number as its reply, as in 1001 and 1002.
 */
package com.valdanix.bb809.common.protocol;

/**
 * Values are strings, not ints, so compare them with equals rather than ==; implementing the
 * interface lets a class use these names unqualified.
 */
public interface Bb809MsgCode {


    /**================================【需要服务端接收的消息】===============================**/

    //主链路登录
    public static final String UP_CONNECT_REQ    = "1001";
    //主链路登录应答
    public static final String UP_CONNECT_RSP    = "1002";

    //主链路注销
    public static final String UP_DISCONNECT_REQ = "1003";
    //主链路注销应答
    public static final String UP_DISCONNECT_RSP = "1004";

    //主链路心跳
    public static final String UP_LINKTEST_REQ   = "1005";
    //主链路心跳应答
    public static final String UP_LINKTEST_RSP   = "1006";


    //主链路动态信息交换
    public static final String UP_BASE_MSG       = "1200";

    //车辆注册信息
    public static final String UP_EXG_MSG_REGISTER         = "1201";
    //车辆实时定位信息
    public static final String UP_EXG_MSG_REAL_LOCATION    = "1202";
    //车辆历史定位信息
    public static final String UP_EXG_MSG_HISTORY_LOCATION = "1203";

    //主链路交互消息
    public static final String UP_CTRL_MSG = "1500";
    //照片回传
    public static final String UP_CTRL_MSG_TAKE_PHOTO_ACK = "1502";


    /** ===============================【需要服务端主动发送的消息】========================**/

    //从链路连接请求
    public static final String DOWN_CONNECT_REQ         = "9001";
    //从链路连接应答
    public static final String DOWN_CONNECT_RSP         = "9002";




}
