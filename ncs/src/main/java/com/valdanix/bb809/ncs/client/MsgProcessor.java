/*
 * Sorts inbound messages by message code. Code 9004 closes the channel that the channel cache
 * holds for the message's source device. Every other code goes to the inherited processInbound.
 * Messages the base class hands to send2MsgSender are passed on to the injected MyMsgSender.
 */
package com.valdanix.bb809.ncs.client;

import com.valdanix.bb809.common.codec.AbsMsgProcessor;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.NettyUtil;
import com.valdanix.das.bean.ChannelCache;
import com.valdanix.das.core.InboundMsgProcessor;

import io.netty.channel.Channel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsgProcessor extends AbsMsgProcessor implements InboundMsgProcessor {
    @Autowired
    ChannelCache channelCache;
    @Autowired
    MyMsgSender msgSender;

    private Boolean needThrowUp = true;
    /**
     * 入站消息处理；关闭链路消息(9004)会关闭对应设备的通道，其余消息交给processInbound处理
     *
     * @param msg
     * @return
     */
    @Override
    public boolean processInboundMsg(IMsg msg) {
        String msgCode = msg.getMsgCode();
        switch (msgCode) {
            case "9004":
                closeChannel(channelCache, msg.getSourceDeviceId());
                // The 9004 path returns needThrowUp, which is always true because nothing in this
                // class assigns it.
                return needThrowUp;
            default:
                return processInbound(msg);
        }
    }

    private void closeChannel(ChannelCache channelCache, String deviceId) {
        Channel channel = channelCache.get(deviceId);
        // A device with no cached channel is skipped without error.
        if (channel == null) {
            return;
        }
        NettyUtil.closeChannel(channel, false);
    }

    @Override
    protected void send2MsgSender(IMsg msg) {
        msgSender.sendMsg(msg);
    }
}
