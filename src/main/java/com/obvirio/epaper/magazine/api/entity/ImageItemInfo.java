/*
 * Holds one entry of an image list as plain strings. The link, title, subtitle, image URL and
 * description have getters and setters. The id, the click flag and the issue time have setters
 * only, and both the flag and the time are stored as text, not parsed.
 */
package com.obvirio.epaper.magazine.api.entity;

/**
 * One image of an image list.
 */
public class ImageItemInfo {
	String id;

	String href;

	String title;

	String subTitle;

	String imageUrl;

	String isClick;

	String issueTime;

	String descripe;

	public void setId(String id) {
		this.id = id;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setIsClick(String isClick) {
		this.isClick = isClick;
	}

	public void setIssueTime(String issueTime) {
		this.issueTime = issueTime;
	}

	public String getDescripe() {
		return descripe;
	}

	public void setDescripe(String descripe) {
		this.descripe = descripe;
	}
}
