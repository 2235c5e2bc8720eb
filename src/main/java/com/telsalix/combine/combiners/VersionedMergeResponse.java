/*
 * Result of a merge: the output document bytes, plus the tool's exit status and console log.
 */
package com.telsalix.combine.combiners;

import com.telsalix.combine.combiners.internal.UnsupportedCombineContentTypeException;

public interface VersionedMergeResponse {
	public byte[] serialize(ContentType type) throws UnsupportedCombineContentTypeException;
	public int getStatus();
	public String getLog();
}
