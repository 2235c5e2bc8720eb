/*
 * Loads test documents from the classpath folder /files and wraps them as mock uploads under the
 * field name "files", the name the upload form beans bind their file list from.
 */
package com.telsalix;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The small documents under src/test/resources/files, as uploads named "files".
 */
public class TestFiles {

	public static byte[] bytes(String name) throws IOException {
		// The leading slash makes the path absolute on the classpath rather than relative to this
		// class's package.
		try (InputStream in = TestFiles.class.getResourceAsStream("/files/" + name)) {
			return IOUtils.toByteArray(in);
		}
	}

	public static MockMultipartFile upload(String name) throws IOException {
		return upload(name, "application/octet-stream", bytes(name));
	}

	public static MockMultipartFile upload(String name, String contentType, byte[] content) {
		return new MockMultipartFile("files", name, contentType, content);
	}
}
