/*
 * Adds a public list of home tabs to PageResultInfo; each tab is a plain bean with getters and
 * setters for link, title, selected state and block type.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.util.ArrayList;

/**
 * Tabs of the magazine home.
 */
public class MagChannelListResultInfo extends PageResultInfo {
	public ArrayList<MagChannelResultInfo> mList;


	/**
	 * One tab: its page, title, whether it is selected and the block type that picks its screen.
	 */
	public static class MagChannelResultInfo {
		String href;

		String title;

		/**
		 * Defaults to false; nothing here keeps only one tab selected, so callers decide which tab
		 * wins.
		 */
		boolean selected;

		int blocktype;

		public String getHref() {
			return href;
		}

		public void setHref(String href) {
			this.href = href;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public int getBlocktype() {
			return blocktype;
		}

		public void setBlocktype(int blocktype) {
			this.blocktype = blocktype;
		}
	}
}
