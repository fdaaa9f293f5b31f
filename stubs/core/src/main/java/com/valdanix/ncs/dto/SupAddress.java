package com.valdanix.ncs.dto;

import java.io.Serializable;

/**
 * Stand-in for the maker's platform address of a lower platform's down-link server (stubs/core).
 */
public class SupAddress implements Serializable {
	private Long gnssCode;
	private String ip;
	private Integer port;

	public Long getGnssCode() {
		return gnssCode;
	}

	public void setGnssCode(Long gnssCode) {
		this.gnssCode = gnssCode;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	@Override
	public String toString() {
		return "SupAddress{gnssCode=" + gnssCode + ", ip=" + ip + ", port=" + port + "}";
	}
}
