/*
 * Holds a ranked music list on top of BaseApiInfo: a public raw mList, a last-update time and a
 * num count. Its nested MusicRankResultInfo has the same fields as MusicResultInfo: song name,
 * singer, image, preview link and three public offer descriptors. Here the entry and each of its
 * nested classes implement Serializable, so an entry and its attached offers can be serialized
 * together. Prices, sizes and dates remain Strings throughout.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class OnlineRankMusicListResultInfo  extends BaseApiInfo {
	/**
	 * Raw list with no declared element type; readers cast each entry. Null until assigned.
	 */
	public ArrayList mList;
	/**
	 * 上次更新的时间
	 */
	long currentTimeMills;
	/**
	 * The count is held apart from mList; nothing here ties it to the list's size.
	 */
	int num;
	
	public long getCurrentTimeMills() {
		return currentTimeMills;
	}
	public int getNum() {
		return num;
	}
	public void setCurrentTimeMills(long currentTimeMills) {
		this.currentTimeMills = currentTimeMills;
	}
	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * Java serialization requires every non-transient field to be serializable; the three offer
	 * classes below implement Serializable, so an entry with offers attached serializes without
	 * failing on them.
	 */
	public static class MusicRankResultInfo implements Serializable {

		/**
		 * Public and null until assigned; a null reference serializes as null.
		 */
		public MusicItem  musicItem;

		public RingbackMusicItem   ringbackMusicItem;

		public RingingItem   ringingItem;

		/**
		 * The setters below assign these capitalised fields without this., relying on parameter
		 * names that differ from the field names.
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
		public static final class MusicItem implements Serializable {
			/**
			 * type carries no documented codes here; it is 0 when never set.
			 */
			int type;
			String contentId; 
			String orderUrl;
			/**
			 * Kept as text; callers must parse it themselves.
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
		public static final class RingbackMusicItem implements Serializable {
			/**
			 * Accessors come before the fields in this class; member order has no effect on
			 * behaviour.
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
			 * Validity date is kept as text and is not parsed here.
			 */
			String valid_date;
			String copyRight;
		}

		/******
		 * 铃声信息描述
		 */
		public static final class RingingItem implements Serializable {
			
			/**
			 * Same fields as MusicItem without size.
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

}
