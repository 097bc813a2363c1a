/*
 * Holds one content record tagged TYPE_CONTENT: a numeric typeid, several string fields filled by
 * the eight-argument constructor or the setters, and a list of child XmlObject nodes. The child
 * list starts null and is created on the first addElement call. Until a child is added or
 * setElements runs, getElements returns null, so callers must check for null before iterating.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

public class XmlContent extends XmlObject {
	private int typeid;
	private String copyright;
	private String valid_date;
	private String contentid;
	private String price;
	/**
	 * Null until addElement or setElements assigns it; being a raw List, setElements can put any
	 * object type in it.
	 */
	private List elements = null;
	private String order_url;
	private String userserviceinfo;
	private String size;
	
	public XmlContent(){
		super(TYPE_CONTENT);
	}
	
	public XmlContent(int typeid, String copyright, String contentid, String price, String size, String valid_date, String order_url, String uInfo) {
		this();
		
		this.typeid = typeid;
		this.copyright = copyright;
		this.contentid = contentid;
		this.price = price;
		this.size = size;
		this.valid_date = valid_date;
		this.order_url = order_url;
		this.userserviceinfo = uInfo;
	}	
	
	/**
	 * Creates the ArrayList on first use, then appends; duplicates and null are kept as ArrayList
	 * keeps them.
	 */
	public void addElement(XmlObject obj) {
		if(null == this.elements)
		{
			this.elements = new ArrayList();
		}

		this.elements.add(obj);
	}
	
	public String getContentid() {
		return contentid;
	}
	
	public String getCopyright() {
		return copyright;
	}
	
	public List getElements() {
		return elements;
	}
	
	public String getOrder_url() {
		return order_url;
	}
	
	public String getPrice() {
		return price;
	}
	
	public String getSize() {
		return size;
	}
	
	public int getTypeid() {
		return typeid;
	}
	
	public String getUserserviceinfo() {
		return userserviceinfo;
	}
	
	public String getValid_date() {
		return valid_date;
	}
	
	public void setContentid(String contentid) {
		this.contentid = contentid;
	}
	
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}
	
	/**
	 * Stores the caller's list itself, not a copy, so later changes by the caller show here;
	 * passing null returns to the lazy-creation state.
	 */
	public void setElements(List elements) {
		this.elements = elements;
	}
	
	public void setOrder_url(String order_url) {
		this.order_url = order_url;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public void setSize(String size) {
		this.size = size;
	}
	
	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}
	
	public void setUserserviceinfo(String userserviceinfo) {
		this.userserviceinfo = userserviceinfo;
	}
	
	public void setValid_date(String valid_date) {
		this.valid_date = valid_date;
	}
}
