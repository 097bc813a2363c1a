/*
 * A TYPE_RECOMMEND node that only groups child nodes. The list is created on the first addElement
 * call, so getElements returns null if no child was added and setElements was never called.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

public class XmlRecommend extends XmlObject {
	private List elements = null;

	public XmlRecommend() {
		super(TYPE_RECOMMEND);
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

	public void setElements(List elements) {
		this.elements = elements;
	}
}
