/*
 * Holds one item of a subject list as a plain bean of String fields with matching getters and
 * setters. Most fields start as "", so unset values read as empty text. classificationId,
 * classificationName and onlineurl have no initialiser and read as null until set. There are two
 * image fields: imageUrl, which its inline comment says serves both cover and list, and a separate
 * coverImageUrl.
 */
package com.obvirio.epaper.magazine.api.entity;

public class MagSubjectSingleItemInfo {
    private String id = "";
    private String pid = "";
    private String name = "";
    private String imageUrl = ""; //封面和列表图片都用一个
    
    /**
     * No initialiser here, unlike the fields above, so getClassificationId and
     * getClassificationName return null until set; guard before comparing or concatenating.
     */
    private String classificationId;
    private String classificationName;
    /**
     * 上线地址
     */
    private String onlineurl;
    
    
    
    /**
     * Times are kept as text in whatever format the source supplied; nothing here parses them.
     */
    private String createTime = "";
    private String useTime = "";
    /**
     * isFree is a String, so any check on it is a text comparison, and the default "" differs from
     * every non-empty code a caller might test for.
     */
    private String isFree = "";

    private String vType = "";
    private String href = "";
    private String popularize_word = "";

    /**
     * Separate from imageUrl; both start as "" and neither falls back to the other, so a caller
     * wanting a cover must choose which one to read.
     */
    private String coverImageUrl = "";
    
    
	public String getClassificationId() {
		return classificationId;
	}
	
	public String getClassificationName() {
		return classificationName;
	}
	public String getCoverImageUrl() {
		return coverImageUrl;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public String getHref() {
		return href;
	}
	
	public String getId() {
		return id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getIsFree() {
		return isFree;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns null when never set, since onlineurl has no default.
	 */
	public String getOnlineurl() {
		return onlineurl;
	}
	
	
	public String getPid() {
		return pid;
	}
	
	public String getPopularize_word() {
		return popularize_word;
	}
	
	public String getUseTime() {
		return useTime;
	}
	
	public String getvType() {
		return vType;
	}
	public void setClassificationId(String classificationId) {
		this.classificationId = classificationId;
	}
	public void setClassificationName(String classificationName) {
		this.classificationName = classificationName;
	}
	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setHref(String href) {
		this.href = href;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOnlineurl(String onlineurl) {
		this.onlineurl = onlineurl;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public void setPopularize_word(String popularize_word) {
		this.popularize_word = popularize_word;
	}
	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}
	public void setvType(String vType) {
		this.vType = vType;
	}

    
  
}
