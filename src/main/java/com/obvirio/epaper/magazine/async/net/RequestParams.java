/*
 * Keeps one map of pairs that both render methods walk in the same order, so the encoded and plain
 * strings list the same pairs.
 */
package com.obvirio.epaper.magazine.async.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters kept in the order they were put. getParamString() gives them url-encoded
 * (UTF-8) for a query string, toString() gives them as written.
 */
public class RequestParams {

	private LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	/**
	 * Null keys or values are dropped without notice; a repeated key replaces the value but keeps
	 * its first position.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public String getParamString() {
		StringBuilder result = new StringBuilder();
		// Example: put("q", "a b") then put("p", "1") gives q=a+b&p=1, as URLEncoder turns a space
		// into a plus; with no pairs the result is empty.
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (result.length() > 0) {
				result.append("&");
			}
			try {
				result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result.toString();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (result.length() > 0) {
				result.append("&");
			}
			result.append(entry.getKey());
			result.append("=");
			result.append(entry.getValue());
		}
		return result.toString();
	}
}
