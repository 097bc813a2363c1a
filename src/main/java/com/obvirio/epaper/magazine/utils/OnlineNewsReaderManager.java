/*
 * Sorts online articles into categories from their category code and their topic and comment URLs,
 * then opens the matching screen. LaunchOnlineReaderOrSubject classifies the clicked article with
 * getOnlineCategory, converts API results to OnlineNewsInfo through OnlineNewsResultToInfo, and
 * passes them in an Intent Bundle. The classifiers are static and no state is kept between calls.
 */
package com.obvirio.epaper.magazine.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.activities.OnlineNewsReaderActivity;
import com.obvirio.epaper.magazine.activities.OnlineNewsSubjectActivity;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo.OnlineNewsResultInfo;

import java.util.ArrayList;

/**
 * 通过enum类型来区分文章的类型，根据类型启用不同的Activity
 * 
 *
 */
public class OnlineNewsReaderManager {	
		
	/**
	 * The numbers in the member comments are the category codes matched. NOTICE, BIGIMG, NOIMG and
	 * MULTIMG are only returned by the OnlineNewsResultInfo overload.
	 */
	public static enum ONLINE_CATEGORY {		
		CATEGORY_NONE,	//文章为null
		
		CATEGORY_NEWS,	//null、空或0
		CATEGORY_SUBJECT,	//2
		CATEGORY_MV,	//6
		CATEGORY_NOTICE, //没有话题或评论地址的文章				
		
		CATEGORY_OTHER,	//除了以上类型的其它类型
		CATEGORY_BIGIMG,	//4
		CATEGORY_NOIMG, //5
		CATEGORY_MULTIMG   //3
	};
	
	public OnlineNewsReaderManager() {		
	}
	
	/**
	 * 根据文章内容获取分类
	 * @param news 文章，可为null
	 * @return 文章分类
	 */
	public static ONLINE_CATEGORY getOnlineCategory (OnlineNewsInfo news) {
		// Only a null article leaves this default of CATEGORY_NONE.
		ONLINE_CATEGORY category = ONLINE_CATEGORY.CATEGORY_NONE;
		if (null == news) {
		} else if (null == news.getCategory() || news.getCategory().equals("")|| news.getCategory().equals("0")) {
			category = ONLINE_CATEGORY.CATEGORY_NEWS;		
		} else if (news.getCategory().equals("2")) {
			category = ONLINE_CATEGORY.CATEGORY_SUBJECT;
		} else if (news.getCategory().equals("6")) {
			category = ONLINE_CATEGORY.CATEGORY_MV;
		} else {
			category = ONLINE_CATEGORY.CATEGORY_OTHER;
		}
		return category;		
	}
	
	/**
	 * The URL check runs before the code check, so an article with code "2" but an empty comment
	 * URL becomes CATEGORY_NOTICE, not CATEGORY_SUBJECT. Any unmatched code, such as "7", gives
	 * CATEGORY_OTHER.
	 */
	public static ONLINE_CATEGORY getOnlineCategory (OnlineNewsResultInfo news) {
		ONLINE_CATEGORY category = ONLINE_CATEGORY.CATEGORY_NONE;
		if (null == news) {
		} else if (TextUtils.isEmpty(news.getTopicUrl()) || TextUtils.isEmpty(news.getCommentUrl())) {			
			category = ONLINE_CATEGORY.CATEGORY_NOTICE;		
		} else if (null == news.getCategory() || news.getCategory().equals("")|| news.getCategory().equals("0")) {
			category = ONLINE_CATEGORY.CATEGORY_NEWS;
		} else if (news.getCategory().equals("2")) {
			category = ONLINE_CATEGORY.CATEGORY_SUBJECT;
		} else if (news.getCategory().equals("6")) {
			category = ONLINE_CATEGORY.CATEGORY_MV;
		} else if(news.getCategory().equals("4")){
			category = ONLINE_CATEGORY.CATEGORY_BIGIMG;
		} else if(news.getCategory().equals("5")){
			category = ONLINE_CATEGORY.CATEGORY_NOIMG;
		} else if(news.getCategory().equals("3")){
			category = ONLINE_CATEGORY.CATEGORY_MULTIMG;
		}else {
			category = ONLINE_CATEGORY.CATEGORY_OTHER;
		}
		return category;		
	}
	
	
	/**
	 * 根据点击的文章和文章所属的list启动相应的Activity
	 * @param mContext
	 * @param mNewsInfos 文章所属的list，可为null
	 * @param news 点击的文章
	 */
	public void LaunchOnlineReaderOrSubject(Context mContext, ArrayList mNewsInfos, OnlineNewsResultInfo news) {		
		/**
		 * 有list且不是专题时，带上整个list和点击的位置进入阅读
		 */
		if (mNewsInfos != null && news != null && getOnlineCategory(news) != ONLINE_CATEGORY.CATEGORY_SUBJECT){//正常新闻的情况下
			// Holds only the non-null, titled, non-subject entries, so the reader can page through
			// them in list order.
			ArrayList reallyList = new ArrayList<OnlineNewsInfo>();
			//筛选出专题以外的文章
			int j = 0;
			for (int i = 0; i < mNewsInfos.size(); i++) {
				// Every element of mNewsInfos must be an OnlineNewsResultInfo, or this cast throws
				// ClassCastException.
				OnlineNewsResultInfo newsResult = (OnlineNewsResultInfo) mNewsInfos.get(i);
				if (newsResult != null && newsResult.getTitle() != null && getOnlineCategory(newsResult) != ONLINE_CATEGORY.CATEGORY_SUBJECT) {
					OnlineNewsInfo newsInfo = OnlineNewsResultToInfo(newsResult);
					reallyList.add(newsInfo);
					// A match needs both the same id and an equal title. If several entries match,
					// the last one sets the position.
					if (news.getId() == newsInfo.getId() && news.getTitle().equals(newsInfo.getTitle())) {
						j = reallyList.size() - 1;
					}
				}
			}
						
			Intent intent = new Intent(mContext, OnlineNewsReaderActivity.class);
			Bundle extras = new Bundle();
			// The reader gets the index into the filtered list, not into mNewsInfos.
			extras.putInt("position", j);
			extras.putSerializable("online_news_infos", reallyList);
			intent.putExtras(extras);
			mContext.startActivity(intent);
			
		} else {/**
		 *没有list或者是专题时，按分类单独打开这一篇文章
		 **/
		if (news != null && getOnlineCategory(news) != ONLINE_CATEGORY.CATEGORY_SUBJECT && getOnlineCategory(news) != ONLINE_CATEGORY.CATEGORY_NOTICE) {
			Intent intent = new Intent(mContext, OnlineNewsReaderActivity.class);
			Bundle extras = new Bundle();
			extras.putSerializable("online_news_info", OnlineNewsResultToInfo(news));
			intent.putExtras(extras);
			mContext.startActivity(intent);
		} else if(news != null && getOnlineCategory(news) == ONLINE_CATEGORY.CATEGORY_SUBJECT){
			Intent intent = new Intent(mContext, OnlineNewsSubjectActivity.class);
			Bundle extras = new Bundle();
			extras.putSerializable("online_news_info", OnlineNewsResultToInfo(news));
			intent.putExtras(extras);
			mContext.startActivity(intent);
		}else if(news!=null&&getOnlineCategory(news)==ONLINE_CATEGORY.CATEGORY_NOTICE){
			Intent intent = new Intent(mContext, OnlineNewsReaderActivity.class);
			Bundle extras = new Bundle();
			extras.putSerializable("online_news_info", OnlineNewsResultToInfo(news));
			// Notice articles have no topic or comment URL, so the reader is told to hide comments
			// and sharing.
			extras.putBoolean("show_comment", false);
			extras.putBoolean("show_share", false);
			intent.putExtras(extras);
			mContext.startActivity(intent);
		}
	}
	}
	
	/**
	 * 将接口返回的文章转换为OnlineNewsInfo
	 * @param sourceNews 接口返回的文章
	 * @return 转换后的文章
	 */
	public OnlineNewsInfo OnlineNewsResultToInfo(OnlineNewsResultInfo sourceNews) {
		// sourceNews must not be null, since its getters are called without a check.
		OnlineNewsInfo onlineNewsInfo = new OnlineNewsInfo();
		onlineNewsInfo.setId(sourceNews.getId());
		// The creation time is the moment of conversion, not a value copied from the source.
		onlineNewsInfo.setCeateTaskTime(System.currentTimeMillis());
		onlineNewsInfo.setTitle(sourceNews.getTitle());
		onlineNewsInfo.setSubTitle(sourceNews.getSubTitle());
		onlineNewsInfo.setUrl(sourceNews.getUrl());
		onlineNewsInfo.setImg(sourceNews.getImg());
		onlineNewsInfo.setBigImg(sourceNews.getBigImg());
		onlineNewsInfo.setPubTime(sourceNews.getPubTime());
		onlineNewsInfo.setProductName(sourceNews.getProductName());
		onlineNewsInfo.setTopImg(sourceNews.getTopImg());
		onlineNewsInfo.setTop(sourceNews.isTop());
		onlineNewsInfo.setAttr(sourceNews.getAttr());
		onlineNewsInfo.setTopicUrl(sourceNews.getTopicUrl());
		onlineNewsInfo.setCommentUrl(sourceNews.getCommentUrl());
		onlineNewsInfo.setCnum(sourceNews.getCnum());
		onlineNewsInfo.setSubjectHref(sourceNews.getSubjectHref());
		onlineNewsInfo.setCategory(sourceNews.getCategory());
		onlineNewsInfo.setCommendNewsUrl(sourceNews.getCommendNewsUrl());
		onlineNewsInfo.setCommendCmmentUrl(sourceNews.getCommendCmmentUrl());
		return onlineNewsInfo;
	}
}
