package com.valdanix.common.protocol;

/**
 * Stand-in for the maker's platform business data types (stubs/core): the tags a message may
 * carry.
 */
public enum BusinessDataEnum {
	ACCESS_ACCOUNT,
	RX_VALID,
	RX_DISCONN,
	TX_0X1003,
	VEHICLE_GPS
}
