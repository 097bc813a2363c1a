/*
 * Adds a list of ImageItemInfo entries to PageResultInfo; mList stays null until setmList is
 * called.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.util.ArrayList;

/**
 * Images of a subject page.
 */
public class ImageListInfo extends PageResultInfo {
	ArrayList<ImageItemInfo> mList;

	public ArrayList getmList() {
		return mList;
	}

	public void setmList(ArrayList<ImageItemInfo> mList) {
		this.mList = mList;
	}
}
