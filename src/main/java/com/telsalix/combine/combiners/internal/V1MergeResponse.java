/*
 * Holds a merge's exit status, tool log and output bytes exactly as the constructor receives them,
 * and returns them unchanged.
 */
package com.telsalix.combine.combiners.internal;

import com.telsalix.combine.combiners.ContentType;
import com.telsalix.combine.combiners.VersionedMergeResponse;

public class V1MergeResponse implements VersionedMergeResponse {

	private byte[] bytes;
	private int statusCode;
	private String log;
	
	public V1MergeResponse(int statusCode, String log, byte[] bytes) {
		 this.bytes = bytes;
		 this.statusCode = statusCode;
		 this.log = log;
	}

	
	
	@Override
	public byte[] serialize(ContentType type)
			throws UnsupportedCombineContentTypeException {
		// Both DOCX and PPTX return the same bytes, whichever extension the merge produced; HTML
		// and JSON are rejected.
		if (type != ContentType.DOCX && type != ContentType.PPTX) {
			throw new UnsupportedCombineContentTypeException();
		}
		
		// The stored array itself is returned, so every caller shares it.
		return bytes;
	}



	@Override
	public int getStatus() {
		return statusCode;
	}



	@Override
	public String getLog() {
		return log;
	}

	
}
