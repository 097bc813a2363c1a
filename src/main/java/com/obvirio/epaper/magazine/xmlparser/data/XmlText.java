/*
 * Plain value holder: the parser fills it through setters, and name, text and info are read back
 * through getters. Setting a field again replaces the earlier value.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

/**
 * Node of a text tag: name, text (the value attribute), href and info, each null until set. Its
 * type is TYPE_TEXT.
 */
public class XmlText extends XmlObject {
	
	private String name;
	
	private String text;
	
	private String href;
	
	private String info;
	
	public XmlText() {
		// Fixes the node type as TYPE_TEXT in XmlObject.
		super(TYPE_TEXT);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	
}
