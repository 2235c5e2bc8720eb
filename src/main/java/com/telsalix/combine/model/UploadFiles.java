package com.telsalix.combine.model;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * Form bean bound from a multipart upload: the files posted under the name "files".
 */
public class UploadFiles {

	private List<MultipartFile> files;

	public List<MultipartFile> getFiles() {
		return files;
	}

	public void setFiles(List<MultipartFile> files) {
		this.files = files;
	}
}
