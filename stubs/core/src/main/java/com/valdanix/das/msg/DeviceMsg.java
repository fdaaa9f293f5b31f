/*
 * Carries a message code, source and target device, tag and a parameter map that get and put read
 * and write. newMsgFromCloud makes the cloud, as named by DeviceGuid, the source, and
 * newMsgToCloud makes it the target. The other end is left for the caller to set. params starts as
 * an empty HashMap.
 */
package com.valdanix.das.msg;

import com.valdanix.das.pojo.DeviceGuid;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's platform device message (stubs/core): a code, a source and a target
 * device, an optional business tag and a parameter map. Its JSON form carries these fields.
 */
public class DeviceMsg implements IMsg {
	private String msgCode;
	private String sourceDeviceType;
	private String sourceDeviceId;
	private String targetDeviceType;
	private String targetDeviceId;
	private String tag;
	private Map<String, Object> params = new HashMap<>();

	/** A message sent by the cloud; its target is set by the caller. */
	public static DeviceMsg newMsgFromCloud() {
		DeviceMsg msg = new DeviceMsg();
		msg.setSourceDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
		return msg;
	}

	public static DeviceMsg newMsgFromCloud(String msgCode, String targetDeviceType, String targetDeviceId) {
		DeviceMsg msg = newMsgFromCloud();
		msg.setMsgCode(msgCode);
		msg.setTargetDevice(targetDeviceType, targetDeviceId);
		return msg;
	}

	/** A message for the cloud; its source is set by the caller. */
	public static DeviceMsg newMsgToCloud(String msgCode) {
		DeviceMsg msg = new DeviceMsg();
		msg.setMsgCode(msgCode);
		msg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
		return msg;
	}

	public void setSourceDevice(String type, String id) {
		this.sourceDeviceType = type;
		this.sourceDeviceId = id;
	}

	public void setTargetDevice(String type, String id) {
		this.targetDeviceType = type;
		this.targetDeviceId = id;
	}

	@Override
	public Object get(String key) {
		return params.get(key);
	}

	public void put(String key, Object value) {
		params.put(key, value);
	}

	@Override
	public String getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}

	@Override
	public String getSourceDeviceType() {
		return sourceDeviceType;
	}

	public void setSourceDeviceType(String sourceDeviceType) {
		this.sourceDeviceType = sourceDeviceType;
	}

	@Override
	public String getSourceDeviceId() {
		return sourceDeviceId;
	}

	public void setSourceDeviceId(String sourceDeviceId) {
		this.sourceDeviceId = sourceDeviceId;
	}

	@Override
	public String getTargetDeviceType() {
		return targetDeviceType;
	}

	public void setTargetDeviceType(String targetDeviceType) {
		this.targetDeviceType = targetDeviceType;
	}

	@Override
	public String getTargetDeviceId() {
		return targetDeviceId;
	}

	public void setTargetDeviceId(String targetDeviceId) {
		this.targetDeviceId = targetDeviceId;
	}

	@Override
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{msgCode=" + msgCode + ", source=" + sourceDeviceType + "/"
				+ sourceDeviceId + ", target=" + targetDeviceType + "/" + targetDeviceId + ", tag=" + tag
				+ ", params=" + params + "}";
	}
}
