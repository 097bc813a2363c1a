/*
 * Adds to BaseApiInfo a public lastModify string and a public list of news channels; each channel
 * is a Serializable bean of id, titles, image, link and three int fields.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Channels of the online news.
 */
public class OnlineChannelListResultInfo extends BaseApiInfo {
	/**
	 * A string as received, not parsed into a time; it starts null.
	 */
	public String lastModify;

	public ArrayList<OnlineChannelResultInfo> mList;


	/**
	 * One news channel.
	 */
	public static class OnlineChannelResultInfo implements Serializable {
		/**
		 * Fixed at 1 so a serialized channel still reads back after compatible class changes.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Builds an empty channel; every field is then filled through its setter.
		 */
		public OnlineChannelResultInfo() {
		}

		String id;

		String title;

		String subTitle;

		String img;

		String href;

		/**
		 * type, select and level are ints that start at 0 and are stored without range checks.
		 */
		int type;

		int select;

		int level;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSubTitle() {
			return subTitle;
		}

		public void setSubTitle(String subTitle) {
			this.subTitle = subTitle;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getHref() {
			return href;
		}

		public void setHref(String href) {
			this.href = href;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getSelect() {
			return select;
		}

		public void setSelect(int select) {
			this.select = select;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}
	}
}
