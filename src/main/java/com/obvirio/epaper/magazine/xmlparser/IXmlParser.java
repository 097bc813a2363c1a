/*
 * Declares parsing an XML stream into an XmlObject, with failures reported as ParserException.
 */
package com.obvirio.epaper.magazine.xmlparser;

import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;

import java.io.InputStream;

public interface IXmlParser {
    public XmlObject parse(InputStream inputStream) throws ParserException;
}
