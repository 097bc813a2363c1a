/*
 * Pairs PageResultInfo's paging data with one raw list. mList is public, so callers can read or
 * replace it directly as well as through the accessors, and it is null until assigned.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.util.ArrayList;

public class MagSubjectListInfo extends PageResultInfo {
	 public ArrayList mList=null;

	public ArrayList getmList() {
		return mList;
	}

	public void setmList(ArrayList mList) {
		this.mList = mList;
	}
	 

}
