/*
 * Integer result codes for the main-link login reply, 0 through 6; each constant's name ends in
 * its own value written in hex.
 */
package com.valdanix.bb809.common.protocol;

public class Bb809ResultTypes {

    /**
     * Only 0 means success; 1 to 5 name a specific failure, and 6 covers any other reason.
     */
    public static final int ACCOUNT_0x00           = 0; //登录成功
    public static final int ACCOUNT_0x01           = 1; //帐号错误
    public static final int ACCOUNT_0x02           = 2; //帐号已登录
    public static final int ACCOUNT_0x03           = 3; //密码错误
    public static final int ACCOUNT_0x04           = 4; //auth码错误
    public static final int ACCOUNT_0x05           = 5; //资源不足
    public static final int ACCOUNT_0x06           = 6; //其他原因

}
