/*
 * Gives XebParser a public no-argument constructor and adds no behaviour of its own.
 */
package com.obvirio.epaper.magazine.xeb;

/**
 * The parser the picture reader makes with no context or magazine; it is opened with
 * init(String, String, boolean).
 */
public class XebParserImpl extends XebParser {

    public XebParserImpl() {
        super();
    }
}
