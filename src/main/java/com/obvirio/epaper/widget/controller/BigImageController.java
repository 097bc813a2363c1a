/*
 * Binds one news item to a header made of an image, a title and a publish-time text, which
 * initView looks up in the controller's view. Clicks on the image or title go through onClick to
 * an optional BigImageController$OnBigImageClickListener set with setOnBigImageClickListener.
 * setData picks the first available image URL, loads it through Universal Image Loader with the
 * shared options, and fills the title and time. The setters use the views found in initView, so
 * initView must have run before they are called.
 */
package com.obvirio.epaper.widget.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.R;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 界面顶部的图片Controller
 * 
 * 
 */
@SuppressLint("NewApi")
public class BigImageController extends ViewBaseController implements View.OnClickListener {

	// 顶部图片查看器
	private ImageView mBigImage;

	// 标题
	private TextView mTitle;

	// 时间
	private TextView mTime_title;

	// 清单中的顶部图片点击回调
	private BigImageController$OnBigImageClickListener mOnBigImageClickListener;

	// 图片显示选项：内存缓存、磁盘缓存、RGB_565
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	// 图片查看器
	public BigImageController(Activity activity, View parent, boolean needInflate) {
		// Passes R.id.top_news as the view id, and the top_news layout only when needInflate is
		// true; otherwise -1 goes in as the layout.
		super(activity, parent, R.id.top_news, needInflate ? R.layout.top_news : -1);
	}

	/**
	 * Day-only format used to compare the first ten characters of a publish time with today and
	 * yesterday.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	OnlineNewsListResultInfo.OnlineNewsResultInfo mData;
	/**
	 * Reference time for fomatterDate. It is read from the clock on the first non-empty call and
	 * then reused, so later calls compare against that same day.
	 */
	long currentTimeMills;
	/**
	 * Returns 今天 when the first ten characters equal today's yyyy-MM-dd, 昨天 when they equal the
	 * date 86400000 ms earlier, and otherwise the input unchanged.
	 */
	private String fomatterDate(String publishtime) {

		// Null or empty input gives an empty string.
		if (TextUtils.isEmpty(publishtime)) {
			publishtime = "";
		} else {
			if(currentTimeMills == 0) currentTimeMills = System.currentTimeMillis();
			// Input shorter than ten characters makes substring throw.
			String month = publishtime.substring(0, 10);

			String today = sdf.format(new Date(currentTimeMills));
			String anotherDay = sdf.format(new Date(currentTimeMills - 86400000));
			if (month.equals(today)) {
				publishtime = "今天";
			} else if (month.equals(anotherDay)) {
				publishtime = "昨天";
			}
		}
		return publishtime;
	}

	@Override
	protected void initView() {
		mBigImage = (ImageView) mView.findViewById(R.id.big_image);
		mTitle = (TextView) mView.findViewById(R.id.title);
		mTime_title = (TextView) mView.findViewById(R.id.time_title);
		// Both the title and the image report to onClick, and the listener receives whichever View
		// was tapped.
		mTitle.setOnClickListener(this);
		mBigImage.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped while no listener is set.
		if (mOnBigImageClickListener != null) {
			mOnBigImageClickListener.onBigImageClicked(v);
		}
	}

	@Override
	public void setBackgroundResource(int drawableId) {
		mBigImage.setBackgroundResource(drawableId);
		// Also forces the image visible.
		mBigImage.setVisibility(View.VISIBLE);
	}

	public void setData(OnlineNewsListResultInfo.OnlineNewsResultInfo data) {

		// The item is stored before the null check, so a null item replaces the current data.
		mData = data;
		
		// A null item leaves the views showing whatever they had before.
		if(mData != null) {
			
			// Image choice is a non-empty top image, else any non-null big image (even an empty
			// one), else the plain image.
			if (mData.getTopImg() != null && !mData.getTopImg().isEmpty()) {
				ImageLoader.getInstance().displayImage(mData.getTopImg(), mBigImage, mOptions);
				
			} else if(mData.getBigImg()!= null){
				ImageLoader.getInstance().displayImage(mData.getBigImg(), mBigImage, mOptions);
			} else {
				ImageLoader.getInstance().displayImage(mData.getImg(), mBigImage, mOptions);
			}
			
			mTitle.setText((mData.getTitle() != null)?mData.getTitle():"");
			
			mTime_title.setText(mData.getPubTime());
		}
	}

	/**
	 * 设置顶部图片点击回调
	 * 
	 * @param mOnBigImageClickListener
	 */
	public void setOnBigImageClickListener(BigImageController$OnBigImageClickListener mOnBigImageClickListener) {
		this.mOnBigImageClickListener = mOnBigImageClickListener;
	}

	/**
	 * 设置图片标题文本
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces this controller as the click handler of both views, so onClick and the
	 * BigImageController$OnBigImageClickListener no longer fire for them.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		mBigImage.setOnClickListener(listener);
		mTitle.setOnClickListener(listener);
	}

}
