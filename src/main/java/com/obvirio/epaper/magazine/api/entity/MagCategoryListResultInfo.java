/*
 * Adds a public list of categories to PageResultInfo; each category carries name, info, image and
 * link.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.util.ArrayList;

/**
 * Magazine categories.
 */
public class MagCategoryListResultInfo extends PageResultInfo {
	public ArrayList<MagCategoryResultInfo> mList;


	/**
	 * One category.
	 */
	public static class MagCategoryResultInfo {
		String name;

		String info;

		String img;

		String href;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public void setImg(String img) {
			this.img = img;
		}

		/**
		 * href has a getter but no setter, so it is filled through the field itself.
		 */
		public String getHref() {
			return href;
		}
	}
}
