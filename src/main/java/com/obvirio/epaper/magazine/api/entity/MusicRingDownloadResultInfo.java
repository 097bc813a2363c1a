/*
 * Adds a write-only downloadUrl string to ResponseResultInfo; it has a setter and no getter.
 */
package com.obvirio.epaper.magazine.api.entity;

/**
 * Answer of a ring back music order: the download url.
 */
public class MusicRingDownloadResultInfo extends ResponseResultInfo {
	String downloadUrl;

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
