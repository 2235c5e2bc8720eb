package com.telsalix.pdfcompare.operations;

/**
 * Thrown when a pdf file cannot be converted to text.
 */
public class ConvertException extends Exception {

	public ConvertException(String message) {
		super(message);
	}

	public ConvertException(Throwable cause) {
		super(cause);
	}
}
