/*
 * Netty TCP client that makes one connection attempt per address it is given. Each channel's
 * pipeline splits frames with a new Bb809Decoder, decodes them with the shared decoder, passes
 * them to MyInboundMsgHandler, and encodes writes with the shared encoder. Opening a connection
 * attaches a new MyChannelConnectListener carrying the target address. Closing attaches the
 * context's DefaultChannelCloseListener.
 */
package com.valdanix.bb809.ncs.client;

import com.valdanix.bb809.common.codec.Bb809Decoder;
import com.valdanix.ncs.core.DefaultChannelCloseListener;
import com.valdanix.ncs.dto.SupAddress;
import com.valdanix.ncs.tcp.AbsSimpleTcpClient;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 国标（BB809）上传客户端
 */

@Service("Server")
public class Server extends AbsSimpleTcpClient {
    @Autowired
    protected MyInboundMsgHandler myInboundMsgHandler;

    @Override
    protected ByteToMessageDecoder getFrameDecoder() {
        // A new instance is returned on each call because a ByteToMessageDecoder buffers partial
        // frames per channel and cannot be shared between channels.
        return new Bb809Decoder();
    }

    @Override
    public void stop() {

    }

    /**
     * 连接时调用
     *
     * @param address
     * @return
     */
    @Override
    protected ChannelFutureListener getOpenFutureListener(final SupAddress address) {
        // The listener is prototype-scoped, so getBean returns a fresh instance and setAddress
        // does not overwrite another attempt's address.
        MyChannelConnectListener channelConnectListener = ctx.getBean(MyChannelConnectListener.class);
        channelConnectListener.setAddress(address);
        return channelConnectListener;
    }

    /**
     * 通道关闭时调用
     *
     * @param address
     * @return
     */
    protected ChannelFutureListener getCloseFutureListener(final SupAddress address) {
        return ctx.getBean(DefaultChannelCloseListener.class);
    }

    @Override
    public void connect(List<SupAddress> addressList) {
        for (SupAddress address : addressList) {
            super.connect(address);
        }
    }

    @Override
    protected void buildChannelHandler(ChannelPipeline pipeline) {
        // Order matters: inbound bytes pass frame decoder, message decoder, then the inbound
        // handler, while the encoder added last turns written messages into bytes.
        pipeline.addLast("frameDecoderHandler", getFrameDecoder());
        pipeline.addLast("msgDecoderHandler", simpleDecoder);
        pipeline.addLast("inboundMsgHandler", myInboundMsgHandler);
        pipeline.addLast("msgEncoderHandler", simpleEncoder);
    }


}
