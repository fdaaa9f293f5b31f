/*
 * Passes every decoded slave-link message to MyMsgSender, and turns an idle event on an identified
 * channel into an idle command that is also thrown up. One instance serves all channels, so
 * per-channel data is read only from the channel's attributes. Other events, and idle events on
 * channels without a client id, go on down the pipeline; an idle event that was turned into a
 * command does not.
 */
package com.valdanix.bb809.ncs.client;

import com.valdanix.bb809.common.protocol.Bb809CmdCode;
import com.valdanix.das.bean.ChannelCache;
import com.valdanix.das.msg.IMsg;
import com.valdanix.ncs.msg.CmdMsg;

import io.netty.channel.ChannelHandler.Sharable;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 从链路入站消息交给MsgSender处理；链路空闲时上抛空闲心跳命令(0001)
 */
@Component
@Sharable
public class MyInboundMsgHandler extends SimpleChannelInboundHandler<IMsg> {
    @Autowired
    private MyMsgSender msgSender;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, IMsg msg) {
        msgSender.throwToInboundProcessor(ctx, msg);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        String clientId = ctx.channel().attr(ChannelCache.CLIENT_ID).get();
        // Without a client id, the command could not name its source, so the event is passed on
        // unchanged.
        if (!(evt instanceof IdleStateEvent) || clientId == null) {
            super.userEventTriggered(ctx, evt);
            return;
        }
        // The command's source is type 809TX with the channel's client id.
        msgSender.throwToInboundProcessor(ctx, CmdMsg.newMsgToCloud(Bb809CmdCode.CMD_SEND_IDLE, "809TX", clientId));
    }
}
