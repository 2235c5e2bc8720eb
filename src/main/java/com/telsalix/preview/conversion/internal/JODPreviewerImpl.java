/*
 * Converts office documents to PDF through a JODConverter office manager that is configured and
 * started once, at construction, from configuration keys or explicit arguments. Each conversion
 * copies the input stream to a temp file whose extension names the input type, has the shared
 * converter write an output temp file whose extension names the target type, copies that back to
 * the caller's stream and deletes both files. beanDestroy stops the manager.
 */
package com.telsalix.preview.conversion.internal;

import com.telsalix.preview.configuration.Configuration;
import com.telsalix.preview.conversion.ConversionException;
import com.telsalix.preview.conversion.Previewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.artofsolving.jodconverter.OfficeDocumentConverter;
import org.artofsolving.jodconverter.office.DefaultOfficeManagerConfiguration;
import org.artofsolving.jodconverter.office.OfficeManager;

/**
 * Previewer that manages conversion of various document types by driving JODConverter.
 */
public class JODPreviewerImpl implements Previewer {
	private static Logger log = Logger.getLogger(JODPreviewerImpl.class);
	private OfficeManager officeManager;
	private OfficeDocumentConverter internalConverter;
	/**
	 * A jodPreviewTmp folder under java.io.tmpdir holding the per-conversion temp files.
	 */
	private File tmpDir;

	/**
	 * Basic constructor wrapper
	 * 
	 * @param configuration
	 */
	public JODPreviewerImpl(Configuration configuration) {
		String officeHome = configuration.get("com.telsalix.preview.jodconverter.officeHome");
		String officePortsStr = configuration.get("com.telsalix.preview.jodconverter.portNumbers");
		// The portNumbers key must be present since split runs on it directly; a value of
		// 2002,2003 gives two ports, and entries must carry no spaces because Integer.valueOf
		// later parses each as is.
		String[] officePorts = officePortsStr.split(",");
		String executionTimeout = configuration.get("com.telsalix.preview.jodconverter.taskExecutionTimeout");
		String maxTasksPerProcess = configuration.get("com.telsalix.preview.jodconverter.maxTasksPerProcess");
		String taskQueueTimeout = configuration.get("com.telsalix.preview.jodconverter.taskQueueTimeout");

		// configures and starts the office manager
		init(officeHome, executionTimeout, maxTasksPerProcess, taskQueueTimeout, officePorts);
	}

	public JODPreviewerImpl(String officeHome, String executionTimeout, String maxTasksPerProcess,
			String taskQueueTimeout, String... officePorts) {
		init(officeHome, executionTimeout, maxTasksPerProcess, taskQueueTimeout, officePorts);
	}

	private void init(String officeHome, String executionTimeout, String maxTasksPerProcess, String taskQueueTimeout,
			String... officePorts) {
		DefaultOfficeManagerConfiguration managerConfiguration = new DefaultOfficeManagerConfiguration();
		if (officeHome != null) {
			log.debug("open office home being set to " + officeHome);
			try {
				// Only the IllegalArgumentException for a missing office home is logged and
				// tolerated, matched by its message text; any other one propagates out of the
				// constructor.
				managerConfiguration.setOfficeHome(officeHome);
			} catch (IllegalArgumentException e) {
				// if officeHome does not exist, log it and carry on with the default
				if (e.getMessage().contains("officeHome must exist and be a directory")) {
					log.error(e.getMessage());
				} else {
					throw e;
				}
			}
		}

		if (executionTimeout != null) {
			log.debug("task execution timeout set to " + Long.valueOf(executionTimeout));
			// A non-numeric timeout throws NumberFormatException here, aborting construction; the
			// same holds for every numeric setting below.
			managerConfiguration.setTaskExecutionTimeout(Long.valueOf(executionTimeout));
		}

		if (officePorts != null && officePorts.length > 0) {
			int[] portNumbers = new int[officePorts.length];
			for (int i = 0; i < officePorts.length; i++) {
				portNumbers[i] = Integer.valueOf(officePorts[i]);
			}

			log.debug("starting soffice.bin processes on  " + Arrays.toString(portNumbers));

			managerConfiguration.setPortNumbers(portNumbers);
		}

		if (maxTasksPerProcess != null) {
			log.debug("max tasks per process set to " + Integer.valueOf(maxTasksPerProcess));
			managerConfiguration.setMaxTasksPerProcess(Integer.valueOf(maxTasksPerProcess));
		}

		if (taskQueueTimeout != null) {
			managerConfiguration.setTaskQueueTimeout(Long.valueOf(taskQueueTimeout));
		}

		// retry timeout used by the OfficeManager when connecting to the local office instances
		managerConfiguration.setRetryTimeout(15000L);

		// The manager must be built and started before the converter is created on top of it;
		// start launches the office processes.
		this.officeManager = managerConfiguration.buildOfficeManager();
		this.officeManager.start();

		internalConverter = new OfficeDocumentConverter(this.officeManager);
		tmpDir = new File(System.getProperty("java.io.tmpdir"), "jodPreviewTmp");
		// mkdirs also returns false when the folder already exists, so its result is not checked;
		// each conversion calls it again.
		tmpDir.mkdirs();
	}

	@Override
	public void beanDestroy() {
		if (officeManager != null) {
			officeManager.stop();
		}
	}

	/**
	 * Internal method that encapsulates the document conversion from the input file to the output file.
	 * 
	 * @param inputFile
	 *            the input file to convert.
	 * @param outputFile
	 *            the output file where the resulting conversion is written
	 * @throws ConversionException
	 */
	private void convertToPDF(File inputFile, File outputFile) throws ConversionException {
		log.debug("about to convert");
		// JODConverter chooses the input and output formats from the two file extensions, which is
		// why the temp files carry them.
		internalConverter.convert(inputFile, outputFile);
		log.debug("DONE converting");
	}

	@Override
	public void convertDocxToPDF(InputStream inputStream, OutputStream outputStream) throws ConversionException {
		try {
			String inputExtension = "docx";
			String outputExtension = "pdf";
			createFilesAndConvertToPDF(inputExtension, outputExtension, inputStream, outputStream);
		} catch (Exception e) {
			// Every failure, including I/O errors while copying, reaches the caller wrapped in
			// ConversionException.
			throw new ConversionException(e);
		}
	}
	
	@Override
	public void convertPptxToPDF(InputStream inputStream, OutputStream outputStream) throws ConversionException {
		try {
			String inputExtension = "pptx";
			String outputExtension = "pdf";
			createFilesAndConvertToPDF(inputExtension, outputExtension, inputStream, outputStream);
		} catch (Exception e) {
			throw new ConversionException(e);
		}
	}
	
	private void createFilesAndConvertToPDF(String inputExtension, String outputExtension, InputStream inputStream,
			OutputStream outputStream) throws IOException, ConversionException {
		long startTime = System.currentTimeMillis();

		tmpDir.mkdirs();

		// Named from the fixed prefix, the start time and a random part added by createTempFile,
		// ending in the input extension such as .docx.
		File inputFile = File.createTempFile("preview-service-jodConverted-" + startTime, "." + inputExtension, tmpDir);

		File outputFile = null;
		try {
			FileOutputStream fs = new FileOutputStream(inputFile);
			try {
				IOUtils.copy(inputStream, fs);
			} finally {
				fs.close();
			}

			// Created empty ahead of the conversion, which writes into it; its extension sets the
			// target format.
			outputFile = File.createTempFile("jodConverted-" + startTime, "." + outputExtension, tmpDir);
			log.debug("inputFile = " + inputFile.getAbsolutePath() + " outputFile = " + outputFile.getAbsolutePath());

			convertToPDF(inputFile, outputFile);
			long conversionTime = System.currentTimeMillis() - startTime;

			// Reports the input size in bytes and the elapsed time, which includes the input copy
			// as well as the conversion.
			log.debug(String.format("successful conversion: %s [%db] to %s in %dms", inputExtension, inputFile.length(),
					outputExtension, conversionTime));
			
			FileInputStream fis = new FileInputStream(outputFile);
			try {
				// The caller's output stream is written but not closed; the input stream is
				// likewise left open for the caller.
				IOUtils.copy(fis, outputStream);
			} finally {
				fis.close();
			}
		} finally {
			// Both temp files are removed once the result is copied, or the conversion failed.
			inputFile.delete();
			if (outputFile != null) {
				// outputFile is still null when the input copy failed, so then only the input file
				// exists to delete.
				outputFile.delete();
			}
		}
	}

	@Override
	public void convertToPDF(String inputExtension, String outputExtension, InputStream inputStream,
			OutputStream outputStream) throws ConversionException {
		try {
			createFilesAndConvertToPDF(inputExtension, outputExtension, inputStream, outputStream);
		} catch (Exception e) {
			throw new ConversionException(e);
		}
	}
}
