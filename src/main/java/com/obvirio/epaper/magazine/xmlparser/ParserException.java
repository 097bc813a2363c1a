/*
 * Checked exception for XML parse failures; ResponseTypeXmlParser puts the cause's toString() into
 * its message.
 */
package com.obvirio.epaper.magazine.xmlparser;

public class ParserException extends Exception {
    private static final long serialVersionUID = -303041494201966159L;

    public ParserException() {
        super();
    }

    public ParserException(String detailMessage) {
        super(detailMessage);
    }
}
