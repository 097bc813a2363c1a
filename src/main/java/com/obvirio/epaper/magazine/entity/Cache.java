/*
 * Serializable base holding a single string id; subclasses such as Subject inherit it through the
 * protected field and its getter and setter.
 */
package com.obvirio.epaper.magazine.entity;

import java.io.Serializable;

/**
 * Base of every item kept in the local tables and caches; id is the key its subclasses share.
 */
public class Cache implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String id;

	public Cache() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
