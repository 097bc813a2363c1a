/*
 * Holds the fields of a parsed XML response element, tagged TYPE_RSP through the XmlObject
 * constructor. Values are set by the constructor or the setters and read back by the getters.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

public class XmlRsp extends XmlObject {

	/**
	 * No field has an initializer, so each is null until assigned.
	 */
	private String code;
	private String contentid;
	private String img;
	private String info;
	private String durl1;
	private String limit1;
	private String durl2;
	private String limit2;

	public XmlRsp() {
		super(TYPE_RSP);
	}

	/**
	 * The parameter order differs from the field order: each limit comes before its durl, so
	 * callers must pass limit1 and then durl1. contentid and info are left null.
	 */
	public XmlRsp(String code, String img, String limit1, String durl1,
			String limit2, String durl2) {
		this();

		this.code = code;
		this.img = img;
		this.durl1 = durl1;
		this.limit1 = limit1;
		this.durl2 = durl2;
		this.limit2 = limit2;
	}

	public String getCode() {
		return code;
	}

	public String getContentId() {
		return contentid;
	}

	public String getDurl1() {
		return durl1;
	}

	public String getDurl2() {
		return durl2;
	}

	public String getImg() {
		return img;
	}

	public String getInfo() {
		return info;
	}

	public String getLimit1() {
		return limit1;
	}

	public String getLimit2() {
		return limit2;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setContentId(String contentid) {
		this.contentid = contentid;
	}

	public void setDurl1(String durl1) {
		this.durl1 = durl1;
	}

	public void setDurl2(String durl2) {
		this.durl2 = durl2;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setLimit1(String limit1) {
		this.limit1 = limit1;
	}

	public void setLimit2(String limit2) {
		this.limit2 = limit2;
	}

}
