package com.telsalix.preview.configuration;

/**
 * Read-only access to string settings by key; the two-argument get falls back to a default when
 * the key is absent.
 */
public interface Configuration {
	
	/**
	 * Gets a property value from the apps properties file.
	 * 
	 * @param key - the properties key to look up
	 * @return the property value
	 */
	String get(String key);
	
	/**
	 * Behaves like the get(String) method but returns the defaultValue when the key cannot be found. 
	 * @param key the property key value to lookup
	 * @param defaultValue the value to return if the key cannot be found
	 * @return the property value or defaultValue if the key cannot be found
	 */
	String get(String key, String defaultValue);
}
