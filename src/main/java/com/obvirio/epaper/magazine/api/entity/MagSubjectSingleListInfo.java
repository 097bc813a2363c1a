/*
 * Pairs PageResultInfo's paging data with one raw list, mList, which is null until setmList stores
 * one; elements must be cast by the reader.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.util.ArrayList;

public class MagSubjectSingleListInfo extends PageResultInfo  {
	 ArrayList mList=null;

	public ArrayList getmList() {
		return mList;
	}

	public void setmList(ArrayList mList) {
		this.mList = mList;
	}
		

}
