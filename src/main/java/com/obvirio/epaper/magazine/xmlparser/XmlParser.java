package com.obvirio.epaper.magazine.xmlparser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Common base for the parsers. The protected constructor means only subclasses create instances.
 */
public abstract class XmlParser implements IXmlParser
{
	protected XmlParser()
	{}

	/**
	 * The text of a TEXT, CDSECT or ENTITY_REF event that nextToken reports; an entity the parser
	 * does not know stays as written.
	 */
	protected static String textPiece(XmlPullParser parser)
	{
		String text = parser.getText();
		return text != null ? text : "&" + parser.getName() + ";";
	}
}
