package com.telsalix.pdfcompare.compare;

/**
 * Exception for errors that occur while
 * comparing pdf files.
 *
 */
public class PdfCompareException extends Exception {

	/**
	 * Constructors mirror those of Exception, so a message, a cause or both can be carried.
	 */
	public PdfCompareException() {
		super();
	}

	public PdfCompareException(String message) {
		super(message);
	}

	/**
	 * The engine uses this form to wrap IO, conversion and command-line failures, keeping the
	 * original exception as the cause.
	 */
	public PdfCompareException(Throwable cause) {
		super(cause);
	}

	public PdfCompareException(String message, Throwable cause) {
		super(message, cause);
	}

}
