package com.valdanix.das.msg;

import java.util.Map;

/**
 * Stand-in for the maker's platform message interface (stubs/core); written from its callers here.
 */
public interface IMsg {

	String getMsgCode();

	String getSourceDeviceType();

	String getSourceDeviceId();

	String getTargetDeviceType();

	String getTargetDeviceId();

	String getTag();

	Map<String, Object> getParams();

	Object get(String key);
}
