package com.telsalix.pdfcompare.compare.internal;

import com.telsalix.pdfcompare.compare.PdfCompareEngine;
import com.telsalix.pdfcompare.compare.PdfCompareException;
import com.telsalix.pdfcompare.compare.PdfCompareResult;
import com.telsalix.pdfcompare.operations.Comparer;
import com.telsalix.pdfcompare.operations.ConvertException;
import com.telsalix.pdfcompare.operations.TextConverter;
import com.telsalix.pdfcompare.server.Configuration;
import com.telsalix.pdfcompare.utility.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.codehaus.plexus.util.cli.CommandLineException;

public class PdfCompareEngineImpl implements PdfCompareEngine {
	
	private static final Logger log = Logger
			.getLogger(PdfCompareEngineImpl.class);

	private static final String TEMP_FILE_PREFIX = "pdfcompare";
	private static final String PDF_SUFFIX = ".pdf";
	private static final String TEXT_SUFFIX = ".txt";

	private File tmpDir;
	private TextConverter converter;
	private Comparer comparer;
	
	/**
	 * Constructor for the PdfCompareEngineImpl instance.  This takes the class paths/names 
	 * as String objects and instantiates them through their String constructors: the 
	 * converter with the location of the pdftotext executable and the comparer with the 
	 * location of the diff executable (both set in the configuration).
	 * 
	 * @param configuration  The local configuration object
	 * @param comparerClass  The class path/name of the comparer class to use
	 * @param converterClass  The class path/name of the converter class to use
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws ClassNotFoundException
	 * @throws IllegalArgumentException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public PdfCompareEngineImpl(Configuration configuration, String comparerClass,
			String converterClass) throws SecurityException, NoSuchMethodException,
			ClassNotFoundException, IllegalArgumentException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException {

		// Both classes are loaded by name and need a public constructor taking a single String.
		// Otherwise getConstructor throws NoSuchMethodException, which is passed up to the caller.
		Class<?> converterCls = Class.forName(converterClass);
		Constructor<?> cons = converterCls.getConstructor(String.class);
		// Falls back to /usr/bin/pdftotext when the configuration has no value for this key.
		String pdfToTextLocation = configuration.get(
				"com.telsalix.pdfcompare.pathToPdfToText", "/usr/bin/pdftotext");
		TextConverter converter = (TextConverter) cons
				.newInstance(pdfToTextLocation);

		Class<?> comparerCls = Class.forName(comparerClass);
		Constructor<?> ccons = comparerCls.getConstructor(String.class);
		// Falls back to /usr/bin/diff when the configuration has no value for this key.
		String diffLocation = configuration.get(
				"com.telsalix.pdfcompare.pathToDiff", "/usr/bin/diff");
		Comparer comparer = (Comparer) ccons.newInstance(diffLocation);

		init(converter, comparer);
	}

	/**
	 * Constructor for the PdfCompareEngineImpl instance.  This takes a text converter
	 * and a comparer and sets the initial state of the object.
	 * 
	 * @param converter  The converter to turn the pdfs into text
	 * @param comparer  The comparer to compare the two text items
	 */
	public PdfCompareEngineImpl(TextConverter converter, Comparer comparer) {

		init(converter, comparer);
	}
	
	/**
	 * Sets the internal state of the PdfCompareEngineImpl instance, including the 
	 * text converter, text comparer and the temp directory used by the logic.
	 * 
	 * @param converter  The converter to turn the pdfs into text
	 * @param comparer  The comparer to compare the two text items
	 */
	private void init(TextConverter converter, Comparer comparer) {

		this.comparer = comparer;
		this.converter = converter;
		// Temp files go under the JVM's java.io.tmpdir. mkdirs makes sure the directory exists
		// before File.createTempFile writes into it.
		tmpDir = new File(System.getProperty("java.io.tmpdir"));
		tmpDir.mkdirs();
	}

	/**
	 * Given two pdf file input streams, compare the two streams and return the result 
	 * or throw PdfCompareException on failure.  Note that the intermediate files 
	 * are deleted before this method returns.
	 * 
	 * @param oldInputStream  The input stream for the old pdf
	 * @param newInputStream  The input stream for the new pdf
	 * @return PdfCompareResult  Object with the results of the comparison
	 * @throws PdfCompareException throw when the comparison cannot be done
	 */
	@Override
	public PdfCompareResult compare(InputStream oldInputStream,
			InputStream newInputStream) throws PdfCompareException {
		
		// Each stream is copied to its own pdf temp file, because the converter works on files on
		// disk rather than on streams.
		File pdfFile1 = FileUtils.createTempFileFromInputStream(
				oldInputStream, TEMP_FILE_PREFIX,
				PDF_SUFFIX, tmpDir);
		File pdfFile2 = null;
		File textFile1 = null;
		File textFile2 = null;
		
		// Order matters: both conversions must finish before the diff runs over the text files. A
		// failed conversion throws before the comparer is called.
		try {
			pdfFile2 = FileUtils.createTempFileFromInputStream(
					newInputStream, TEMP_FILE_PREFIX,
					PDF_SUFFIX, tmpDir);
			textFile1 = File.createTempFile(TEMP_FILE_PREFIX, TEXT_SUFFIX, tmpDir);
			textFile2 = File.createTempFile(TEMP_FILE_PREFIX, TEXT_SUFFIX, tmpDir);
			converter.convert(pdfFile1, textFile1);
			converter.convert(pdfFile2, textFile2);
			String diffs = comparer.textDifferences(textFile1, textFile2);


			// The result gets an open stream on the old text file, not its contents. Its text is
			// read only when getFile1AsText is first called. The file is deleted below, but its
			// text stays readable through this stream until the result closes it.
			return new PdfCompareResultImpl(diffs, new FileInputStream(textFile1));
			
		} catch (IOException e) {
			throw new PdfCompareException(e);
		} catch (ConvertException e) {
			throw new PdfCompareException(e);
		} catch (CommandLineException e) {
			throw new PdfCompareException(e);
		} finally {
			for (File file : new File[] { pdfFile1, pdfFile2, textFile1, textFile2 }) {
				if (file != null) {
					file.delete();
				}
			}
		}
	}
	
	
	
}
