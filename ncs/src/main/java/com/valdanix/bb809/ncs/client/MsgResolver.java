/*
 * Adapts the shared AbsMsgResolver framing to the simple resolver interface for the slave link,
 * whose device type is 809TX. Decoding and encoding are done by the base class, and this class
 * only supplies the node id from configuration and the per-channel client id and remote IP. A
 * decode IOException is logged and turned into a null result instead of being thrown.
 */
package com.valdanix.bb809.ncs.client;

import com.valdanix.bb809.common.codec.AbsMsgResolver;
import com.valdanix.das.bean.ChannelCache;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.simple.ISimpleMsgResolver;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 从链路(809TX)的协议帧与设备消息之间的编解码
 */
@Component
public class MsgResolver extends AbsMsgResolver implements ISimpleMsgResolver {
    @Value("${ncs.nodeId}")
    private String nodeId;

    @Override
    public List<IMsg> bufToMsg(ChannelHandlerContext ctx, ByteBuffer buf) {
        try {
            return decode(ctx, buf);
        } catch (IOException e) {
            logger.error("decode error", e);
            // Returns null, not an empty list, when a frame cannot be decoded.
            return null;
        }
    }

    @Override
    public ByteBuffer msgToBuf(IMsg msg) {
        return encode(msg);
    }

    @Override
    protected String getDeviceType() {
        return "809TX";
    }

    @Override
    protected String getDasNodeId() {
        return nodeId;
    }

    @Override
    protected String getClientId(Channel channel) {
        // Reads the client id stored on the channel; it is null if none has been set.
        return channel.attr(ChannelCache.CLIENT_ID).get();
    }

    @Override
    protected String getChannelRemoteIP(Channel channel) {
        InetSocketAddress remote = (InetSocketAddress) channel.remoteAddress();
        // The remote address is null when the channel is not connected, and in that case so is the
        // IP.
        return remote == null ? null : remote.getAddress().getHostAddress();
    }
}
