/*
 * Holder for one merge run's exit code, tool text and output file, which CombineTool.merge fills
 * in and V1Combine.merge reads. It checks nothing, so a non-zero status still comes with the
 * output file path.
 */
package com.telsalix.combine.model.internal;

import com.telsalix.combine.model.CommandLineMergeResult;

import java.io.File;

import org.apache.log4j.Logger;

public class CommandLineMergeResultImpl implements CommandLineMergeResult {

	private static final Logger log = Logger
			.getLogger(CommandLineMergeResultImpl.class);

	private int statusCode;
	private String output;
	private File mergeFile;

	public CommandLineMergeResultImpl(int statusCode, String output, File mergeFile) {
		this.statusCode = statusCode;
		this.output = output;
		this.mergeFile = mergeFile;
	}

	@Override
	public File getMergeFile() {
		return mergeFile;
	}

	@Override
	public int getStatusCode() {
		return this.statusCode;
	}

	@Override
	public String getToolOutput() {
		return this.output;
	}

}
