/*
 * Keeps one process-wide map from an Integer timestamp to a map of named values, reached through a
 * lazily created singleton.
 */
package com.lanviza.utils;

import java.util.HashMap;
import java.util.Map;

public class MetadataCache {

	private final Map<Integer, Map<String, Object>> cache = new HashMap<Integer, Map<String, Object>>();

	private static MetadataCache instance = null;

	public static MetadataCache getInstance() {

		if (MetadataCache.instance == null) {

			// The outer check skips locking once an instance exists; the inner check stops two
			// threads that both saw null from each creating one.
			synchronized (MetadataCache.class) {

				if (MetadataCache.instance == null) {
					MetadataCache.instance = new MetadataCache();
				}

			}
		}

		return MetadataCache.instance;
	}

	/**
	 * Removes a cached item for the given timestamp
	 */
	public void remove(Integer timestamp) {
		this.cache.remove(timestamp);
	}

	public Map<String, Object> getEntry(Integer timestamp) {
		// Returns null when no entry exists for the timestamp.
		return this.cache.get(timestamp);
	}

}
