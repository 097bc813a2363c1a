/*
 * A TYPE_ORDER node that pairs an integer classNum with a list of child nodes created on first
 * use; the list is null until addElement or setElements runs.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

public class XmlOrder extends XmlObject {
	private List elements = null;
	private int classNum;

	public XmlOrder() {
		super(TYPE_ORDER);
	}

	/**
	 * Chains to the no-argument constructor for the type tag; with that constructor instead,
	 * classNum stays 0.
	 */
	public XmlOrder(int classNum) {
		this();
		
		this.classNum = classNum;
	}

	public void addElement(XmlObject obj) {
		if(null == this.elements) {
			this.elements = new ArrayList();
		}

		this.elements.add(obj);
	}

	public int getClassNum() {
		return classNum;
	}

	public List getElements() {
		return elements;
	}

	public void setClassNum(int classNum) {
		this.classNum = classNum;
	}

	public void setElements(List elements) {
		this.elements = elements;
	}
}
