/*
 * Holds two endpoint URLs injected from the url.findDeviceIdList and url.findVehicleHistoryData
 * properties and exposes them through getters.
 */
package com.valdanix.bb809.data.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class Bb809Config {

	/**
	 * JcssDeviceService reads this URL each time it loads the device list, both at startup and on
	 * every scheduled refresh.
	 */
	@Value("${url.findDeviceIdList}")
	private String findDeviceIdListUrl;

	@Value("${url.findVehicleHistoryData}")
	private String findVehicleHistoryDataUrl;

	public String getFindDeviceIdListUrl() {
		return findDeviceIdListUrl;
	}

	public String getFindVehicleHistoryDataUrl() {
		return findVehicleHistoryDataUrl;
	}

}
