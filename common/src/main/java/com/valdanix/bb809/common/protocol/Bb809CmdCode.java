package com.valdanix.bb809.common.protocol;

/**
 * Internal command values. checkCmdMsg treats every constant here, including the two key names, as
 * a command.
 */
public interface Bb809CmdCode {

    /**
     * mina给TxStore服务器发送的msg封装的cmd-code字段key
     */
    String CMD_COMMON_ID = "cmdCommonId";

    /**
     * redis缓存bb809接收模块和发送模块中的msgid（4byte）
     */
    String CMD_BB809_NODE_ID = "BB809rx_1";


    /**
     * 空闲心跳包封装的cmd-code字段的值
     */
    String CMD_SEND_IDLE = "0001";

    /**
     * 子平台登录封装的cmd-code字段的值
     */
    String CMD_CLI_LOGIN = "0002";

    /**
     * 重试主动连接下级公网平台msg-code字段的值
     */
    String CMD_CONN_FAIL = "0003";
}
