package com.valdanix.das;

import io.netty.channel.Channel;

/**
 * Stand-in for the maker's platform Netty helper (stubs/core).
 */
public class NettyUtil {

	/**
	 * Closes the channel; with {@code sync} the call waits until it is closed.
	 */
	public static void closeChannel(Channel channel, boolean sync) {
		if (sync) {
			channel.close().syncUninterruptibly();
		} else {
			channel.close();
		}
	}
}
