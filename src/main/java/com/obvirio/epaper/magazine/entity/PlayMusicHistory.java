/*
 * Keeps one entry of the song play history: identifying and display data for the track, where it
 * lives, and when it was last played. It also holds a play state that uses the music service's
 * message codes.
 */
package com.obvirio.epaper.magazine.entity;

import com.obvirio.epaper.magazine.service.IBinderMusicFileService;

/**
 * 用于保存播放的历史记录
 */
public class PlayMusicHistory extends Cache {

	/**
	 * Starts at the service's stop code, the same default MusicFile uses, so a new record reads as
	 * stopped.
	 */
	private int playStatue = IBinderMusicFileService.MESSAGE_PLAYMUSIC_STOP;

	public String getContentid() {
		return contentid;
	}

	public String getCopyright() {
		return copyright;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getImg() {
		return img;
	}

	public long getLastplaytime() {
		return lastplaytime;
	}

	public int getLimit() {
		return limit;
	}

	public int getPlayStatue() {
		return playStatue;
	}

	public String getSinger() {
		return singer;
	}

	public String getSong_name() {
		return song_name;
	}

	public String getSong_page_url() {
		return song_page_url;
	}

	public String getSong_preview_url() {
		return song_preview_url;
	}

	public String getSongid() {
		return songid;
	}

	public int getType() {
		return type;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setLastplaytime(long lastplaytime) {
		this.lastplaytime = lastplaytime;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setPlayStatue(int playStatue) {
		this.playStatue = playStatue;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public void setSong_name(String song_name) {
		this.song_name = song_name;
	}

	public void setSong_page_url(String song_page_url) {
		this.song_page_url = song_page_url;
	}

	public void setSong_preview_url(String song_preview_url) {
		this.song_preview_url = song_preview_url;
	}

	public void setSongid(String songid) {
		this.songid = songid;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * These fields sit below the accessors. Java resolves them regardless of order, so moving them
	 * changes nothing.
	 */
	private String contentid;
	private String song_name;
	private String song_preview_url;
	private String copyright;
	private String img;
	private int limit;
	/**
	 * Type defaults to 3, while every other numeric field starts at zero. setType replaces it.
	 */
	private int type = 3;
	private String filePath;
	private String songid;
	private String singer;
	private String song_page_url;
	/**
	 * Starts at 0 until setLastplaytime is called.
	 */
	private long lastplaytime;

	@Override
	public String toString() {
		// Only the class name and the inherited id are printed; the song fields are left out of
		// the text.
		return this.getClass().getName() + "@[" + "id=" + id + "]";
	}

}
