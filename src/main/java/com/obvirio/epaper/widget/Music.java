/*
 * Plain holder for one local song. Every field is read and written only through getters and
 * setters, with no checks. The strings stay null and size and time stay 0 until set.
 */
package com.obvirio.epaper.widget;

/**
 * 本地歌曲信息（MusicList 从媒体库读出）
 */
public class Music {

	private String title;
	private String singer;
	private String album;
	private long size;
	private long time;
	private String url;
	private String name;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
