/*
 * Holds the data for an online app upgrade: a version title, an icon image address and the
 * download link for the package. Each value is set and read through plain accessors.
 */
package com.obvirio.epaper.magazine.entity;

/**
 * apk在线升级信息类
 */
public class ApkInfo extends Cache{
	private static final long serialVersionUID = 1L;
	private String title;//版本名称
	private String imgUrl;//版本图标
	private String downloadUrl;//apk下载链接
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
