/*
 * Tracks the result of one connection attempt to a superior address. After the inherited
 * completion handling, it logs a cancelled attempt. On failure it builds a 0003 command message
 * for the cloud carrying the address's gnss code and passes it to the message sender's inbound
 * path. Prototype scope gives each attempt its own instance, so the address set on it belongs to
 * that attempt alone.
 */
package com.valdanix.bb809.ncs.client;

import com.valdanix.ncs.core.DefaultChannelConnectListener;
import com.valdanix.ncs.dto.SupAddress;
import com.valdanix.ncs.msg.CmdMsg;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component()
@Scope("prototype")
public class MyChannelConnectListener extends DefaultChannelConnectListener {
    public static Logger LOG = LoggerFactory.getLogger(MyChannelConnectListener.class);
    private int connectFailedCount = 0;

    @Override
    protected String getDeviceType() {
        return "809TX";
    }

    @Override
    protected void onConnectSuccess(Channel channel, SupAddress address) {
        //没有数据，不需要做其他事情
    }


    @Override
    public void operationComplete(ChannelFuture future) throws Exception {
        super.operationComplete(future);
        if (future.isCancelled()) {
            LOG.error("connect rx cancelled,gnsscenterId={}, ip={}, port={}"
                    , address.getGnssCode(), address.getIp(), address.getPort());
        }
        // The link-error notice depends only on a non-null cause; cancellation alone is just
        // logged above.
        if (future.cause() != null) {
            LOG.error("connect rx failed: ", future.cause());
            // 连接失败，通知上层链路异常
            CmdMsg cmdMsg = CmdMsg.newMsgToCloud("0003",
               "809TX", address.getGnssCode().toString());
            msgSender.throwToInboundProcessor(null,cmdMsg);

        }

    }

}
