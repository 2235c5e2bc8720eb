package com.telsalix.pdfcompare.server;

/**
 * Read-only access to string settings by key; the two-argument get falls back to a default when
 * the key is absent.
 */
public interface Configuration {
	
	/**
	 * Gets a property value from the apps properties file.
	 * 
	 * @param key
	 *            - the properties key to look up
	 * @return the property value
	 */
	String get(String key);

	/**
	 * Behaves like the get(String) method but returns the default value if the key is not in the config file
	 * @param key the key to lookup
	 * @param defaultVal the defaultVal to return if no key found
	 * @return the value found in the properties file or defaultVal if not found
	 */
	String get(String key, String defaultVal);
}
