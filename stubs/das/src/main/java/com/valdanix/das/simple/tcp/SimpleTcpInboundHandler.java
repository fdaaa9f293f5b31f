package com.valdanix.das.simple.tcp;

import com.valdanix.das.DasConfig;
import com.valdanix.das.bean.ChannelCache;
import com.valdanix.das.core.InboundMsgProcessor;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.DeviceGuid;
import com.valdanix.dms.KDmsKafka;

import io.netty.channel.ChannelHandler.Sharable;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the maker's DAS framework inbound handler (stubs/das): a connection message binds
 * the link to its device id, each message goes to the InboundMsgProcessor and, when it says so, up
 * to Kafka; a bound link that closes is thrown up as disconnected.
 */
@Component
@Sharable
public class SimpleTcpInboundHandler extends SimpleChannelInboundHandler<IMsg> {
	private static final Logger LOG = LoggerFactory.getLogger(SimpleTcpInboundHandler.class);

	@Autowired
	private InboundMsgProcessor processor;
	@Autowired
	private ChannelCache channelCache;
	@Autowired
	private KDmsKafka kafka;
	@Autowired
	private DasConfig dasConfig;

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, IMsg msg) {
		if (msg instanceof DeviceConnectionMsg && ((DeviceConnectionMsg) msg).isConnected()) {
			channelCache.bind(msg.getSourceDeviceId(), ctx.channel());
		}
		if (processor.processInboundMsg(msg)) {
			kafka.throwUp(DasConfig.DEVICE_TYPE, msg);
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		String deviceId = channelCache.unbind(ctx.channel());
		if (deviceId != null) {
			DeviceConnectionMsg msg = new DeviceConnectionMsg();
			msg.setMsgCode("internal_connect");
			msg.setSourceDevice(DasConfig.DEVICE_TYPE, deviceId);
			msg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
			msg.setConnected(false);
			msg.setDasNodeId(dasConfig.getDasNodeId());
			kafka.throwUp(DasConfig.DEVICE_TYPE, msg);
		}
		super.channelInactive(ctx);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		LOG.error("error on link {}", ctx.channel(), cause);
	}
}
