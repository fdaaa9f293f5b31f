/*
 * Holds a packet's id, its raw body bytes and a string-keyed parameter map. Subclasses fill the
 * map on unpack from the body, or read it on pack to produce the body.
 */
package com.valdanix.bb809.common.packet;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 所有数据包的基类: 消息ID, 消息体字节, 以及打包前/解包后的参数表
 */
public abstract class AbstractPacket implements BeePacket {
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private String packetId;

	private byte[] messageBody;

	/**
	 * Starts empty and mutable, so put() works before anything is set.
	 */
	private Map<String, Object> paramMap = new HashMap<>();

	@Override
	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public byte[] getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(byte[] messageBody) {
		this.messageBody = messageBody;
	}

	public Object get(String key) {
		return paramMap.get(key);
	}

	public void put(String key, Object value) {
		paramMap.put(key, value);
	}

	public Map<String, Object> getParamMap() {
		return paramMap;
	}

	/**
	 * Replaces the map by reference; later put() calls write into the caller's map.
	 */
	public void setParamMap(Map<String, Object> paramMap) {
		this.paramMap = paramMap;
	}
}
