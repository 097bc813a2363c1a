/*
 * A TYPE_ENTITY node holding one ids string, which stays null until setIds is called.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

public class XmlEntity extends XmlObject {
	private String ids;
	public XmlEntity() {
		super(TYPE_ENTITY);
	}
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	
}
