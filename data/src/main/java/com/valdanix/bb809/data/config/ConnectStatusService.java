/*
 * Keeps per-connection ConnStation records in the shared ParamCache, each under a composite key
 * built from a type and a key joined with a colon. Callers pass a type, such as the RX and TX
 * constants, plus an identifier, and every read and write rebuilds the same composite key, so the
 * same identifier can hold separate records per type. The updating methods read the current
 * record, create or modify it, then put it back. Because the cache holds object references, a
 * record returned by get is the cached object itself, so changing it changes the cache.
 */
package com.valdanix.bb809.data.config;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.valdanix.bb809sub.data.dto.ConnStation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConnectStatusService {
	public static Logger LOG = LoggerFactory.getLogger(ConnectStatusService.class);
	
	public static final String SEPARATOR = ":";
	
	public static final String RX = "rx";
	public static final String TX = "tx";
	
	@Autowired
	private ParamCache paramCache;
	
	public void put(String type, String key, ConnStation params){

		String generatedKey = generateKey(type, key);
		paramCache.put(generatedKey, params);
	}
	
	public ConnStation get(String type, String key){
		
		String generatedKey = generateKey(type, key);
		return paramCache.get(generatedKey);
	}
	
	public void remove(String type, String key){
		
		String generatedKey = generateKey(type, key);
		paramCache.remove(generatedKey);
	}
	
	/**
	 * 缓存并刷新状态
	 * @param type
	 * @param key
	 * @param status
	 */
	public void putOrRefresh(String type, String key, int status) {
		
		// A new record takes the composite key as its platform id. An existing record keeps its
		// other fields and only its status changes. The put that follows stores a new record, or
		// writes the same object back for an existing one.
		ConnStation result = get(type, key);
		if(result == null){
			result = new ConnStation();
			String generatedKey = generateKey(type, key);
			result.setPlatformId(generatedKey);
			result.setConnectStatus(status);
			
			LOG.info("ConnectStatusService.putOrRefresh, result is null, add:{}", result);
		}else{
			LOG.info("ConnectStatusService.putOrRefresh,contain, before:{}", result);
			result.setConnectStatus(status);
			LOG.info("ConnectStatusService.putOrRefresh,contain, after:{}", result);
		}
		
		put(type, key, result);
	}
	
	/**
	 * 不存在就新建
	 * @param type
	 * @param key
	 */
	public void createOrNothing(String type, String key) {
		
		// An existing record is left unchanged but is still put back under its key. A missing
		// record is created with connect status 0.
		ConnStation result = get(type, key);
		if(result == null){
			result = new ConnStation();
			String generatedKey = generateKey(type, key);
			result.setPlatformId(generatedKey);
			result.setConnectStatus(0);
			
			LOG.info("ConnectStatusService.putOrRefresh, result is null, add:{}", result);
		}
		put(type, key, result);
	}
	
	/**
	 * 刷新次数
	 * @param type
	 * @param key
	 * @param times
	 */
	public void refreshReconnTimes(String type, String key, int times){
		
		ConnStation result = get(type, key);
		// Unlike the other updates, this one creates no record when none exists: it only logs an
		// error and returns.
		if(result == null){
			LOG.error("ConnectStatusService.refreshReconnTimes, cannot find connStation by type = {}, key = {}", type, key);
			return;
		}
		LOG.info("ConnectStatusService.refreshReconnTimes,contain, before:{}", result);
		result.setReconnTimes(times);
		LOG.info("ConnectStatusService.refreshReconnTimes,contain, after:{}", result);
		
		put(type, key, result);
	}
	
	/**
	 * Joins the non-null parts with the separator, so ("rx", "1001") gives "rx:1001". A null part
	 * is dropped, so (null, "1001") gives just "1001". A null array or a call with no arguments
	 * throws before any joining happens.
	 */
	public static String generateKey(String... params){
		
		Preconditions.checkNotNull(params);
		Preconditions.checkState(params.length > 0, "params is empty");
		return Joiner.on(SEPARATOR).skipNulls().join(params);
	}
	
	public ParamCache getParamCache() {
		return paramCache;
	}

}
