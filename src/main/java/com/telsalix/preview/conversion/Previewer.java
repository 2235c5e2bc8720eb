/*
 * Contract for writing a PDF of the document read from an input stream to an output stream, plus
 * beanDestroy to release converter resources.
 */
package com.telsalix.preview.conversion;

import java.io.InputStream;
import java.io.OutputStream;

public interface Previewer {
	void convertDocxToPDF(InputStream inputStream, OutputStream outputStream) throws ConversionException;
	void convertPptxToPDF(InputStream inputStream, OutputStream outputStream) throws ConversionException;
	void beanDestroy();
	void convertToPDF(String inputType, String outputType, InputStream inputStream, OutputStream outputStream)
			throws ConversionException;
}
