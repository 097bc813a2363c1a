/*
 * Describes one subject block as a Serializable bean of eleven private fields, each with a getter
 * and a setter. Every String field starts as "" and blocktype starts as 0, so a fresh instance
 * returns no null unless a setter stores one.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.io.Serializable;

public class MagSubjectInfo  implements Serializable{
	private String id="";
	private String comp_id="";
	private String href="";
	private String hreftype="";
	/**
	 * blocktype is the only int field here; it stays 0 when the source sets nothing.
	 */
	private int blocktype=0;
	private String topicUrl="";
	private String commentUrl="";
	/**
	 * cnum is held as a String, so a caller needing a number must parse it and handle the empty
	 * default.
	 */
	private String cnum="";
	private String title="";
	private String subTitle="";
	private String imageUrl="";
	
	public int getBlocktype() {
		return blocktype;
	}
	public String getCnum() {
		return cnum;
	}
	public String getCommentUrl() {
		return commentUrl;
	}
	public String getComp_id() {
		return comp_id;
	}
	public String getHref() {
		return href;
	}
	public String getHreftype() {
		return hreftype;
	}
	public String getId() {
		return id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public String getTitle() {
		return title;
	}
	public String getTopicUrl() {
		return topicUrl;
	}
	/**
	 * The setters store whatever they are given, including null, which then replaces the
	 * empty-string default.
	 */
	public void setBlocktype(int blocktype) {
		this.blocktype = blocktype;
	}
	public void setCnum(String cnum) {
		this.cnum = cnum;
	}
	public void setCommentUrl(String commentUrl) {
		this.commentUrl = commentUrl;
	}
	public void setComp_id(String comp_id) {
		this.comp_id = comp_id;
	}
	public void setHref(String href) {
		this.href = href;
	}
	public void setHreftype(String hreftype) {
		this.hreftype = hreftype;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}
	
	


	
}
