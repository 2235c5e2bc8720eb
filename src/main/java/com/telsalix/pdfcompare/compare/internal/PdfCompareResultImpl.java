package com.telsalix.pdfcompare.compare.internal;

import com.telsalix.pdfcompare.compare.PdfCompareResult;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class PdfCompareResultImpl implements PdfCompareResult {

	private static final Logger log = Logger
			.getLogger(PdfCompareResultImpl.class);
	
	private String differences;
	private InputStream inputStream;
	private String fileAsText;

	/**
	 * Constructor for the PdfCompareResultImpl object.  Given the differences and a 
	 * file input stream that reference the text of the old pdf file, set the internal 
	 * state of the object and set the text of the file as null (loaded as requested)
	 * 
	 * @param differences String with text diffs 
	 * @param fileInputStream FileInputStream with input stream of old text file
	 */
	public PdfCompareResultImpl(String differences, InputStream fileInputStream) {
		this.differences = differences;
		this.inputStream = fileInputStream;
		this.fileAsText = null;
	}

	/**
	 * Returns the text differences for a comparison as a string
	 */
	@Override
	public String getTextDifferences() {
		
		return differences;
	}

	/**
	 * Returns the text for the old document as a string.  The extraction of the text 
	 * into the string is done once (on first request) and then cached for further 
	 * requests.
	 */
	@Override
	public String getFile1AsText() {

		// The first successful read is cached. This matters because the stream can be read only
		// once, and the controller serializes the result twice.
		if (fileAsText == null) {
			try {
				// UTF-8 matches the -enc UTF-8 option the converter passes to pdftotext.
				fileAsText = IOUtils.toString(inputStream, "UTF-8");
			} catch (IOException e) {
				log.error("unable to copy a file to a string", e);
				// The stream is closed below, so a later call fails again rather than reading
				// what is left of it.
				throw new IllegalStateException("unable to read the text of the old file", e);
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
		}
		return fileAsText;
	}

}
