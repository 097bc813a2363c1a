/*
 * Song result that adds an int limit and the preview playback URL to the fields inherited from
 * RspResultInfo.
 */
package com.obvirio.epaper.magazine.api.entity;

public class SongResultInfo extends RspResultInfo {

	/**
	 * Defaults to 0 until setLimit is called.
	 */
	int limit;

	/**
	 * 试听的歌曲地址
	 */
	String song_url_playing;

	public int getLimit() {
		return limit;
	}

	public String getSong_url_playing() {
		return song_url_playing;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * 试听的歌曲地址
	 * 
	 * @param song_url_playing
	 */
	public void setSong_url_playing(String song_url_playing) {
		this.song_url_playing = song_url_playing;
	}

}
