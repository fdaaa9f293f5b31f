/*
 * Holds a numeric id paired with a downstream IP address and port, each set and read through plain
 * accessors.
 */
package com.valdanix.bb809.common.dto;

import java.io.Serializable;

/**
 * Serializable so instances can go through Java serialization; all three fields are boxed and
 * start out null.
 */
public class SubAddress  implements Serializable {
	 
	private Long msgGnsscenterid;
	 
	private Integer downPort;
	 
	private String downIp;

	public Long getMsgGnsscenterid() {
		return msgGnsscenterid;
	}

	public void setMsgGnsscenterid(Long msgGnsscenterid) {
		this.msgGnsscenterid = msgGnsscenterid;
	}

	public Integer getDownPort() {
		return downPort;
	}

	public void setDownPort(Integer downPort) {
		this.downPort = downPort;
	}

	public String getDownIp() {
		return downIp;
	}

	public void setDownIp(String downIp) {
		this.downIp = downIp;
	}

	
	
}
