/*
 * Answers inbound BB809 link messages. A logout request (1003) gets a 1004 reply and a heartbeat
 * (1005) gets a 1006 reply, each addressed back to the sending device through MsgSender.
 * createResMsg builds each reply and sendMsg fills it by merging the request's params with the
 * reply packet's own params. Other codes go through sendMsg without a reply code being set here,
 * and 1002 is ignored; processInboundMsg always returns true.
 */
package com.valdanix.bb809.das;

import com.google.common.base.Strings;
import com.valdanix.bb809.common.packet.AbstractPacket;
import com.valdanix.bb809.common.packet.Packet0x1004;
import com.valdanix.bb809.common.packet.Packet0x1006;
import com.valdanix.bb809.common.packet.Packet0x9001;
import com.valdanix.das.NettyUtil;
import com.valdanix.das.bean.ChannelCache;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.core.InboundMsgProcessor;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;

import io.netty.channel.Channel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsgProcessor implements InboundMsgProcessor {
    @Autowired
    MsgSender msgSender;
    @Autowired
    ChannelCache channelCache;
    boolean needChannelLoggedout = false;

    @Override
    public boolean processInboundMsg(IMsg msg) {
        // The reply is addressed back to the device that sent msg; its code is set only in the
        // 1003 and 1005 branches.
        DeviceMsg res = createResMsg(msg);
        boolean needThrowUp = true;
        String msgId = msg.getMsgCode();
        AbstractPacket resBody = null;
        switch (msgId) {
            case "1003"://关闭链路
                res.setMsgCode("1004");
                resBody = new Packet0x1004();
                this.needChannelLoggedout = true;
                sendMsg(res, msg, resBody);
                break;
            case "1005"://主链路心跳
                res.setMsgCode("1006");
                resBody = new Packet0x1006();
                sendMsg(res, msg, resBody);
                break;

            case "1202"://GPS
            case "1201":
            case "1203":
                sendMsg(res, msg, resBody);
                break;
            case "1002"://主链路连接应答
                break;
            default:
                sendMsg(res, msg, resBody);
        }
        return needThrowUp;
    }

    private void closeChannel(ChannelCache channelCache, String deviceId) {
        Channel channel = channelCache.get(deviceId);
        if (channel == null)
            return;
        NettyUtil.closeChannel(channel, false);
    }

    private boolean checkValidResult(int result) {
        if (result != 0)
            return false;
        return true;
    }

    private DeviceMsg createResMsg(IMsg msg) {
        DeviceMsg res = DeviceMsg.newMsgFromCloud();
        res.setTargetDevice(msg.getSourceDeviceType(), msg.getSourceDeviceId());
        return res;
    }

    private void sendMsg(DeviceMsg res, IMsg msg, AbstractPacket resBody) {
        // A reply whose code is null or empty is not sent.
        if (Strings.isNullOrEmpty(res.getMsgCode()))
            return;
        // Request params are copied first and the reply packet's params second, so the packet's
        // values win on shared keys.
        res.getParams().putAll(msg.getParams());
        if (resBody != null) {
            res.getParams().putAll(resBody.getParamMap());
        }
        msgSender.sendMsg(res);
    }

    private void sendMsg0x9001(IMsg msg) {
        DeviceMsg res = createResMsg(msg);
        res.setMsgCode("9001");
        AbstractPacket packet = new Packet0x9001();
        packet.put("verifyCode", msg.get("msgGnsscenterid"));
        sendMsg(res, msg, packet);
    }

}
