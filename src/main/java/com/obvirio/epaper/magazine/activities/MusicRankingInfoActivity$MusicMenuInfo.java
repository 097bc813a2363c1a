/*
 * Holds a playlist's title, song count and drawable id for one row of the add-to-playlist dialog;
 * ChangeMusicView fills it and MyAdapter reads it.
 */
package com.obvirio.epaper.magazine.activities;

import java.io.Serializable;

public class MusicRankingInfoActivity$MusicMenuInfo implements  Serializable{
	private static final long serialVersionUID = -7021467493035818552L;
	final MusicRankingInfoActivity activity;
	int resid;
	/**
	 * Song count, shown in parentheses beside the title.
	 */
	int num;
	String title;
	
	
	
	public MusicRankingInfoActivity$MusicMenuInfo(MusicRankingInfoActivity activity) {
		super();
		this.activity = activity;
	}
	public int getNum() {
		return num;
	}
	public int getResid() {
		return resid;
	}
	public String getTitle() {
		return title;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public void setResid(int resid) {
		this.resid = resid;
	}
	public void setTitle(String title) {
		this.title = title;
	}

}
