package com.telsalix.pdfcompare.operations;

import java.io.File;

import org.codehaus.plexus.util.cli.CommandLineException;

/**
 * Interface to compare two files and
 * return the differences
 * 
 */
public interface Comparer {

	/**
	 * compare two text files and return the differences
	 * @param oldFile  The old text file to compare
	 * @param newFile  The new text file to compare
	 * @return A list of differences between the two files
	 * @throws CommandLineException when there is an error trying to run the comparison
	 */
	public String textDifferences(File oldFile, File newFile) throws CommandLineException;

	
}
