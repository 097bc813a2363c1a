/*
 * Carries the recommended magazines for MagItemListResultInfo.mRecommendList. It is a raw list
 * whose entries, per its trailing comment, are MagItemRecommendResultInfo objects, each holding
 * only an id, a cover image and a link as Strings.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.util.ArrayList;

public class MagItemRecommendListResultInfo {
	
	/**
	 * Raw list with no element type checked; readers cast each element to
	 * MagItemRecommendResultInfo. Null until assigned.
	 */
	public  ArrayList mList;  // ArrayList<MagItemRecommendResultInfo>
	
	/***
	 * 推荐订阅的杂志信息
	 */
	public static final class MagItemRecommendResultInfo {
		 String id;
		 String img;
		 String href;
		public final String getHref() {
			return href;
		}
		public final String getId() {
			return id;
		}
		public final String getImg() {
			return img;
		}
		public final void setHref(String href) {
			this.href = href;
		}
		public final void setId(String id) {
			this.id = id;
		}
		public final void setImg(String img) {
			this.img = img;
		}
	}

}
