/*
 * Builds the cover screen for online reading. setTitle fills the title text and setCover loads the
 * cover image from a URL through ImageLoader. A default magazine picture shows while loading, for
 * an empty URL and on failure. The owner can attach a touch listener to the whole screen view.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.R;

/**
 * 在线阅读的封面页：刊名和封面图。
 */
public class OnlineReadCoverController extends ViewBaseController {

	ImageView iv_cover;
	TextView tv_title;
	protected DisplayImageOptions mOptions;

	public OnlineReadCoverController(Activity activity) {
		super(activity, R.id.online_read_cover, R.layout.online_read_cover);
	}

	@Override
	protected void initView() {
		iv_cover = (ImageView) mView.findViewById(R.id.iv_online_read_cover);
		tv_title = (TextView) mView.findViewById(R.id.tv_online_read_cover_title);
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_magazine).showImageForEmptyUri(R.drawable.default_magazine)
				.showImageOnFail(R.drawable.default_magazine).resetViewBeforeLoading(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 触摸封面时的处理
	 */
	public void setCoverOnTouch(View.OnTouchListener listener) {
		// Attached to the root view rather than to the image alone.
		mView.setOnTouchListener(listener);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setCover(String imgUrl) {
		ImageLoader.getInstance().displayImage(imgUrl, iv_cover, mOptions);
	}
}
