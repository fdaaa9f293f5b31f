package com.valdanix.das.bean;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the maker's platform channel registry (stubs/core): which channel a device id is
 * bound to. A bound channel also carries the id in its {@code clientId} attribute.
 */
@Component
public class ChannelCache {
	public static final AttributeKey<String> CLIENT_ID = AttributeKey.valueOf("clientId");

	private final Map<String, Channel> channels = new ConcurrentHashMap<>();

	public Channel get(String deviceId) {
		return deviceId == null ? null : channels.get(deviceId);
	}

	public void bind(String deviceId, Channel channel) {
		channel.attr(CLIENT_ID).set(deviceId);
		channels.put(deviceId, channel);
	}

	/**
	 * Forgets the device bound to this channel.
	 * @return its id, or null when the channel was never bound or the device is bound to another
	 *         channel by now
	 */
	public String unbind(Channel channel) {
		String deviceId = channel.attr(CLIENT_ID).get();
		return deviceId != null && channels.remove(deviceId, channel) ? deviceId : null;
	}
}
