/*
 * Carries no fields of its own, only its TYPE_POPULARIZE_WORD tag and the inherited elementText.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

public class XmlPopularize_Word extends XmlObject {
	public XmlPopularize_Word() {
		super(TYPE_POPULARIZE_WORD);
	}
}
