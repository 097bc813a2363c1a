/*
 * A bean for one magazine of a subject list; every field has a setter, and all but id and ppid
 * have getters too.
 */
package com.obvirio.epaper.magazine.api.entity;

/**
 * One magazine of a subject item list.
 */
public class MagSubjectItemInfo {
	String id;

	String title;

	String href;

	String pid;

	String ppid;

	String imageUrl;

	/**
	 * An int set as received; it reads 0 until setSubscribed is called.
	 */
	int subscribed;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setPpid(String ppid) {
		this.ppid = ppid;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getSubscribed() {
		return subscribed;
	}

	public void setSubscribed(int subscribed) {
		this.subscribed = subscribed;
	}
}
