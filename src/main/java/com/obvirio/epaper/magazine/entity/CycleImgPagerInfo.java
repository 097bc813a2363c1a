/*
 * Generic pager page holding an image url and title, with the source item in the public field t of
 * any type; t starts null.
 */
package com.obvirio.epaper.magazine.entity;

/**
 * One page of a cycling image pager: its image and title, and in t the item it was made from.
 */
public class CycleImgPagerInfo<T> {

	public T t;

	private String img;

	private String title;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
