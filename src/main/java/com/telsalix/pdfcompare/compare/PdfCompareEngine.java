package com.telsalix.pdfcompare.compare;

import java.io.InputStream;

/**
 * Interface to compare two pdf files and
 * return the differences.
 * Note that we only compare the text and
 * disregard the layout and fonts of the pdf.
 *
 */
public interface PdfCompareEngine {

	/**
	 * given two input streams of pdf files,
	 * compare them as text (disregarding layout and fonts)
	 *
	 * @param oldInputStream an inputstream for the old pdf
	 * @param newInputStream an inputstream for the new pdf
	 * @return PdfCompareResult with the difference
	 * @throws PdfCompareException when the comparison cannot be done
	 */
	public PdfCompareResult compare(InputStream oldInputStream, InputStream newInputStream) throws PdfCompareException;

}
