/*
 * One button of a page as four strings; name and price can only be set, while href and dl can also
 * be read back.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.io.Serializable;

/**
 * A button of a page: name, link, price and download link.
 */
public class MagButtonResultInfo implements Serializable {
	/**
	 * Fixed at 1 so a serialized button still reads back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	String name;

	String href;

	String price;

	String dl;

	public void setName(String name) {
		this.name = name;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDl() {
		return dl;
	}

	public void setDl(String dl) {
		this.dl = dl;
	}
}
