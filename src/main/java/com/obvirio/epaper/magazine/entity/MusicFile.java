/*
 * Describes one song that is either stored on the device or reached online, with track and album
 * data, download and preview addresses, and a play state that starts at stopped. isCanPlaying
 * groups the music service's play message codes into idle states from which playback may begin.
 * isLocalFile tells local paths from web ones by their prefix.
 */
package com.obvirio.epaper.magazine.entity;

import com.obvirio.epaper.magazine.service.IBinderMusicFileService;

public class MusicFile extends Cache {
	private long albumId;
	private String song_name;
	private String displayName;
	private String singer;// 歌手
	private String album;// 专辑
	private long fileSize; // 文件尺寸
	private String filePath;// 文件存放地址
	private boolean check;
	private String contentid;
	private String durl;
	private String img;
	private int limit;
	private String song_preview_url;
	private String lrcTitle;
	private String lrcSize;
	private String copyright;
	private String song_page_url;
	private int type;
	private String songid;
	private int asRingTone;

	/**
	 * Holds one of the music service's play message codes rather than a separate enum. Starting at
	 * the stop code means a new file counts as playable.
	 */
	private int playStatue = IBinderMusicFileService.MESSAGE_PLAYMUSIC_STOP;

	public String getAlbum() {
		return album;
	}

	public long getAlbumId() {
		return albumId;
	}

	public int getAsRingTone() {
		return asRingTone;
	}

	public String getContentid() {
		return contentid;
	}

	public String getCopyright() {
		return copyright;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDurl() {
		return durl;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getImg() {
		return img;
	}

	public int getLimit() {
		return limit;
	}

	public String getLrcSize() {
		return lrcSize;
	}

	public String getLrcTitle() {
		return lrcTitle;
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

	/**
	 * Returns true when the stored code is stop, pause, error or complete, meaning playback is
	 * idle and may start. Any other code returns false.
	 */
	public boolean isCanPlaying() {
		return playStatue == IBinderMusicFileService.MESSAGE_PLAYMUSIC_STOP
				|| playStatue == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PAUSE
				|| playStatue == IBinderMusicFileService.MESSAGE_PLAYMUSIC_ERROR
				|| playStatue == IBinderMusicFileService.MESSAGE_PLAYMUSIC_COMPLETE;

	}

	public boolean isCheck() {
		return check;
	}

	/**
	 * 是否是本地文件
	 */
	public boolean isLocalFile() {
		// Any path not beginning with "http" counts as local, and "https" addresses count as
		// remote. For example, "/sdcard/a.mp3" gives true. filePath must be set first, because a
		// null path throws NullPointerException here.
		return !filePath.startsWith("http");
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public void setAsRingTone(int asRingTone) {
		this.asRingTone = asRingTone;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setDurl(String durl) {
		this.durl = durl;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setLrcSize(String lrcSize) {
		this.lrcSize = lrcSize;
	}

	public void setLrcTitle(String lrcTitle) {
		this.lrcTitle = lrcTitle;
	}

	/**
	 * Accepts any int. isCanPlaying recognises only the four idle codes, so any other value reads
	 * as not playable.
	 */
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

	@Override
	public String toString() {
		// Prints only the class name and the inherited id, so two songs with the same id print
		// alike.
		return this.getClass().getName() + "@[" + "id=" + id + "]";
	}
}
