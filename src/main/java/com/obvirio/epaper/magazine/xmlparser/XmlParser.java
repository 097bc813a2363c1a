package com.obvirio.epaper.magazine.xmlparser;

/**
 * Common base for the parsers. The protected constructor means only subclasses create instances.
 */
public abstract class XmlParser implements IXmlParser
{
	protected XmlParser()
	{}
}
