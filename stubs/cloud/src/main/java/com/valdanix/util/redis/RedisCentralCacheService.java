package com.valdanix.util.redis;

import com.alibaba.fastjson.JSON;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the maker's central cache (stubs/cloud) over spring-data-redis: one Redis hash per
 * key, values as JSON text.
 */
@Service
public class RedisCentralCacheService implements ICentralCacheService {
	@Autowired
	private StringRedisTemplate redis;

	@Override
	public void putMapValue(String key, String field, Object value) {
		redis.opsForHash().put(key, field, JSON.toJSONString(value));
	}

	@Override
	public <T> T getMapField(String key, String field, Class<T> clazz) {
		Object json = redis.opsForHash().get(key, field);
		return json == null ? null : JSON.parseObject(json.toString(), clazz);
	}
}
