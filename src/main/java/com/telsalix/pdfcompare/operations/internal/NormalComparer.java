package com.telsalix.pdfcompare.operations.internal;

import com.telsalix.pdfcompare.operations.Comparer;

import java.io.File;

import org.apache.log4j.Logger;
import org.codehaus.plexus.util.cli.CommandLineException;
import org.codehaus.plexus.util.cli.CommandLineUtils;
import org.codehaus.plexus.util.cli.Commandline;

public class NormalComparer implements Comparer {

	private static final Logger log = Logger
			.getLogger(NormalComparer.class);
	private String pathToExecutable;
	private int lastRetval;

	/**
	 * Constructor for the NormalComparer object.  Stores the command line path
	 * for the command to run as a String attribute for instantiation later.
	 * 
	 * @param pathToDiff The String object with on disk location of the executable
	 */
	public NormalComparer(String pathToDiff) {
		pathToExecutable = pathToDiff;
		lastRetval = 0;
	}

	/**
	 * Runs the executable on the two input files and keeps its return value.  The use of the 
	 * StringStreamConsumer also means that any output from the executable will be added as part of the 
	 * result.  Returns null unless the executable exits with 1.
	 */
	@Override
	public String textDifferences(File oldFile, File newFile) throws CommandLineException {
		Commandline cl = new Commandline();
		cl.setExecutable(pathToExecutable);
		// --normal asks diff for its plain, non-context output format.
		cl.addArguments(new String[] { "--normal",
				oldFile.getAbsolutePath(), newFile.getAbsolutePath() });

		log.debug("cl = ");
		for(String k : cl.getCommandline()) {
			log.debug("  "+k);
		}
		
		CommandLineUtils.StringStreamConsumer out = new CommandLineUtils.StringStreamConsumer();

		// Standard output and standard error share one consumer, so any error text from diff is
		// mixed into the collected output. The timeout is 30 seconds.
		int retVal = CommandLineUtils.executeCommandLine(cl, out, out, 30);

		log.debug("diff returned = " + retVal);

		lastRetval = retVal;

		String diffs = out.getOutput();
		// diff exits with 0 when the files are identical, 1 when they differ, and 2 on trouble.
		// Output is returned only for 1, so both identical files and failures give null;
		// getLastRetval tells them apart.
		if (retVal == 1) {
			return diffs;
		}
		return null;

	}

	/**
	 * Returns the return value from the last comparison
	 * @return last return value
	 */
	public int getLastRetval() {
		return lastRetval;
	}

}
