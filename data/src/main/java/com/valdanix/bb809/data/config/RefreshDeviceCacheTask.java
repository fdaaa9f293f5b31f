/*
 * Reloads the device lookup cache through JcssDeviceService.refreshCache at minutes 0 and 30 of
 * every hour.
 */
package com.valdanix.bb809.data.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class RefreshDeviceCacheTask {
	private static final Logger LOGGER = LoggerFactory.getLogger(RefreshDeviceCacheTask.class);
	@Autowired
	private JcssDeviceService service;
	
	@Scheduled(cron = "0 0/30 * * * ?" )
	public void execute() {
		LOGGER.info("execute");
		// Any failure, such as an unreachable list URL, is logged and swallowed, so later
		// scheduled runs still happen.
		try {
			service.refreshCache();
		} catch (Exception e) {
			LOGGER.error(e.toString(), e);
		}
	}

}
