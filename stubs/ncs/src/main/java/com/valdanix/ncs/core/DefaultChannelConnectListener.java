package com.valdanix.ncs.core;

import com.valdanix.das.bean.ChannelCache;
import com.valdanix.ncs.bean.AbsMsgSender;
import com.valdanix.ncs.dto.SupAddress;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Stand-in for the maker's NCS connect listener (stubs/ncs): when the link to a lower platform is
 * open, binds it to the address's gnssCode and throws up a DeviceConnectionMsg connected=true.
 */
public abstract class DefaultChannelConnectListener implements ChannelFutureListener {
	@Autowired
	protected AbsMsgSender msgSender;
	@Autowired
	private ChannelCache channelCache;

	protected SupAddress address;

	public void setAddress(SupAddress address) {
		this.address = address;
	}

	protected abstract String getDeviceType();

	protected abstract void onConnectSuccess(Channel channel, SupAddress address);

	@Override
	public void operationComplete(ChannelFuture future) throws Exception {
		if (!future.isSuccess()) {
			return;
		}
		String deviceId = String.valueOf(address.getGnssCode());
		channelCache.bind(deviceId, future.channel());
		onConnectSuccess(future.channel(), address);
		msgSender.throwToInboundProcessor(null, DefaultChannelCloseListener.newConnectionMsg(getDeviceType(), deviceId, true));
	}
}
