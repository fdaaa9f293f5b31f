package com.valdanix.das;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the maker's DAS framework settings (stubs/das).
 */
@Component
public class DasConfig {
	/** The device type of the links this DAS serves: it throws up to kdms_BB809 and reads kdms_down_BB809. */
	public static final String DEVICE_TYPE = "BB809";

	@Value("${das.nodeId}")
	private String dasNodeId;

	public String getDasNodeId() {
		return dasNodeId;
	}
}
