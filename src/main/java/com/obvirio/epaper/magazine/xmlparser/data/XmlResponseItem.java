/*
 * Holds one item of a parsed XML response as plain fields, tagged with TYPE_RESPONSEITEM through
 * the XmlObject constructor. Callers fill it either with the six-argument constructor or field by
 * field with setters, and read it back with the matching getters; no method checks or converts its
 * input.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

public class XmlResponseItem extends XmlObject {

	/**
	 * These are values for updateType, but setUpdateType accepts any int without comparing it
	 * against them.
	 */
	public static final int UPDATE_TYPE_OPTIONAL = 0;
	public static final int UPDATE_TYPE_COMPULSORILY = 1;
	
	/**
	 * Most strings start empty rather than null, but the setters store whatever they get, so a
	 * null argument replaces the empty default.
	 */
	private String msgId = "";
	private String productId = "";
	private String productName = "";
	private String paperTitle = "";
	private String pubTime = "";
	private String paperUrl = "";
	
	/**
	 * These two fields and vType have no initializer and stay null until set.
	 */
	private String classificationId;
	private String classificationName;
	private String title = "";
	private String vType;
	/**
	 * fileSize starts at 1, not 0, so an item whose size was never set reads back as 1.
	 */
	private long fileSize = 1;
	private String downloadUrl = "";
	private int skinId = 0;
	private int pt;
	private int repeat;
	/**
	 * Starts at 0, the value of UPDATE_TYPE_OPTIONAL; pt, repeat and point also default to 0.
	 */
	private int updateType = 0;
	private int point;

	/**
	 * This field is public and also has getInfo and setInfo, so code can change it without going
	 * through the setter.
	 */
	public String info = "";

	public String getClassificationId() {
		return classificationId;
	}

	public String getClassificationName() {
		return classificationName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getInfo() {
		return info;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getPaperTitle() {
		return paperTitle;
	}

	public String getPaperUrl() {
		return paperUrl;
	}

	public int getPoint() {
		return point;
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

	public String getPubTime() {
		return pubTime;
	}

	public int getRepeat() {
		return repeat;
	}

	public int getSkinId() {
		return skinId;
	}

	public String getTitle() {
		return title;
	}

	public int getUpdateType() {
		return updateType;
	}

	public String getvType() {
		return vType;
	}

	public XmlResponseItem() {
		super(TYPE_RESPONSEITEM);
	}

	public XmlResponseItem(String msg_id, String product_id,
			String product_name, String paper_title, String pub_time,
			String paper_url) {
		// Chaining to the no-argument constructor sets the type tag; fields not passed here keep
		// their initial values.
		this();

		this.msgId = msg_id;
		this.productId = product_id;
		this.productName = product_name;
		this.paperTitle = paper_title;
		this.pubTime = pub_time;
		this.paperUrl = paper_url;
	}

	public void setClassificationId(String classification_id) {
		this.classificationId = classification_id;
	}

	public void setClassificationName(String classification_name) {
		this.classificationName = classification_name;
	}

	public void setDownloadUrl(String download_url) {
		this.downloadUrl = download_url;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setMsgId(String msg_id) {
		this.msgId = msg_id;
	}

	public void setPaperTitle(String paperTitle) {
		this.paperTitle = paperTitle;
	}

	public void setPaperUrl(String paperUrl) {
		this.paperUrl = paperUrl;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public void setProductId(String product_id) {
		this.productId = product_id;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setPt(int pt) {
		this.pt = pt;
	}

	public void setPubTime(String pub_time) {
		this.pubTime = pub_time;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public void setSkinId(int skinId) {
		this.skinId = skinId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public void setvType(String v_type) {
		this.vType = v_type;
	}

}
