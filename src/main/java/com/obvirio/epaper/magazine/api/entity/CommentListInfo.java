/*
 * Pairs a list of comments with the total comment count, which is stored separately and may be
 * larger than the list.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.util.List;

/**
 * Comments of a news item and how many there are.
 */
public class CommentListInfo extends PageResultInfo {
	List<CommentInfo> mList;

	/**
	 * The getter returns a raw List, so callers cast each element back to CommentInfo.
	 */
	public List getmList() {
		return mList;
	}

	public void setmList(List<CommentInfo> mList) {
		this.mList = mList;
	}

	int totalCommentNum;

	public int getTotalCommentNum() {
		return totalCommentNum;
	}

	public void setTotalCommentNum(int totalCommentNum) {
		this.totalCommentNum = totalCommentNum;
	}
}
