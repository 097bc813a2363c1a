/*
 * Wraps one untyped list of entries alongside the paging data inherited from PageResultInfo; mList
 * starts null and changes only through setmList.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.util.ArrayList;

public class MagPageListResultInfo extends PageResultInfo {
  ArrayList mList=null;

public ArrayList getmList() {
	return mList;
}

public void setmList(ArrayList mList) {
	this.mList = mList;
}
  

}
