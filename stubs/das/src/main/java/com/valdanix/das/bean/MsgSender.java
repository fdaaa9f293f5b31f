package com.valdanix.das.bean;

import com.valdanix.das.msg.IMsg;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the maker's DAS framework sender (stubs/das): writes a message to the link bound to
 * its target device id, where the pipeline's encoder turns it into a frame.
 */
@Component
public class MsgSender {
	private static final Logger LOG = LoggerFactory.getLogger(MsgSender.class);

	@Autowired
	private ChannelCache channelCache;

	public void sendMsg(IMsg msg) {
		Channel channel = channelCache.get(msg.getTargetDeviceId());
		if (channel == null || !channel.isActive()) {
			LOG.warn("no link bound to {}, dropped {}", msg.getTargetDeviceId(), msg);
			return;
		}
		channel.writeAndFlush(msg).addListener(f -> {
			if (!f.isSuccess()) {
				LOG.error("cannot send {}", msg, f.cause());
			}
		});
	}
}
