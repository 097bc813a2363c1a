/*
 * A TYPE_FIMG node holding one src string, which is null until setSrc assigns it.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

public class XmlFImg extends XmlObject{
	
	private String src;
	
	public XmlFImg(){
		super(TYPE_FIMG);
	}	

	public String getSrc() {
		return src;
	}
	
	public void setSrc(String src) {
		this.src = src;
	}	
	
}
