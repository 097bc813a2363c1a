/*
 * Page-level node tagged TYPE_PAGE, holding a success flag, display text, a lastModify string, a
 * url and a list of child nodes. Children are appended one at a time through addElement, which
 * creates the list on first use, or handed over whole through the constructor or setElements.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

public class XmlPage extends XmlObject {
	/**
	 * These two name the possible values of the response flag read by isResponse.
	 */
	public static boolean RESPONSE_SUCCESS = true;
	public static boolean RESPONSE_FAILURE = false;
	/**
	 * Defaults to false, the same as RESPONSE_FAILURE, until the constructor or setResponse
	 * changes it.
	 */
	private boolean response = false; 
	private String show_info = null;
	private String lastModify = null;
	private String url = null;
	private List elements = null;

	public XmlPage() {
		super(TYPE_PAGE);
	}
	
	/**
	 * url is not a parameter and stays null. lastModify is the third argument but is assigned
	 * last, and the list is stored without copying.
	 */
	public XmlPage(boolean response, String show_info, String lastModify, List elements) {
		this();
		
		this.response = response;
		this.show_info = show_info;
		this.elements = elements;
		this.lastModify = lastModify;
	}

	public void addElement(XmlObject obj) {
		if(null == this.elements) {
			this.elements = new ArrayList();
		}

		this.elements.add(obj);
	}
	public List getElements() {
		return elements;
	}
	
	public String getLastModify() {
		return lastModify;
	}
	
	public String getShow_info() {
		return show_info;
	}
	
	public String getUrl() {
		return url;
	}
	
	public boolean isResponse() {
		return response;
	}
	
	public void setElements(List elements) {
		this.elements = elements;
	}
	
	public void setLastModify(String lastModify) {
	    this.lastModify = lastModify;
	}
	
	public void setResponse(boolean response) {
		this.response = response;
	}
	
	public void setShow_info(String show_info) {
		this.show_info = show_info;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
}
