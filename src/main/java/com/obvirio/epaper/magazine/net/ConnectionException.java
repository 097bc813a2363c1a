/*
 * Carries a numeric failure reason next to the optional message so callers can branch on
 * getMsgType() instead of parsing text. The constructor that takes only a message leaves the
 * reason at 0, the unknown case.
 */
package com.obvirio.epaper.magazine.net;

/**
 * Failure of a request. msgType tells why: 0 unknown, 1 bad url, 2 no network, 6 network closed in
 * the settings, 7 wifi only without wifi, 999 other response code, 1000 io error, 1001 http 4xx,
 * 1002 http 5xx, 1003 http 3xx, 1015 storage, 1016 no data or parse error.
 */
public class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	private int msgType;

	public ConnectionException(String msg, int msgType) {
		super(msg);
		this.msgType = msgType;
	}

	public ConnectionException(int msgType) {
		this.msgType = msgType;
	}

	public ConnectionException(String msg) {
		super(msg);
	}

	public int getMsgType() {
		return msgType;
	}
}
