package com.valdanix.ncs.msg;

import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.pojo.DeviceGuid;

/**
 * Stand-in for the maker's platform command message (stubs/core): an internal command from a
 * device link to the cloud.
 */
public class CmdMsg extends DeviceMsg {

	public static CmdMsg newMsgToCloud(String msgCode, String sourceDeviceType, String sourceDeviceId) {
		CmdMsg msg = new CmdMsg();
		msg.setMsgCode(msgCode);
		msg.setSourceDevice(sourceDeviceType, sourceDeviceId);
		msg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
		return msg;
	}
}
