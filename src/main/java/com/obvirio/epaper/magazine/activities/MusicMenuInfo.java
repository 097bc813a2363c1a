/*
 * Holds one playlist row for the list screen: its title, the drawable resource drawn beside it and
 * its song count. The owning activity is only stored by the constructor.
 */
package com.obvirio.epaper.magazine.activities;

import java.io.Serializable;

public class MusicMenuInfo implements Serializable{
	private static final long serialVersionUID = -7021467493035818552L;
	final MusicQueueActivity activity;
	String title;
	int resid;
	int num;
	public MusicMenuInfo(MusicQueueActivity activity){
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
