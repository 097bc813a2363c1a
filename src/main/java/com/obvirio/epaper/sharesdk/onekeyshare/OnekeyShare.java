/*
 * Gathers share fields into one map, then show hands the whole map to the first platform of
 * PlatformGridView's cached list. When that list is null or empty, show uses ShareSDK's list
 * instead. The callback must be set before show, since show attaches whichever listener is current
 * at that moment.
 */
package com.obvirio.epaper.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 一键分享：收集分享的内容，show 时交给分享平台发送，结果回调给 setCallback 设置的监听。
 * 这里没有选择平台和编辑内容的界面：分享交给平台列表中的第一个平台。
 */
public class OnekeyShare {

	/**
	 * Keys are "title", "text", "imagePath", "imageUrl" and "url". Setting a field twice keeps the
	 * last value, and fields never set are absent from the map.
	 */
	private HashMap<String, Object> shareParams = new HashMap<String, Object>();
	// 为 true 时不显示编辑界面直接分享；这里没有编辑界面
	private boolean silent;
	private PlatformActionListener callback;

	public void setTitle(String title) {
		shareParams.put("title", title);
	}

	public void setText(String text) {
		shareParams.put("text", text);
	}

	public void setImagePath(String imagePath) {
		shareParams.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		shareParams.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		shareParams.put("url", url);
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Platform[] platforms = PlatformGridView.getPlatformList();
		if (platforms == null || platforms.length == 0) {
			platforms = ShareSDK.getPlatformList(context);
		}
		// With no platform from either source, show returns at once and the callback never fires.
		if (platforms == null || platforms.length == 0) {
			return;
		}
		Platform platform = platforms[0];
		platform.setPlatformActionListener(callback);
		platform.share(shareParams);
	}
}
