/*
 * Wraps a Guava cache of ConnStation records keyed by string, which ConnectStatusService reaches
 * through its composite keys.
 */
package com.valdanix.bb809.data.config;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.valdanix.bb809sub.data.dto.ConnStation;

import org.springframework.stereotype.Component;

@Component
public class ParamCache {
	
	/**
	 * The cache holds at most 500 entries. Beyond that Guava evicts entries, so a stored record
	 * can later read back as null.
	 */
	private Cache<String, ConnStation> cache = CacheBuilder.newBuilder()
					.maximumSize(500)
					.concurrencyLevel(4)
					.build();
	
	public ConnStation get(String key){
		
		return cache.getIfPresent(key);
	}
	
	public void put(String key, ConnStation params){
		
		cache.put(key, params);
	}
	
	public void remove(String key){
		
		cache.invalidate(key);
	}
	
	/**
	 * Does the same create-or-update as ConnectStatusService.putOrRefresh, but uses the given id
	 * directly as the key, with no type prefix.
	 */
	public void cacheConnectStatus(String platformId, int status){
		ConnStation result = get(platformId);
		if(result == null){
			result = new ConnStation();
			result.setPlatformId(platformId);
			result.setConnectStatus(status);
		}else{
			result.setConnectStatus(status);
		}
		put(platformId, result);
	}
	
}
