/*
 * Holds one order-list row as plain strings and an int, with no checks. Each getter returns
 * exactly what its setter stored, and values are null or 0 until set.
 */
package com.obvirio.epaper.cache;

/**
 * One row of an order list: a magazine with its page, price, text, cover and the order button
 * (name, link and type: 0 one issue, 1 order).
 */
public class OrderItem {

	private String title;

	private String url;

	private String price;

	private String info;

	private String img;

	private String name;

	private String xmlBtnUrl;

	/**
	 * Stays 0 until setType is called, so an item built without it reads as the one-issue button.
	 */
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getXmlBtnUrl() {
		return xmlBtnUrl;
	}

	public void setXmlBtnUrl(String xmlBtnUrl) {
		this.xmlBtnUrl = xmlBtnUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
