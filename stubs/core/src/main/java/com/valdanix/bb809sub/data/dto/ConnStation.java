/*
 * Plain serializable holder of a platform id, connection status and reconnect count.
 */
package com.valdanix.bb809sub.data.dto;

import java.io.Serializable;

/**
 * Stand-in for the maker's platform link state of a lower platform (stubs/core).
 */
public class ConnStation implements Serializable {
	private String platformId;
	private int connectStatus;
	private int reconnTimes;

	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public int getConnectStatus() {
		return connectStatus;
	}

	public void setConnectStatus(int connectStatus) {
		this.connectStatus = connectStatus;
	}

	public int getReconnTimes() {
		return reconnTimes;
	}

	public void setReconnTimes(int reconnTimes) {
		this.reconnTimes = reconnTimes;
	}

	@Override
	public String toString() {
		return "ConnStation{platformId=" + platformId + ", connectStatus=" + connectStatus + ", reconnTimes="
				+ reconnTimes + "}";
	}
}
