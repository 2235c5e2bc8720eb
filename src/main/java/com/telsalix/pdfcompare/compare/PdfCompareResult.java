package com.telsalix.pdfcompare.compare;

/**
 * Result of comparing two pdf files.
 * Note that the diff differences are for 
 * the text of the pdf after the conversion.
 * 
 *
 */
public interface PdfCompareResult {
	
	/**
	 * get the list of differences between
	 * two files, in normal (non-terminal consumable) diff
	 * format.
	 * @return String with list of differences
	 */
	public String getTextDifferences();
	
	/**
	 * get the text for the first file
	 * @return String with text for first file
	 */
	public String getFile1AsText();

	
}
