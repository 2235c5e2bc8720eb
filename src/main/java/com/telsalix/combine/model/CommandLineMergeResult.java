/*
 * Outcome of one tool merge run: the output file, exit code and console text.
 */
package com.telsalix.combine.model;

import java.io.File;

public interface CommandLineMergeResult {

	File getMergeFile();

	public int getStatusCode();

	public String getToolOutput();

}
