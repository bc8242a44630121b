/*
 * Describes one image by its remote URL, its local URI and a flag marking it as the cover, all
 * held as plain mutable properties.
 */
package com.obvotix.model.base;

public class ImageModel {
	private String httpUrl;
	private String localUri;
	private boolean isCover;

	public ImageModel() {}

	/**
	 * The localFile argument is stored as localUri.
	 */
	public ImageModel(String httpUrl, String localFile, boolean isCover) {
		this.httpUrl = httpUrl;
		this.localUri = localFile;
		this.isCover = isCover;

	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public String getLocalUri() {
		return localUri;
	}

	public void setLocalUri(String localFile) {
		this.localUri = localFile;
	}

	public boolean isCover() {
		return isCover;
	}

	public void setCover(boolean isCover) {
		this.isCover = isCover;
	}

	/**
	 * Static string "add", declared non-final.
	 */
	public static String ADD="add";
}
