/*
 * Pairs a read-only title with a public news list object that starts null.
 */
package com.obvirio.epaper.magazine.api.entity;

/**
 * Related news of a news subject.
 */
public class OnlineNewsSubjectNewsResultInfo {
	public OnlineNewsListResultInfo mOnlineNewsList;

	String title;

	public String getTitle() {
		return title;
	}
}
