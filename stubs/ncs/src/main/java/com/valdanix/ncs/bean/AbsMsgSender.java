package com.valdanix.ncs.bean;

import com.valdanix.das.bean.ChannelCache;
import com.valdanix.das.core.InboundMsgProcessor;
import com.valdanix.das.msg.IMsg;
import com.valdanix.ncs.core.NcsKafka;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Stand-in for the maker's NCS message sender (stubs/ncs): a message sent down goes first to
 * handleCmdMsg, else to the channel bound to its target device id; a message from a link goes to
 * the InboundMsgProcessor and, when that says so, up to Kafka.
 */
public abstract class AbsMsgSender {
	private static final Logger LOG = LoggerFactory.getLogger(AbsMsgSender.class);

	@Autowired
	private ChannelCache channelCache;
	@Autowired
	private InboundMsgProcessor inboundMsgProcessor;
	@Autowired
	private NcsKafka ncsKafka;

	public void sendMsg(IMsg msg) {
		if (handleCmdMsg(msg)) {
			return;
		}
		Channel channel = channelCache.get(msg.getTargetDeviceId());
		if (channel == null || !channel.isActive()) {
			LOG.warn("no open link to {}, dropped {}", msg.getTargetDeviceId(), msg);
			return;
		}
		channel.writeAndFlush(msg);
	}

	/**
	 * @param ctx the link the message came in on; null for a message the client makes itself
	 */
	public void throwToInboundProcessor(ChannelHandlerContext ctx, IMsg msg) {
		if (inboundMsgProcessor.processInboundMsg(msg)) {
			ncsKafka.throwUp(msg);
		}
	}

	/**
	 * @return true when the message is a command handled here and is not to be written to a link
	 */
	protected abstract boolean handleCmdMsg(IMsg msg);
}
