package com.telsalix.preview.conversion;

/**
 * Thrown when a document cannot be converted.
 */
public class ConversionException extends Exception {

	public ConversionException(Throwable cause) {
		super(cause);
	}
}
