/*
 * Holds one pending usage event that LogUploader fills in. A music preview sets type, time,
 * contentid, durl and columnid, while a magazine read sets type, time and pid.
 */
package com.obvirio.epaper.floating;

import com.obvirio.epaper.magazine.entity.Cache;

public class UploadLog extends Cache {

	private static final long serialVersionUID = -105758592003944733L;
	
	/**
	 * LogUploader puts these values into its selection strings for UploadLogManager, so a log is
	 * queried and deleted only by matching one of them.
	 */
	public static final int TYPE_MUSIC_PREVIEW = 0;
	public static final int TYPE_MAGAZINE_READ = 1;
	
	public int type = TYPE_MUSIC_PREVIEW;
	public String contentid;
	public String pid;
	public Long time;
	public String durl;
	public String columnid;
	
	public String getColumnid() {
		return columnid;
	}
	public String getContentid() {
		return contentid;
	}
	public String getDurl() {
		return durl;
	}
	public String getPid() {
		return pid;
	}
	/**
	 * Unboxes the Long field, so setTime must be called before this.
	 */
	public long getTime() {
		return time;
	}
	public int getType() {
		return type;
	}
	public void setColumnid(String columnid) {
		this.columnid = columnid;
	}
	public void setContentid(String contentid) {
		this.contentid = contentid;
	}
	public void setDurl(String durl) {
		this.durl = durl;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}
