/*
 * Carries a list url and the page number to fetch; pageSize has no setter, so every instance
 * reports the default it starts with.
 */
package com.obvirio.epaper.magazine.api.entity;

/**
 * Url of a list and the page of it to load.
 */
public class ListItemInfo {
	String url;

	int pageNum;

	/**
	 * Nobody sets it: 20 a page, as PreloadManager loads the news lists.
	 */
	int pageSize = 20;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}
}
