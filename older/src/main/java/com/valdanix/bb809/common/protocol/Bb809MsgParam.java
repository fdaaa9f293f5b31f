/*
 * String names for the fields of a protocol message: header fields, common fields, then groups per
 * message type such as login, vehicle registration and photo. The names are not unique by value:
 * VEHICLE_NO_9500 and VEHICLE_NO are both "vehicleNumber", and LENS_ID_1502 and LENS_ID are both
 * "lensId". Wherever these strings label fields, either constant of such a pair addresses the same
 * field. Matching by these names is case-sensitive, which matters for "DataType".
 */
package com.valdanix.bb809.common.protocol;

public interface Bb809MsgParam {


	    public static final String MSG_LEN   = "messageLength";
	    public static final String MSG_SN    = "messageSN";
	    public static final String MSG_ID    = "messageID";

	    /**=========================【消息公共参数】============================**/
	    public static final String MSG_GNSSCENTERID    = "msgGnsscenterid";
	    public static final String VERSION_FLAG        = "versionFlag";
	    public static final String ENCRYPT_FLAG        = "encryptFlag";
	    public static final String ENCRYPT_KEY         = "encryptKey";



	    /**=========================【主链路登录】============================**/
	    //1001
	    public static final String USER_ID             = "userId";
	    /**
	     * The password field is named "pwd", so code reading the login request must use this
	     * constant rather than a spelled-out name.
	     */
	    public static final String PASSWORD            = "pwd";
	    public static final String DOWN_LINK_IP        = "downLinkIp";
	    public static final String DOWN_LINK_PORT      = "downLinkPort";
	    //1002
	    public static final String RESULT              = "result";
	    public static final String VERIFY_CODE         = "verifyCode";


	    /**=========================【车辆注册】============================**/
	    public static final String VEHICLE_NO       = "vehicleNumber";
	    public static final String VEHICLE_COLOR    = "vehicleColor";
	    /**
	     * Unlike its neighbours, this value starts with a capital letter, so a key written as
	     * "dataType" would not match it.
	     */
	    public static final String DATA_TYPE        = "DataType";
	    public static final String DATA_LENGTH      = "dataLength";
	    public static final String DATACONTENT      = "dataContent";
	    public static final String DATETIME          = "datetime";
	    public static final String LON               = "lon";
	    public static final String LAT               = "lat";
	    public static final String VEC1              = "vec1";
	    public static final String VEC2              = "vec2";
	    public static final String VEC3              = "vec3";
	    public static final String DIRECTION         = "direction";


	    public static final String ALTITUDE          = "altitude";
	    public static final String STATE             = "state";
	    public static final String ALARM             = "alarm";

	    /**=========================【车辆注册 更新】============================**/
	    public static final String PLATEFORM_ID           = "plateformId";
	    public static final String PRODUCER_ID            = "producerId";
	    public static final String TERMINAL_MODEL_TYPE    = "terminalModelType";
	    public static final String TERMINAL_ID            = "terminalId";
	    public static final String TERMINAL_SIMCODE       = "terminalSimcode";
	    /**
	     * "excrypt" is its own name, separate from "encryptFlag" and "encryptKey" above, so it
	     * neither reads nor sets either of them.
	     */
	    public static final String EXCRYPT                = "excrypt";
	    //9500
	    public static final String VEHICLE_NO_9500   = "vehicleNumber";
	    public static final String VEHICLE_COLOR_9500= "vehicleColor";
	    public static final String DATA_TYPE_9500    = "DataType";
	    public static final String DATA_LENGTH_9500  = "dataLength";
	    public static final String DATACONTENT_9500  = "dataContent";

	    /**=========================【拍照输出】============================**/
	    //拍照输出
	    public static final String MONITOR_TEL       = "monitorTel";
	    public static final String LENS_ID           = "lensId";
	    public static final String SIZE              = "size";
	    //拍照回传
	    public static final String PHOTO_RSP_FLAG    = "photoRspFlag";
	    public static final String GNSS_DATA         = "gnssData";
	    /**
	     * Same string as LENS_ID, so the photo request and the photo reply use one name for the
	     * lens field.
	     */
	    public static final String LENS_ID_1502      = "lensId";
	    public static final String PHOTO_LEN         = "photoLen";
	    public static final String SIZE_TYPE         = "sizeType";
	    public static final String TYPE              = "type";
	    public static final String PHOTO             = "photo";





}
