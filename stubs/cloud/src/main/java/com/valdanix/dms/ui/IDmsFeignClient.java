package com.valdanix.dms.ui;

import com.valdanix.das.msg.DeviceMsg;

/**
 * Stand-in for the maker's DMS routing service client (stubs/cloud): hands a message on to the
 * links of its target device type.
 */
public interface IDmsFeignClient {

	void sendMsg(DeviceMsg msg);
}
