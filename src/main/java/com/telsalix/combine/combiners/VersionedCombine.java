package com.telsalix.combine.combiners;

import com.telsalix.combine.model.UploadFiles;
import com.telsalix.combine.model.internal.CombineException;

import java.io.IOException;
import java.util.Map;

import org.codehaus.plexus.util.cli.CommandLineException;

public interface VersionedCombine
{
	public VersionedCompareResponse compare(UploadFiles filePackage, String protocolVersion, Map<String, String> statsMap) throws IOException, IllegalStateException, CommandLineException, CombineException;

	public VersionedMergeResponse merge(UploadFiles filePackage, String protocolVersion, String wordByWord, String trackChanges, String conflictComments, String autoAcceptTrackChanges, String addDirtyFlag, String[] revisions, Map<String, String> statsMap) throws IOException, IllegalStateException, CommandLineException, CombineException;

	/**
	 * Getter for the version.
	 * 
	 * @return The Combine Machine Version string
	 * @throws IOException
	 *             When there's an IO problem with the Combine Executable
	 * @throws CommandLineException
	 *             When there's a problem executing the Combine Executable
	 */
	public String version() throws IOException, CommandLineException;
}
