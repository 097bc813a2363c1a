/*
 * One part of a subject page: id and name can only be set, while href and blocktype can be read
 * back to load and place it.
 */
package com.obvirio.epaper.magazine.api.entity;

/**
 * One part of a subject page: its link and the block type that tells how to show it.
 */
public class MagPageResulItemtInfo {
	String id;

	String name;

	String href;

	int blocktype;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public int getBlocktype() {
		return blocktype;
	}

	public void setBlocktype(int blocktype) {
		this.blocktype = blocktype;
	}
}
