/*
 * Collects static helpers for the protocol code. One finds a packet class by message code through
 * reflection, and two convert between Calendar values and a seven-byte date layout. Others do
 * big-endian integer and byte-array conversion and zero-padded byte and hex formatting, and the
 * rest classify message codes with string switches. The byte helpers build on each other:
 * Date2Bytes slices int2Bytes output, Bytes2Date reads its year through Bytes2Int, and toBytes
 * pads through bytesCopy. No state beyond the logger is shared, so calls need no order.
 */
package com.valdanix.bb809.common.util;

import com.valdanix.bb809.common.packet.AbstractPacket;
import com.valdanix.bb809.common.protocol.Bb809CmdCode;
import com.valdanix.bb809.common.protocol.Bb809MsgCode;

import java.nio.charset.Charset;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 常用函数
 */
public class CommonUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommonUtils.class);


    /**
     * 获取协议处理类
     */
    public static AbstractPacket getPacketInstance(String msgCode) {
        AbstractPacket packet = null;
        String packageName = AbstractPacket.class.getPackage().getName();
        // For msgCode "1001" this names Packet0x1001 in AbstractPacket's own package; the code is
        // used as given, so its case must match the class name.
        String className = packageName + ".Packet0x" + msgCode;
        try {
            // This needs an accessible no-argument constructor. A missing class, a failing
            // constructor or a class that is not an AbstractPacket all land in the catch, which
            // logs and returns null, so callers must check for null.
            packet = (AbstractPacket) Class.forName(className).newInstance();
        } catch (Exception e) {
            LOGGER.error(e.toString(), e);
        }
        return packet;
    }

    /**
     * 工具方法，7个字节转化为1个日期
     */
    public static Calendar Bytes2Date(byte[] dateBytes) {
        // Layout: byte 0 day, byte 1 month counted from 1, bytes 2 and 3 the year high byte first,
        // then hour, minute, second; shorter arrays throw.
        int day = dateBytes[0] & 0xff;
        int month = dateBytes[1] & 0xff;

        byte[] yearBytes = {dateBytes[2], dateBytes[3]};// "年_数组形式"
        int year = Bytes2Int(yearBytes);

        int hour = dateBytes[4] & 0xff;
        int min = dateBytes[5] & 0xff;
        int second = dateBytes[6] & 0xff;

        // getInstance starts from the current time in the default zone, and set replaces only year
        // to second, so the millisecond field keeps its current value.
        Calendar time = Calendar.getInstance();
        // 时间--没见转化为北京时间
        time.set(year, month - 1, day, hour, min, second);

        return time;
    }

    /**
     * long转化为7个字节的byte数组
     */
    public static byte[] Date2Bytes(long time){
        // Fields are read in the default zone; one-byte fields take the low byte of int2Bytes and
        // the year its two low bytes, high first, as Bytes2Date expects.
        Calendar sourceDate = Calendar.getInstance();
        sourceDate.setTimeInMillis(time);
        // 7个字节
        byte[] result = new byte[7];
        // day
        byte[] allTime = int2Bytes(sourceDate.get(Calendar.DAY_OF_MONTH));
        result[0] = allTime[3];

        //month
        allTime = int2Bytes(sourceDate.get(Calendar.MONTH) + 1);
        result[1] = allTime[3];

        //year
        allTime = int2Bytes(sourceDate.get(Calendar.YEAR));
        result[2] = allTime[2];
        result[3] = allTime[3];


        //hour
        allTime = int2Bytes(sourceDate.get(Calendar.HOUR_OF_DAY));
        result[4] = allTime[3];

        //minute
        allTime = int2Bytes(sourceDate.get(Calendar.MINUTE));
        result[5] = allTime[3];

        //second
        allTime = int2Bytes(sourceDate.get(Calendar.SECOND));
        result[6] = allTime[3];

        return result;
    }


    /**
     * 字节数组转化为十进制int数
     */
    public static int Bytes2Int(byte[] bytes) {
        int result = 0;
        for (byte b : bytes) {
            // Folds big-endian: {0x01, 0x02} gives 0x0102 = 258. An empty array gives 0. Beyond
            // four bytes the earliest are shifted out, and a leading byte of 0x80 or more in four
            // bytes makes the result negative.
            result <<= 8;
            result |= (b & 0xff);
        }
        return result;
    }

    /**
     * 字节数组转化为十进制long数
     */
    public static long bytes2Long(byte[] bytes) {
        long result = 0;
        for (byte b : bytes) {
            result <<= 8;
            result |= (b & 0xff);
        }
        return result;
    }


    /**
     * 将一个整形转化为byte数组
     */
    public static byte[] int2Bytes(int data) {
        byte[] bytes = new byte[4];
        // Big-endian, so 0x01020304 gives {1, 2, 3, 4}; the cast keeps the low eight bits, so sign
        // extension from shifting byte 0 has no effect.
        bytes[0] = (byte) ((data & 0xff000000) >> 24);
        bytes[1] = (byte) ((data & 0x00ff0000) >> 16);
        bytes[2] = (byte) ((data & 0x0000ff00) >> 8 );
        bytes[3] = (byte) ( data & 0xff);

        return bytes;
    }

    /**
     * 将一个整形转化为long类型的byte数组,high和low类似
     */
    public static byte[] long2Bytes(int data){
        // widen first so shifts of 32 and more are not taken modulo 32
        long value = data;
        // The int is sign-extended, so 1 gives seven zero bytes then 0x01, while -1 gives eight
        // 0xFF bytes.
        byte[] bytes = new byte[8];
        bytes[0] = (byte) ((value >> 56)& 0xff);
        bytes[1] = (byte) ((value >> 48)& 0xff);
        bytes[2] = (byte) ((value >> 40)& 0xff);
        bytes[3] = (byte) ((value >> 32)& 0xff);
        bytes[4] = (byte) ((value >> 24)& 0xff);
        bytes[5] = (byte) ((value >> 16)& 0xff);
        bytes[6] = (byte) ((value >> 8 )& 0xff);
        bytes[7] = (byte) ( value & 0xff);

        return bytes;
    }

    /**
     * 用于json转化后的类型转换
     * @param source 源
     * @return 结果
     */
    public static int number2Int(Number source){
        // A null source throws NullPointerException; a fractional value is truncated toward zero.
        return source.intValue();
    }



    /**
     * copy byte数组
     */
    public static byte[] bytesCopy(byte[] sourse, int len){
        // Right-aligns the source behind leading zeros: {0x41, 0x42} with len 4 gives {0, 0, 0x41,
        // 0x42}. A source longer than len is rejected, not cut.
        if(sourse.length > len){
            throw new ArrayIndexOutOfBoundsException();
        }
        byte[] tempBytes = new byte[len];
        int starPos = len - sourse.length;
        System.arraycopy(sourse, 0, tempBytes, starPos, sourse.length);
        return tempBytes;
    }

    /**
     * string 转bytes(不足补零)
     */
    public static byte[] toBytes(String source, int len, String charSet){
        // An unknown charset name throws, and padding comes from bytesCopy, so it is leading
        // zeros, and an encoding longer than len throws.
        byte[] tempBytes = source.getBytes(Charset.forName(charSet));
        return bytesCopy(tempBytes, len);
    }

    /**
     * 数字转16进制(左边补零)
     * @param data 数据
     * @param byteNum 字节
     * @return result(string)
     */
    public static String toHexString(long data, int byteNum){

        StringBuilder sb = new StringBuilder("");
        for (int m=0;m<byteNum;m++){
            sb.append("00");
        }
        // Pads to two hex digits per byte: 0x1A with byteNum 2 gives "001a". Output is lowercase,
        // and a negative value yields sixteen two's-complement digits.
        int totalLen = byteNum * 2;
        String tmp = Long.toHexString(data);
        if (tmp.length() <= totalLen){

            sb.replace(totalLen - tmp.length(), totalLen, tmp);
            return sb.toString();
        }else {

            // Keeps only the lowest digits, so 0x12345 with byteNum 2 gives "2345", and byteNum 0
            // gives an empty string.
            return tmp.substring(tmp.length() - totalLen, tmp.length());
        }
    }


    /**
     * 链路管理报文种类
     * @param msgType 报文类型
     * @return true 链路报文 / false 非链路报文
     */
    public static boolean checkLinkMsg (String msgType){
        // Matching is exact and case-sensitive; a null msgType throws NullPointerException from
        // the string switch.
        switch (msgType){
            case Bb809MsgCode.DOWN_CONNECT_REQ:
            case Bb809MsgCode.DOWN_CONNECT_RSP:
            case Bb809MsgCode.DOWN_DISCONNECT_REQ:
            case Bb809MsgCode.DOWN_DISCONNECT_RSP:
            case Bb809MsgCode.DOWN_DISCONNECT_INFORM:
            case Bb809MsgCode.DOWN_LINKTEST_REQ:
            case Bb809MsgCode.DOWN_LINKTEST_RSP:

            case Bb809MsgCode.UP_CONNECT_REQ:
            case Bb809MsgCode.UP_CONNECT_RSP:
            case Bb809MsgCode.UP_DISCONNECT_REQ:
            case Bb809MsgCode.UP_DISCONNECT_RSP:
            case Bb809MsgCode.UP_DISCONNECT_INFORM:
            case Bb809MsgCode.UP_LINKTEST_REQ:
            case Bb809MsgCode.UP_LINKTEST_RSP:
                return true;
            default:
                return false;
        }
    }

    /**
     * 判断是否为内部命令消息
     * @param msgType 报文类型
     * @return true 非报文 / false 数据内容报文
     */
    public static boolean checkCmdMsg (String msgType){
        // The command values 0001 to 0003 equal no Bb809MsgCode value, so no message code is taken
        // for a command.
        switch (msgType){
            case Bb809CmdCode.CMD_BB809_NODE_ID:
            case Bb809CmdCode.CMD_CLI_LOGIN:
            case Bb809CmdCode.CMD_COMMON_ID:
            case Bb809CmdCode.CMD_CONN_FAIL:
            case Bb809CmdCode.CMD_SEND_IDLE:

                return true;
            default:
                return false;
        }
    }

    /**
     * 获取设备类型
     * @param msgcode msgcode
     * @return 设备类型
     */
    public static String getDeviceType(String msgcode){
        // Only the listed downward requests give "809TX"; 9202, 9203, 9209, the 9200 and 9500
        // bases, 9101, link codes and upward codes give "BB809".
        switch (msgcode){
            case Bb809MsgCode.DOWN_EXG_MSG_CAR_INFO:
            case Bb809MsgCode.DOWN_EXG_MSG_RETURN_STARTUP:
            case Bb809MsgCode.DOWN_EXG_MSG_RETURN_END:
            case Bb809MsgCode.DOWN_EXG_MSG_APPLY_FOR_MONITOR_STARTUP_ACK:
            case Bb809MsgCode.DOWN_EXG_MSG_APPLY_FOR_MONITOR_END_ACK:
            case Bb809MsgCode.DOWN_EXG_MSG_REPORT_DRIVER_INFO:
            case Bb809MsgCode.DOWN_CTRL_MSG_MONITOR_VEHICLE_REQ:
            case Bb809MsgCode.DOWN_CTRL_MSG_TAKE_PHOTO_REQ:
            case Bb809MsgCode.DOWN_CTRL_MSG_TEXT_INFO:
            case Bb809MsgCode.DOWN_CTRL_MSG_TAKE_TRAVEL_REQ:
                return "809TX";
            default:
                return "BB809";
        }
    }

    /**
     * 获取子平台设备类型
     * @param msgcode msgcode
     * @return 设备类型
     */
    public static String getSubDeviceType(String msgcode){
        // Only these five upward codes yield "B9STX"; every other input, downward codes included,
        // yields "B9SRX".
        switch (msgcode){
            case Bb809MsgCode.UP_EXG_MSG_RETURN_STARTUP_ACK:
            case Bb809MsgCode.UP_EXG_MSG_RETURN_END_ACK:
            case Bb809MsgCode.UP_EXG_MSG_APPLY_HISGNSSDATA_REQ:
            case Bb809MsgCode.UP_EXG_MSG_APPLY_FOR_MONITOR_STARTUP:
            case Bb809MsgCode.UP_EXG_MSG_APPLY_FOR_MONITOR_END:
                return "B9STX";
            default:
                return "B9SRX";
        }
    }

}
