/*
 * Holds integer result codes for two replies: ACCOUNT_0x00 to ACCOUNT_0x06 for 0x1002, and the
 * RX_0x9002 constants from 0x00 to 0x03 for 0x9002. Each constant's value equals the hex suffix in
 * its name.
 */
package com.valdanix.bb809.common.protocol;

public class Bb809ResultTypes {

    /**
     *  验证码错误
     *  帐号不存在
     *  帐号未激活
     *  帐号已在线
     *  帐号已被锁定
     *  网络忙，已经接收多少条，还有多少条等待接收 */
    /* 0x1002 */
    public static final int ACCOUNT_0x00 = 0x00;
    public static final int ACCOUNT_0x01 = 0x01;
    public static final int ACCOUNT_0x02 = 0x02;
    public static final int ACCOUNT_0x03 = 0x03;
    public static final int ACCOUNT_0x04 = 0x04;
    public static final int ACCOUNT_0x05 = 0x05;
    public static final int ACCOUNT_0x06 = 0x06;



    /**
     *  下级平台连接应答
     *  -----------------------
     *  成功
     *  验证码错误
     *  帐号已被登录
     *  其他 */
    /* 0x9002 */
    public static final int RX_0x9002_SUCCESS   = 0x00;
    public static final int RX_0x9002_CODE_INCORRECT   = 0x01;
    public static final int RX_0x9002_INUSE   = 0x02;
    public static final int RX_0x9002_OTHER   = 0x03;


    
}
