/*
 * Names the string keys for header fields and message-body fields, grouped under comments by
 * message code. The values are not unique: several constants in different groups hold the same
 * string. Code that looks up by value therefore reaches the same entry whichever of those
 * constants it used.
 */
package com.valdanix.bb809.common.protocol;

public interface Bb809MsgParam {
    String INTERNAL_CONNECT = "internal_connect";
    String SUB_ADDRESS = "sub_address";

    /*报文数据区参数类型和key定义*/
    //  头部
    String MSG_LEN = "messageLength";
    String MSG_SN = "messageSN";
    /**
     * Distinct from MSG_ID_1503, whose value is "msg_id_1503", so the two never address the same
     * entry.
     */
    String MSG_ID = "messageID";
    String MSG_GNSSCENTERID = "msgGnsscenterid";
    String VERSION_FLAG = "versionFlag";
    String ENCRYPT_FLAG = "encryptFlag";
    String ENCRYPT_KEY = "encryptKey";
    // 0x1001
    String USER_ID = "userId";
    /**
     * PASSWORD is "pwd" while PASSWORD_9505 is "password", so these are two different keys.
     */
    String PASSWORD = "pwd";
    String DOWN_LINK_IP = "downLinkIp";
    String DOWN_LINK_PORT = "downLinkPort";
    // 0x1002
    String RESULT = "result";
    // 0x1201
    String VERIFY_CODE = "verifyCode";
    // 0x1205
    String VEHICLE_NO = "vehicleNumber";
    String VEHICLE_COLOR = "vehicleColor";
    /**
     * The value begins with a capital D, unlike most keys, and lookups are case-sensitive, so
     * "dataType" would not match; DATA_TYPE_9500 holds the same string.
     */
    String DATA_TYPE = "DataType";
    String DATA_LENGTH = "dataLength";
    String DATACONTENT = "dataContent";
    String PLATEFORM_ID = "plateformId";
    String PRODUCER_ID = "producerId";
    String TERMINAL_MODEL_TYPE = "terminalModelType";
    String TERMINAL_ID = "terminalId";
    String TERMINAL_SIMCODE = "terminalSimcode";
    // 0x9205
    String EXCRYPT = "excrypt";
    String DATETIME = "datetime";
    String LON = "lon";
    String LAT = "lat";
    String VEC1 = "vec1";
    String VEC2 = "vec2";
    String VEC3 = "vec3";
    String DIRECTION = "direction";
    String ALTITUDE = "altitude";
    String STATE = "state";
    String ALARM = "alarm";
    // 0x1202
    String DATETIME_1 = "gpsTime";//实时定位
    /**
     * The _1 constants hold strings different from their unsuffixed counterparts, for example
     * gpsLongitude against lon, except ALARM_1, which equals ALARM.
     */
    String LON_1 = "gpsLongitude";
    String LAT_1 = "gpsLatitude";
    String VEC1_1 = "speed";
    String VEC2_1 = "gpsSpeed";
    String STATE_1 = "status";
    String ALARM_1 = "alarm";
    String VEC3_1 = "vehicleMileage";
    String DIRECTION_1 = "gpsDirection";
    String ALTITUDE_1 = "gpsAltitude";
    String IGNITION_STATUS = "ignitionStatus";//透传头部必带字段(0:ACC关  1：ACC开)
    String GPS_VALID = "gpsValid";//00：GPS无效 （默认）  01：GPS有效
    String DEVICE_ID = "deviceId";//透传头部必带字段（5字节）
    // 0x1203
    String GUID = "guid";
    String START_TIME = "startTime";
    String END_TIME = "endTime";

    // 0x120A
    String DRIVER_NAME = "driverName";
    String DRIVER_ID = "driverId";
    String LICENCE = "licence";
    String ORG_NAME = "orgName";
    String DYNAMIC_INFO_TOTAL = "dynamicInfoTotal";

    // 0x9501
    String VEHICLE_NO_9500 = "vehicleNumber";
    String VEHICLE_COLOR_9500 = "vehicleColor";
    String DATA_TYPE_9500 = "DataType";
    String DATA_LENGTH_9500 = "dataLength";
    String DATACONTENT_9500 = "dataContent";
    // 0x9207
    String MONITOR_TEL = "monitorTel";
    // 0x1207
    String LENS_ID = "lensId";
    String SIZE = "size";

    // 0x9503
    String MSG_SEQUENCE = "msgSequence";
    String MSG_PRIORITY = "msgPriority";
    String MSG_CONTENT = "msgContent";

    // 0x9205
    String AUTHENTICATION_CODE = "authenticationCode";//鉴权码
    String ACCESS_POINT_NAME = "accessPointName";//Apn
    String USERNAME = "username";
    String PASSWORD_9505 = "password";
    String SERVER_IP = "serverIp";
    String TCP_PORT = "tcpPort";
    String UDP_PORT = "udpPort";
    // 0x1202
    String CAR_INFO = "carInfo";

    // 0x9502
    String PHOTO_RSP_FLAG = "photoRspFlag";//拍照应答标识

    // 0x1501
    String GNSS_DATA = "gnssData";//定位数据体

    // 0x1502
    String LENS_ID_1502 = "lensId";//拍摄ID(压缩包的Key值)
    String PHOTO_LEN = "photoLen";//图片文件长度
    String SIZE_TYPE = "sizeType";//分辨率
    String TYPE = "type";//类型
    String PHOTO = "photo";//照片文件内容

    // 0x1503
    String MSG_ID_1503 = "msg_id_1503";//消息ID

    // 0x1504
    String TRAVEL_DATA_LENGTH = "travelDataLen";
    String TRAVEL_DATA_INFO = "travelDataInfo";

    // 0x9101
    String REASON_CODE = "reasonCode";
}
