/*
 * Shows one news item as a header: the same picture goes into three image views, with a title and
 * a time line below, and clicks on any of those five views go to one OnBigImageClickListener.
 * initView looks up the views and registers this controller as their click listener. setData then
 * fills them from an entity, and setBackgroundResource or setTitle adjust them directly. Calling
 * setOnClickListener puts another listener on all five views, so OnBigImageClickListener gets no
 * clicks after that.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片与标题的控制器
 */
public class GalleryImageController extends ViewBaseController implements OnClickListener {

	private ImageView mBigImage1;
	private ImageView mBigImage2;
	private ImageView mBigImage3;
	/**
	 * Last entity passed to setData, stored even when it is null.
	 */
	OnlineNewsListResultInfo.OnlineNewsResultInfo mData;
	/**
	 * Built once per controller and passed to every ImageLoader call in setData.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	private OnBigImageClickListener mOnBigImageClickListener;
	private TextView mTitle;
	private TextView mTime_title;


	/**
	 * When needLoadDefaultLayout is false, the base receives -1 instead of the default header
	 * layout id.
	 */
	public GalleryImageController(Activity activity, View parentView, boolean needLoadDefaultLayout) {
		super(activity, parentView, R.id.ll_topimage_container,
				needLoadDefaultLayout ? R.layout.layout_home_header_gallaryitem : -1);
	}

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Reference instant for fomatterDate, taken on its first call and reused afterwards, so later
	 * calls compare against that same moment.
	 */
	long currentTimeMills;
	/**
	 * Replaces the date with 今天 or 昨天 when its first ten characters equal today's or yesterday's
	 * yyyy-MM-dd text; otherwise it returns the input unchanged, and null or empty gives "". A
	 * non-empty input shorter than ten characters makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private String fomatterDate(String date) {

		if (TextUtils.isEmpty(date)) {
			return "";
		}
		if (currentTimeMills==0){
			currentTimeMills=System.currentTimeMillis();
		}

		String day;
		String toDay;
		String yesterday;

		day=date.substring(0,10);

		toDay=sdf.format(new Date(currentTimeMills));
		// Yesterday is the reference minus 24*60*60*1000 = 86,400,000 ms, which fits in an int,
		// formatted with the same pattern.
		yesterday=sdf.format(new Date(currentTimeMills-24*60*60*1000));

		if (day.equals(toDay)) {
			date="今天";
		} else if (day.equals(yesterday)) {
			date="昨天";
		}

		return date;
	}

	@Override
	protected void initView() {
		mBigImage1 = (ImageView) mView.findViewById(R.id.iv_image_header_gallaryitem);
        mBigImage2 = (ImageView) mView.findViewById(R.id.iv_image_header_gallaryitem2);
        mBigImage3 = (ImageView) mView.findViewById(R.id.iv_image_header_gallaryitem3);

		mTitle = (TextView) mView.findViewById(R.id.tv_title_header_gallaryitem);
		mTime_title = (TextView) mView.findViewById(R.id.tv_time_header_gallaryitem);

		mTitle.setOnClickListener(this);
		mBigImage1.setOnClickListener(this);
		mBigImage2.setOnClickListener(this);
		mBigImage3.setOnClickListener(this);
		mTime_title.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {

		// Clicks are dropped until setOnBigImageClickListener supplies a listener; the clicked
		// view is passed on so the receiver can tell the title, time and images apart.
		if (mOnBigImageClickListener != null) {
			mOnBigImageClickListener.onBigImageClicked(v);
		}
	}

	/**
	 * Applies the same background to all three images and forces each one visible.
	 */
	@Override
	public void setBackgroundResource(int resId) {
		mBigImage1.setBackgroundResource(resId);
		mBigImage1.setVisibility(View.VISIBLE);
        mBigImage2.setBackgroundResource(resId);
        mBigImage2.setVisibility(View.VISIBLE);
        mBigImage3.setBackgroundResource(resId);
        mBigImage3.setVisibility(View.VISIBLE);
	}

	public void setData(OnlineNewsListResultInfo.OnlineNewsResultInfo entity) {

		this.mData = entity;
		// A null entity leaves the previous images and text as they were.
		if (mData != null) {
			// The big image URL wins whenever it is non-null, even if empty; only a null one falls
			// back to getImg for all three views.
			if(this.mData.getBigImg()!=null){
				ImageLoader.getInstance().displayImage(this.mData.getBigImg(), mBigImage1, mOptions);
				ImageLoader.getInstance().displayImage(this.mData.getBigImg(), mBigImage2, mOptions);
				ImageLoader.getInstance().displayImage(this.mData.getBigImg(), mBigImage3, mOptions);
			}else{
				ImageLoader.getInstance().displayImage(this.mData.getImg(), mBigImage1, mOptions);
				ImageLoader.getInstance().displayImage(this.mData.getImg(), mBigImage2, mOptions);
				ImageLoader.getInstance().displayImage(this.mData.getImg(), mBigImage3, mOptions);
			}


			// A null title is shown as empty text; the publish time is set as given, without
			// passing through fomatterDate.
			mTitle.setText(this.mData.getTitle() != null ? this.mData.getTitle() : "");
			mTime_title.setText(this.mData.getPubTime());
		}
	}

	public void setOnBigImageClickListener(OnBigImageClickListener listener) {
		this.mOnBigImageClickListener = listener;
	}

	/**
	 * Puts the given listener on all five views in place of this controller, which stops onClick
	 * and so the OnBigImageClickListener.
	 */
	public void setOnClickListener(OnClickListener listener) {

		mTitle.setOnClickListener(listener);
        mBigImage1.setOnClickListener(listener);
        mBigImage2.setOnClickListener(listener);
        mBigImage3.setOnClickListener(listener);
		mTime_title.setOnClickListener(listener);
	}

	/**
	 * Sets the text and also makes the title visible.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
	}

	public interface OnBigImageClickListener {
		void onBigImageClicked(View view);
	}
}
