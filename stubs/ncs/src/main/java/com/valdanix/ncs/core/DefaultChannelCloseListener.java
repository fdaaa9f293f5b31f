package com.valdanix.ncs.core;

import com.valdanix.das.bean.ChannelCache;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.pojo.DeviceGuid;
import com.valdanix.ncs.bean.AbsMsgSender;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the maker's NCS close listener (stubs/ncs): when a link bound to a device closes,
 * unbinds it and throws up a DeviceConnectionMsg connected=false; a link never bound throws nothing.
 */
@Component
@Scope("prototype")
public class DefaultChannelCloseListener implements ChannelFutureListener {
	/** The code AbsMsgResolver gives connection messages. */
	static final String INTERNAL_CONNECT = "internal_connect";

	@Autowired
	private AbsMsgSender msgSender;
	@Autowired
	private ChannelCache channelCache;

	@Override
	public void operationComplete(ChannelFuture future) throws Exception {
		String deviceId = channelCache.unbind(future.channel());
		if (deviceId != null) {
			msgSender.throwToInboundProcessor(null, newConnectionMsg(NcsKafka.DEVICE_TYPE, deviceId, false));
		}
	}

	static DeviceConnectionMsg newConnectionMsg(String deviceType, String deviceId, boolean connected) {
		DeviceConnectionMsg msg = new DeviceConnectionMsg();
		msg.setMsgCode(INTERNAL_CONNECT);
		msg.setSourceDevice(deviceType, deviceId);
		msg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
		msg.setConnected(connected);
		return msg;
	}
}
