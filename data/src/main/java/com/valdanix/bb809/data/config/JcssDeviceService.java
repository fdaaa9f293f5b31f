/*
 * Loads the device list from the configured REST endpoint and stores each entry in one
 * central-cache hash under the BB809:data:jcss: key. Each entry is indexed twice: once by its car
 * code, hex-encoded from UTF-8 bytes, and once by its device code as given. Loading runs once when
 * the bean starts and again from the scheduled refresh task. The lookup methods read the stored
 * map back from the same hash.
 */
package com.valdanix.bb809.data.config;

import com.alibaba.fastjson.JSONObject;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.device.util.rest.RestTemplateUtils;
import com.valdanix.util.redis.ICentralCacheService;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JcssDeviceService {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(JcssDeviceService.class);
	public static final String ccsKey = "BB809:data:jcss:";

	@Autowired
	private Bb809Config bb809Config;
	@Autowired
	private ICentralCacheService ccs;

	@PostConstruct
	public void init() {
		// A failed load at startup is only logged, so startup continues and lookups see whatever
		// the hash already holds.
		try {
			refreshCache();
		} catch (Exception e) {
			LOGGER.error(e.toString(), e);
		}
	}

	public void refreshCache() {
		List<Map<String, Object>> cache = load();
		// A response without a data field leaves the hash as it is. This method only adds or
		// overwrites fields and removes none, so devices that drop out of the list keep their old
		// entries.
		if (cache == null) {
			return;
		}
		cacheByCarCode(cache);
		cacheByDeviceId(cache);
	}

	private List<Map<String, Object>> load() {
		JSONObject jsonObject = RestTemplateUtils.get(bb809Config
				.getFindDeviceIdListUrl());
		return (List<Map<String, Object>>) jsonObject.get("data");
	}

	private void cacheByCarCode(List<Map<String, Object>> allDeviceList) {
		for (Map<String, Object> map : allDeviceList) {
			String carCode = (String) map.get("carCode");
			if (carCode == null) {
				continue;
			}
			// getByCarCode must apply the same UTF-8 hex encoding, or lookups miss the stored
			// entry.
			ccs.putMapValue(ccsKey, ByteUtil.bytesToHexString(carCode
					.getBytes(Charset.forName("utf-8"))), map);
		}
	}

	private void cacheByDeviceId(List<Map<String, Object>> mapList) {
		for (Map<String, Object> map : mapList) {
			String deviceId = (String) map.get("deviceCode");
			if (deviceId == null) {
				continue;
			}
			// Device codes are stored unencoded, so getByDeviceId must be given the raw code.
			ccs.putMapValue(ccsKey, deviceId, map);
		}
	}

	/**
	 * A null car code throws NullPointerException at getBytes, before the cache is queried.
	 */
	public Map<String, Object> getByCarCode(String carCode) {
		return (Map<String, Object>) ccs.getMapField(ccsKey,
				ByteUtil.bytesToHexString(carCode.getBytes(Charset
						.forName("utf-8"))), Map.class);
	}

	public Map<String, Object> getByDeviceId(String deviceId) {
		return (Map<String, Object>) ccs.getMapField(ccsKey, deviceId,
				Map.class);
	}
}
