package com.telsalix.pdfcompare.operations;

import java.io.File;

/**
 * Converts an input pdf file to text
 * 
 * 
 */
public interface TextConverter {

	/**
	 * Convert pdf file to the given text file.
	 * @param pdfInputFile the pdf input file
	 * @param textOutputFile The output text file
	 * @throws ConvertException when the file cannot be converted
	 * 
	 */ 
	public void convert(File pdfInputFile, File textOutputFile)
			throws ConvertException;
}
