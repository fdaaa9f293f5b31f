/*
 * Adds link state, node id and terminal IP to DeviceMsg; toString appends them.
 */
package com.valdanix.das.msg;

/**
 * Stand-in for the maker's platform connection message (stubs/core): a device link went up or down.
 */
public class DeviceConnectionMsg extends DeviceMsg {
	private boolean connected;
	private String dasNodeId;
	private String terminalIp;

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getDasNodeId() {
		return dasNodeId;
	}

	public void setDasNodeId(String dasNodeId) {
		this.dasNodeId = dasNodeId;
	}

	public String getTerminalIp() {
		return terminalIp;
	}

	public void setTerminalIp(String terminalIp) {
		this.terminalIp = terminalIp;
	}

	@Override
	public String toString() {
		return super.toString() + "{connected=" + connected + ", dasNodeId=" + dasNodeId + ", terminalIp="
				+ terminalIp + "}";
	}
}
