/*
 * Holds a news list response on top of BaseApiInfo: a public raw mList, a last-update time in
 * milliseconds and a num count. Each entry type, OnlineNewsResultInfo, is Serializable. It stores
 * a news item's id, titles, links, images, category, channel, comment count and publish time as
 * fields with getters and setters. Fields and accessors are interleaved, so a field may be
 * declared well below its getter.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class OnlineNewsListResultInfo  extends BaseApiInfo {
	/**
	 * No element type is declared, so readers cast each entry themselves. Null until assigned.
	 */
	public ArrayList mList;
	/**
	 * 上次更新的时间
	 */
	long currentTimeMills;
	/**
	 * num is a separate int from mList's size; nothing here keeps the two in step.
	 */
	int num;
	public long getCurrentTimeMills() {
		return currentTimeMills;
	}
	public int getNum() {
		return num;
	}
	/**
	 * Stores the value as given; the field is a long, so millisecond counts fit without overflow.
	 */
	public void setCurrentTimeMills(long currentTimeMills) {
		this.currentTimeMills = currentTimeMills;
	}
	public void setNum(int num) {
		this.num = num;
	}
	
	public static class OnlineNewsResultInfo implements Serializable {
		/**
		 * 新闻编号
		 */ 
		String id;
		/***
		 * 新闻地属性
		 * 0 = 新闻
		 * 1 == 轮播的新闻
		 * 2 导读的新闻
		 */
		int attr;

		String topicUrl;
		
		


		String category;

		String channel;

		/**
		 * 评论的个数
		 */
		String  cnum;
		
		String productName;
		
		String subTitle;
		/**
		 * getBigImg sits above its field, which is declared further down with a default of "".
		 * That is the only initialised field in this class, so it returns no null unless setBigImg
		 * stores one.
		 */
		public String getBigImg() {
			return bigImg;
		}
		

		String subjectHref;
		public String getSubjectHref() {
			return subjectHref;
		}

		public String getTitle() {
			return title;
		}
		public String getTopImg() {
			return topImg;
		}


		public String getTopicUrl() {
			return topicUrl;
		}
		public String getUrl() {
			return url;
		}
		/**
		 * The boolean getter uses the is prefix and the setter is setTop, so under JavaBeans
		 * naming the property is top, not isTop.
		 */
		public boolean isTop() {
			return isTop;
		}
		public void setSubjectHref(String subjectHref) {
			this.subjectHref = subjectHref;
		}

		public void setBigImg(String bigImg) {
			this.bigImg = bigImg;
		}



		public void setTitle(String title) {
			this.title = title;
		}
		/**
		 * The parameter isTop shadows the field, hence the this. qualifier.
		 */
		public void setTop(boolean isTop) {
			this.isTop = isTop;
		}
		public void setTopImg(String topImg) {
			this.topImg = topImg;
		}
		public void setTopicUrl(String topicUrl) {
			this.topicUrl = topicUrl;
		}
		public void setUrl(String url) {
			this.url = url;
		}


		
		/**
		 * 新闻地址
		 */
		String  url;
		String img;

		String title;
		/**
		 * 新闻发布的时间
		 */
		 String pubTime;

		 String commentUrl;

		
		/**
		 * commendCmmentUrl and commendNewsUrl are links kept apart from commentUrl and url; each
		 * is null until set.
		 */
		String commendCmmentUrl;

		String commendNewsUrl;

		String topImg;
		
		private String  bigImg="";


		/**
		 * Defaults to false, so an entry that was never set reads as not on top.
		 */
		boolean isTop;


		/**
		 * Returns the attr code documented above (0, 1 or 2); an unset entry reads 0.
		 */
		public int getAttr() {
			return attr;
		}
		public String getCategory() {
			return category;
		}
		public String getChannel() {
			return channel; 
		}
		public String getCnum() {
			return cnum;
		}
		public String getCommendCmmentUrl() {
			return commendCmmentUrl;
		}

		public String getCommendNewsUrl() {
			return commendNewsUrl;
		}
		

		public String getCommentUrl() {
			return commentUrl;
		}

		public String getId() {
			return id;
		}
		public String getImg() {
			return img;
		}
		public String getProductName() {
			return productName;
		}


		public String getPubTime() {
			return pubTime;
		}

		public String getSubTitle() {
			return subTitle;
		}

		public void setAttr(int attr) {
			this.attr = attr;
		}

		public void setCategory(String category) {
			this.category = category;
		}
		public void setChannel(String channel) {
			this.channel = channel;
		}
		public void setCnum(String cnum) {
			this.cnum = cnum;
		}
		public void setCommendCmmentUrl(String commendCmmentUrl) {
			this.commendCmmentUrl = commendCmmentUrl;
		}


		public void setCommendNewsUrl(String commendNewsUrl) {
			this.commendNewsUrl = commendNewsUrl;
		}
		

		public void setCommentUrl(String commentUrl) {
			this.commentUrl = commentUrl;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setImg(String img) {
			this.img = img;
		}
		public void setProductName(String productName) {
			this.productName = productName;
		}

		public void setPubTime(String pubTime) {
			this.pubTime = pubTime;
		}
		public void setSubTitle(String subTitle) {
			this.subTitle = subTitle;
		}
	}

}
