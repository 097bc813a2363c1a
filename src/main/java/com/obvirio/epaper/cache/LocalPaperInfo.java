/*
 * Holds the cached state of one downloaded paper: publication and product identifiers, download
 * bookkeeping (start, finish and task-creation times, failure count, file size and paths), a lock
 * flag and reading progress. It extends Cache and implements IFileStatus and Serializable, so an
 * instance can be stored and restored whole. Fields are plain values with matching getters and
 * setters and no validation. The lock and read-time accessors are overrides, and read status is
 * derived from lastReadTime rather than stored separately.
 */
package com.obvirio.epaper.cache;

import com.obvirio.epaper.file.IFileStatus;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.xmlparser.data.XmlClass;

import java.io.Serializable;

public class LocalPaperInfo extends Cache implements IFileStatus, Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable while the field
     * layout stays compatible; changing it makes old streams fail to deserialize.
     */
    private static final long serialVersionUID = -8931677115260819921L;
    private int pt;
    private long pubTime;
    /**杂志标题*/
    private String paperTitle;
    private String msgId;
    private String description;
    /**产品ID*/
    private String productId;
    /**skin_id*/
    private int skinId;
    private long startDownloadTime;
    /**
     * Only stored here; nothing in this class increments or bounds the count.
     */
    private int failureTimes;
    /**运营商产品ID*/
    private String productName;
    /**
     * Written with the rest of the object, so whenever it is non-null XmlClass must itself be
     * Serializable, or serialization throws NotSerializableException.
     */
    private XmlClass xmlClass;
    private boolean lock;
    private float price;
    private String url;
    private String filePath;
    private String thumbnailFilePath;
    private int repeat;
    /**
     * The array reference is stored and returned as is, so element changes made through either the
     * setter's argument or the getter's result are seen by this object.
     */
    private String[] subTitles;
    private String vType;
    private int point;
    /**上次读取到自定义索引的第几项*/
    private int lastReadPosition;
    private long finishDownloadTime;
    /**上次阅读时间 0为未阅读*/
    private long lastReadTime;
    /**杂志大小*/
    private long fileSize;
    /**生成下载任务的时间*/
    private long createTaskTime;

    public long getCreateTaskTime() {
        return createTaskTime;
    }

    public String getDescription() {
        return description;
    }

    public int getFailureTimes() {
        return failureTimes;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getFinishDownloadTime() {
        return finishDownloadTime;
    }

    public int getLastReadPosition() {
        return lastReadPosition;
    }

    /**
     * Override; a value of 0 means never read, which isRead relies on.
     */
    @Override
    public long getLastReadTime() {
        return lastReadTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPaperTitle() {
        return paperTitle;
    }

    public int getPoint() {
        return point;
    }

    public float getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getPt() {
        return pt;
    }

    public long getPubTime() {
        return pubTime;
    }

    public int getRepeat() {
        return repeat;
    }

    public int getSkinId() {
        return skinId;
    }

    public long getStartDownloadTime() {
        return startDownloadTime;
    }

    public String[] getSubTitles() {
        return subTitles;
    }

    public String getThumbnailFilePath() {
        return thumbnailFilePath;
    }

    public String getUrl() {
        return url;
    }

    public XmlClass getXmlClass() {
        return xmlClass;
    }

    public String getvType() {
        return vType;
    }

    /**
     * The lock state is a plain flag; nothing in this class checks it before other access.
     */
    @Override
    public boolean isLock() {
        return lock;
    }

    /**
     * Derived rather than stored: any positive lastReadTime counts as read, so 0 and negative
     * values both count as unread; after setLastReadTime(0) this returns false.
     */
    @Override
    public boolean isRead() {
        return lastReadTime > 0;
    }

    public void setCreateTaskTime(long createTaskTime) {
        this.createTaskTime = createTaskTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFailureTimes(int failureTimes) {
        this.failureTimes = failureTimes;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFinishDownloadTime(long finishDownloadTime) {
        this.finishDownloadTime = finishDownloadTime;
    }

    public void setLastReadPosition(int lastReadPosition) {
        this.lastReadPosition = lastReadPosition;
    }

    /**
     * Setting this also changes isRead, since there is no separate read flag to keep in step.
     */
    @Override
    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    @Override
    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setPaperTitle(String paperTitle) {
        this.paperTitle = paperTitle;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPt(int pt) {
        this.pt = pt;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setSkinId(int skinId) {
        this.skinId = skinId;
    }

    public void setStartDownloadTime(long startDownloadTime) {
        this.startDownloadTime = startDownloadTime;
    }

    public void setSubTitles(String[] subTitles) {
        this.subTitles = subTitles;
    }

    public void setThumbnailFilePath(String thumbnailFilePath) {
        this.thumbnailFilePath = thumbnailFilePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setXmlClass(XmlClass xmlClass) {
        this.xmlClass = xmlClass;
    }

    public void setvType(String vType) {
        this.vType = vType;
    }

}
