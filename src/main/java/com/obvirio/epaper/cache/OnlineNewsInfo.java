/*
 * Holds one online news item and its local cache state: titles, publication time and product,
 * content, image and comment URLs, paths to cached HTML and images, and read and top flags. It
 * extends Cache and implements Serializable, and getId and setId override Cache. toString dumps
 * most fields for logging. Setters store whatever is passed with no validation, and bigImg is the
 * only field with an initialiser, an empty string.
 */
package com.obvirio.epaper.cache;

import com.obvirio.epaper.magazine.entity.Cache;

import java.io.Serializable;

public class OnlineNewsInfo extends Cache implements Serializable {
    /**
     * A fixed serialVersionUID lets previously serialized items deserialize as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -5423871991169614080L;

    private String title;
    private String subTitle;
    /**
     * Kept as a String, unlike the long in LocalPaperInfo, so this class never parses or compares
     * it numerically.
     */
    private String pubTime;
    private String productName;
    private String id;
    private int attr;
    private long ceateTaskTime;
    /**
     * Backing fields for isRead()/setRead and isTop()/setTop; the setter names drop the "is"
     * prefix.
     */
    private boolean isRead;
    private boolean isTop;
    private String cacheImgPaht;
    private String cacheHtmlPath;
    private String cacheTopImgpath;
    private String commentUrl;
    /**
     * These three fields have package access, unlike the rest, so classes in the same package can
     * read and write them directly.
     */
    String subjectHref;
    String commendNewsUrl;
    String commendCmmentUrl;
    private String topicUrl;
    private String category;
    private String url; // html 的 url
    private String img; // 正文图片的下载地址
    /**
     * Starts as an empty string, so getBigImg returns "" rather than null until it is set;
     * setBigImg(null) still stores null.
     */
    private String bigImg = "";
    private String topImg; // 主题图片
    /***
     * 本条消息的ID
     */
    private String cnum;
    /**
     * 杂志ID
     */
    private String productId;

    private int skinId;

    public int getAttr() {
        return attr;
    }

    public String getBigImg() {
        return bigImg;
    }

    public String getCacheHtmlPath() {
        return cacheHtmlPath;
    }

    public String getCacheImgPaht() {
        return cacheImgPaht;
    }

    public String getCacheTopImgpath() {
        return cacheTopImgpath;
    }

    public String getCategory() {
        return category;
    }

    public long getCeateTaskTime() {
        return ceateTaskTime;
    }

    public String getCnum() {
        return cnum;
    }

    public String getCommendCmmentUrl() {
        return commendCmmentUrl;
    }

    public String getCommendNewsUrl() {
        return commendNewsUrl;
    }

    public String getCommentUrl() {
        return commentUrl;
    }

    /**
     * Override of Cache that reads this class's own id field; cnum is a separate field and is not
     * returned here.
     */
    @Override
    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPubTime() {
        return pubTime;
    }

    public int getSkinId() {
        return skinId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubjectHref() {
        return subjectHref;
    }

    public String getTitle() {
        return title;
    }

    public String getTopImg() {
        return topImg;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setAttr(int attr) {
        this.attr = attr;
    }

    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }

    public void setCacheHtmlPath(String cacheHtmlPath) {
        this.cacheHtmlPath = cacheHtmlPath;
    }

    public void setCacheImgPaht(String cacheImgPaht) {
        this.cacheImgPaht = cacheImgPaht;
    }

    public void setCacheTopImgpath(String cacheTopImgpath) {
        this.cacheTopImgpath = cacheTopImgpath;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCeateTaskTime(long ceateTaskTime) {
        this.ceateTaskTime = ceateTaskTime;
    }

    public void setCnum(String cnum) {
        this.cnum = cnum;
    }

    public void setCommendCmmentUrl(String commendCmmentUrl) {
        this.commendCmmentUrl = commendCmmentUrl;
    }

    public void setCommendNewsUrl(String commendNewsUrl) {
        this.commendNewsUrl = commendNewsUrl;
    }

    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    /**
     * The only way the flag changes; setRead(true) marks the item read and setRead(false) clears
     * it.
     */
    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setSkinId(int skinId) {
        this.skinId = skinId;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setSubjectHref(String subjectHref) {
        this.subjectHref = subjectHref;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    public void setTopImg(String topImg) {
        this.topImg = topImg;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Builds the field list first, then prefixes the class name and "@", giving for example
     * "com.obvirio.epaper.cache.OnlineNewsInfo@[title=..., ...]".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Null fields print as "null" through string concatenation. cnum, productId, category,
        // topicUrl and commentUrl are left out of the dump.
        sb.append("[title=" + title).append(", subTitle=" + subTitle).append(", pubTime=" + pubTime)
                .append(", productName=" + productName).append(", ceateTaskTime=" + ceateTaskTime)
                .append(", isRead=" + isRead).append(", isTop=" + isTop).append(", cacheImgPaht=" + cacheImgPaht)
                .append(", cacheHtmlPath=" + cacheHtmlPath).append(", cacheTopImgpath=" + cacheTopImgpath)
                .append(", skinId=" + skinId).append(", attr=" + attr).append(", topImg=" + topImg)
                .append(", url=" + url).append(", img=" + img).append(", bigImg=" + bigImg).append(", id=" + id)
                .append(", subjectHref=" + subjectHref).append(", commendNewsUrl=" + commendNewsUrl)
                .append(", commendCmmentUrl=" + commendCmmentUrl).append("]");
        return new StringBuilder(getClass().getName()).append("@").append(sb).toString();
    }

}
