package com.telsalix.pdfcompare.server.internal;

import com.telsalix.pdfcompare.server.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ConfigurationImpl implements Configuration {
	private static final Logger log = Logger.getLogger(ConfigurationImpl.class);

	private Properties configuration;

	/**
	 * Constructs an instance of Configuration with a given properties file of
	 * type java.util.Properties
	 * 
	 * @param configurationStream
	 */
	public ConfigurationImpl(InputStream configurationStream) {
		configuration = new Properties();
		// A null stream leaves the properties empty, so get returns null for every key and
		// get(key, default) returns the default.
		if (configurationStream == null) {
			return;
		}

		// A load failure is only logged, not thrown, so construction always succeeds.
		try {
			configuration.load(configurationStream);
		} catch (IOException e) {
			log.error("Configuration could not load properties.", e);
		} finally {
			// The stream is closed here, so callers hand ownership of it to this constructor.
			if (configurationStream != null) {
				try {
					configurationStream.close();
				} catch (IOException e) {
					/* Ignore this one - can't do anything about it */}
			}
		}
	}

	@Override
	public String get(String key) {
		return configuration.getProperty(key);
	}

	@Override
	public String get(String key, String defaultValue) {
		String val = get(key);
		return (val == null) ? defaultValue : val;
	}
}
