package com.telsalix.pdfcompare.operations.internal;

import com.telsalix.pdfcompare.operations.ConvertException;
import com.telsalix.pdfcompare.operations.TextConverter;

import java.io.File;

import org.apache.log4j.Logger;
import org.codehaus.plexus.util.cli.CommandLineException;
import org.codehaus.plexus.util.cli.CommandLineUtils;
import org.codehaus.plexus.util.cli.Commandline;

public class CommandLineTextConverter implements TextConverter {

	private static final Logger log = Logger
			.getLogger(CommandLineTextConverter.class);
	private String pathToExecutable;

	/**
	 * Constructor for the CommandLineTextConverter object.  Stores the command line path
	 * for the command to run into a local variable for instantiation later.
	 * 
	 * @param pathToPdfToText The String object with on disk location of the executable
	 */
	public CommandLineTextConverter(String pathToPdfToText) {

		pathToExecutable = pathToPdfToText;
	}

	/**
	 * Converts the pdf passed to the method into a text file.  The conversion uses the configured executable and the possible 
	 * exceptions are thrown with a message for display.
	 * 
	 * @param pdfInputFile  The File object with the pdf to convert
	 * @param textOutputFile  The File object with the text file to receive the converted pdf
	 */
	@Override
	public void convert(File pdfInputFile, File textOutputFile)
			throws ConvertException {

		// Checked up front so a missing input gives a clear message instead of a non-zero exit
		// code from pdftotext.
		if (!pdfInputFile.exists()) {
			throw new ConvertException("File "+ pdfInputFile.getAbsolutePath() + " does not exist");
		}

		try {
			log.debug("converting " + pdfInputFile.getAbsolutePath() + " to "
					+ textOutputFile.getAbsolutePath());
			int compareExitVal = commandLineConvert(
					pdfInputFile.getAbsolutePath(),
					textOutputFile.getAbsolutePath());

			// Any non-zero exit from the executable counts as a failed conversion. Its output is
			// only logged at debug level.
			if (compareExitVal != 0) {
				throw new ConvertException("convert failed with exit code " + compareExitVal);
			}
			
		} catch (CommandLineException e) {
			throw new ConvertException(e);
		}
	}

	/**
	 * Runs the command that actually converts the pdf to a text document.  This actually runs 
	 * the executable and returns the exit status.
	 * 
	 * @param inputAbsolutePath  The String absolute path of the pdf location on disk
	 * @param outputAbsolutePath  The String absolute path of the text location on disk
	 * @return the exit status of the executable
	 * @throws CommandLineException  Propagated from executeCommandLine
	 */
	protected int commandLineConvert(String inputAbsolutePath,
			String outputAbsolutePath) throws CommandLineException {
		Commandline cl = new Commandline();
		cl.setExecutable(pathToExecutable);
		// -enc UTF-8 fixes the encoding of the output text, which PdfCompareResultImpl reads back
		// as UTF-8. -layout keeps the physical layout of the page text.
		cl.addArguments(new String[] { "-enc", "UTF-8", "-layout",
				inputAbsolutePath, outputAbsolutePath });

		CommandLineUtils.StringStreamConsumer out = new CommandLineUtils.StringStreamConsumer();

		// Standard output and standard error go to the same consumer. The last argument is a
		// timeout in seconds, so one conversion is limited to 30 seconds.
		int retVal = CommandLineUtils.executeCommandLine(cl, out, out, 30);

		log.debug("convert returned = " + retVal + " --  output :"
				+ out.getOutput());

		return retVal;

	}

}
