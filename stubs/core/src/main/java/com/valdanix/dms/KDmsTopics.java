package com.valdanix.dms;

/**
 * Stand-in for the maker's platform topic names (stubs/core).
 */
public class KDmsTopics {
	public static final String PREFIX = "kdms_";

	/** The topic a link of this device type throws its messages up to. */
	public static String getTopicByDeviceType(String deviceType) {
		return PREFIX + deviceType;
	}
}
