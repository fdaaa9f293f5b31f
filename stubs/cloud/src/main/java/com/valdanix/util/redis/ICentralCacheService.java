package com.valdanix.util.redis;

/**
 * Stand-in for the maker's central cache (stubs/cloud): hashes in Redis whose values are kept as
 * JSON.
 */
public interface ICentralCacheService {

	/** Stores the value as JSON under the field of the hash at key. */
	void putMapValue(String key, String field, Object value);

	/** The field's value read back as the class, or null when the field is absent. */
	<T> T getMapField(String key, String field, Class<T> clazz);
}
