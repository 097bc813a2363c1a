/*
 * Pairs the inherited paging data of PageResultInfo with one raw list, mList, that is null until
 * setmList stores one; callers cast elements themselves.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.util.ArrayList;

public class MagSubjectItemListInfo  extends PageResultInfo {
	  ArrayList mList=null;

	public ArrayList getmList() {
		return mList;
	}

	public void setmList(ArrayList mList) {
		this.mList = mList;
	}
	  
}
