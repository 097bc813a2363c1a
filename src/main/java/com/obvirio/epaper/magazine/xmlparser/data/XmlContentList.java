/*
 * A TYPE_CONTENT_LIST node carrying a single url string, which is null until setUrl is called.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

public class XmlContentList extends XmlObject {
	private String url;
	
	public XmlContentList() {
		super(TYPE_CONTENT_LIST);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
