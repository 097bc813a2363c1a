/*
 * Adds to PageResultInfo a public list of magazine entries; each entry holds ids, names, images,
 * frequency, a url and a subscribed value kept as an int, and only title and cover image can be
 * read back.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.util.ArrayList;

/**
 * Magazines of a category, a search or a recommend list.
 */
public class MagCategoryItemListResultInfo extends PageResultInfo {
	/**
	 * Public and never created here, so it stays null until filled; readers should check before
	 * iterating.
	 */
	public ArrayList<MagCategoryItemResultInfo> mList;


	/**
	 * One magazine of the list.
	 */
	public static class MagCategoryItemResultInfo {
		String id;

		String name;

		String title;

		String desc;

		String cover_img;

		String bigimg;

		String frequency;

		String url;

		/**
		 * An int rather than a boolean, set as received; nothing here limits it to 0 or 1.
		 */
		int subscribed;

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getCover_img() {
			return cover_img;
		}

		public void setCover_img(String cover_img) {
			this.cover_img = cover_img;
		}

		public void setBigimg(String bigimg) {
			this.bigimg = bigimg;
		}

		public void setFrequency(String frequency) {
			this.frequency = frequency;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setSubscribed(int subscribed) {
			this.subscribed = subscribed;
		}
	}
}
