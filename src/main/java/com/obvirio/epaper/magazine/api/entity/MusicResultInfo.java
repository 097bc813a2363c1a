package com.obvirio.epaper.magazine.api.entity;

public class MusicResultInfo {

	/**
	 * Public and null until assigned; check before reading album details.
	 */
	public MusicItem  musicItem;

	public RingbackMusicItem   ringbackMusicItem;

	public RingingItem   ringingItem;

	/**
	 * These capitalised fields are assigned in the setters without this., which works because each
	 * parameter name differs from its field.
	 */
	String SongImageUrl;

	String Song_Name;

	String Song_Preview_Url;

	String Song_Singer;


	public String getSongImageUrl() {
		return SongImageUrl;
	}

	public String getSong_Name() {
		return Song_Name;
	}

	public String getSong_Preview_Url() {
		return Song_Preview_Url;
	}
	
	public String getSong_Singer() {
		return Song_Singer;
	}

	/**
	 * The parameter songImageUrl differs from the field SongImageUrl only in the case of its first
	 * letter, so the bare assignment targets the field.
	 */
	public void setSongImageUrl(String songImageUrl) {
		SongImageUrl = songImageUrl;
	}

	public void setSong_Name(String songName) {
		Song_Name = songName;
	}

	public void setSong_Preview_Url(String songPreviewUrl) {
		Song_Preview_Url = songPreviewUrl;
	}
	public void setSong_Singer(String songSinger) {
		Song_Singer = songSinger;
	}

	/*****
	 * 专辑信息描叙
	 *
	 */
	public static final class MusicItem {
		/**
		 * type has no documented codes here; it defaults to 0 when not set.
		 */
		int type;
		String contentId; 
		String orderUrl;
		/**
		 * Price is kept as text, so a caller summing or comparing prices must parse it and handle
		 * malformed values.
		 */
		String price;
		String size;
		String copyRight;
		public final String getContentId() {
			return contentId;
		}
		public final String getCopyRight() {
			return copyRight;
		}
		public final String getOrderUrl() {
			return orderUrl;
		}
		public final String getPrice() {
			return price;
		}
		public final String getSize() {
			return size;
		}
		public final int getType() {
			return type;
		}
		public final void setContentId(String contentId) {
			this.contentId = contentId;
		}
		public final void setCopyRight(String copyRight) {
			this.copyRight = copyRight;
		}
		public final void setOrderUrl(String orderUrl) {
			this.orderUrl = orderUrl;
		}
		public final void setPrice(String price) {
			this.price = price;
		}
		public final void setSize(String size) {
			this.size = size;
		}
		public final void setType(int type) {
			this.type = type;
		}
	}

	/*******
	 * 彩铃信息描叙
	 *
	 */
	public static final class RingbackMusicItem {
		/**
		 * Accessors come before the fields here, unlike in MusicItem; Java allows members in any
		 * order, so behaviour is the same.
		 */
		public final String getContentId() {
			return contentId;
		}
		public final String getCopyRight() {
			return copyRight;
		}
		public final String getOrderUrl() {
			return orderUrl;
		}
		public final String getPrice() {
			return price;
		}
		public final int getType() {
			return type;
		}
		public final String getValid_date() {
			return valid_date;
		}
		public final void setContentId(String contentId) {
			this.contentId = contentId;
		}
		public final void setCopyRight(String copyRight) {
			this.copyRight = copyRight;
		}
		public final void setOrderUrl(String orderUrl) {
			this.orderUrl = orderUrl;
		}
		public final void setPrice(String price) {
			this.price = price;
		}
		public final void setType(int type) {
			this.type = type;
		}
		public final void setValid_date(String valid_date) {
			this.valid_date = valid_date;
		}
		int type;
		String contentId; 
		String orderUrl;
		String price;
		/**
		 * Validity date is kept as text; this class never parses or checks it.
		 */
		String valid_date;
		String copyRight;
	}

	/******
	 * 铃声信息描述
	 */
	public static final class RingingItem {
		
		/**
		 * Same fields as MusicItem minus size, with nothing extra of its own.
		 */
		int type;
		String contentId; 
		String orderUrl;
		String price;
		String copyRight;
		public final String getContentId() {
			return contentId;
		}
		public final String getCopyRight() {
			return copyRight;
		}
		public final String getOrderUrl() {
			return orderUrl;
		}
		public final String getPrice() {
			return price;
		}
		public final int getType() {
			return type;
		}
		public final void setContentId(String contentId) {
			this.contentId = contentId;
		}
		public final void setCopyRight(String copyRight) {
			this.copyRight = copyRight;
		}
		public final void setOrderUrl(String orderUrl) {
			this.orderUrl = orderUrl;
		}
		public final void setPrice(String price) {
			this.price = price;
		}
		public final void setType(int type) {
			this.type = type;
		}
	}

}
