/*
 * Holds the app-wall list as a public ArrayList of AppWallInfo on top of the PageResultInfo
 * fields.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.util.ArrayList;

/**
 * Apps of the app wall.
 */
public class AppWallListResultInfo extends PageResultInfo {
	/**
	 * Public and unset here, so it stays null until a parser assigns it.
	 */
	public ArrayList<AppWallInfo> mList;


	/**
	 * One app: title, icon and download link.
	 */
	public static class AppWallInfo {
		String title;

		String imgUrl;

		String downloadUrl;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}
	}
}
