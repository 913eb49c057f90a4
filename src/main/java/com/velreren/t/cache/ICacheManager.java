package com.velreren.t.cache;

public interface ICacheManager<T> {
	/**
	 * Returns the stored value, or null when there is none.
	 */
	T getCache(String key);

	/**
	 * Stores the value, replacing any earlier one for the key.
	 */
	void putCache(String key, T value);
}
