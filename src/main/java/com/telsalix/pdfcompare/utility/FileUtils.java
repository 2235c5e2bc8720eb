package com.telsalix.pdfcompare.utility;

import com.telsalix.pdfcompare.compare.PdfCompareException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class FileUtils {
	private static final Logger log = Logger.getLogger(FileUtils.class);

	/**
	 * Creates a temp File that is a persisted copy of the inputstream.
	 * 
	 * @param inputStream
	 *            the stream whose contents will be copied to the tmp file. This
	 *            method will not close the stream. That should be done by the
	 *            client as it was opened by the client.
	 * @param tempFilePrefix
	 *            the prefix for the tmp file being created
	 * @param suffix
	 *            the file suffix
	 * @param tmpDir
	 *            the directory to create the tmp file in.
	 * @return The file reference of the newly created tmp file, which the caller deletes.
	 * @throws PdfCompareException
	 */
	public static File createTempFileFromInputStream(InputStream inputStream, String tempFilePrefix, String suffix,
			File tmpDir) throws PdfCompareException {
		FileOutputStream fos = null;
		File file = null;
		try {

			// The prefix holds the thread id and the millisecond clock, e.g. prefix "report" on
			// thread 12 gives "report-12-" plus the millis. createTempFile still adds its own
			// unique part.
			String fileName = String.format("%s-%d-%d", tempFilePrefix, Thread.currentThread().getId(),
					System.currentTimeMillis());
			file = File.createTempFile(fileName, suffix, tmpDir);
			fos = new FileOutputStream(file);
			IOUtils.copy(inputStream, fos);
			// The caller deletes the file when it is done with it.

		} catch (IOException e) {
			// Any I/O failure, from createTempFile or from the copy, reaches the caller as
			// PdfCompareException, and a partly written file is deleted.
			if (file != null) {
				file.delete();
			}
			throw new PdfCompareException(e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}

				// Again inputStream may not be closed as it is opened and
				// closed by the client
			} catch (IOException e) {
				// Ignored intentionally
			}
		}

		return file;
	}
}
