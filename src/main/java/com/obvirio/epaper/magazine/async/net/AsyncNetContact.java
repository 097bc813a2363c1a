/*
 * Declares the HTTP verbs and result kinds used to configure asynchronous network requests.
 */
package com.obvirio.epaper.magazine.async.net;

public interface AsyncNetContact {

	public enum HTTP_METHOD {
		GET, POST, PUT, DELETE, TRACE, CONNECT
	}

	public enum RESULT_TYPE {
		XMLPAGE, XMLRESPONSE, XMLRSP, BITMAP, JSON, FILE, TEXT
	}

}
