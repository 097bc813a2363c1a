/*
 * Manages a header bar with one left button, two right buttons and a title, and sends their clicks
 * by view id to the four methods of OnHeaderClickListener. initView finds the views and sets this
 * controller as their click listener. Each setter restyles a single view, and the background and
 * text setters also make their button visible. setOnClickListener puts another listener on all
 * four views, after which the OnHeaderClickListener callbacks stop.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;

/**
 * 头部控制器
 */
public class HeaderController extends ViewBaseController implements View.OnClickListener {

	private Button mBtnLeft1;
	private Button mBtnRight1;
	private Button mBtnRight2;

	private TextView mTitle;
	private OnHeaderClickListener mOnHeadClickListener;

	/**
	 * The two constructors differ only in whether a parent view is passed on to the base
	 * controller.
	 */
	public HeaderController(Activity activity, int viewId, int backgroundId) {
		super(activity, viewId, backgroundId);
	}

	public HeaderController(Activity activity, View parentView, int viewId, int backgroundId) {
		super(activity, parentView, viewId, backgroundId);
	}

	@Override
	protected void initView() {
		mBtnLeft1 = (Button) mView.findViewById(R.id.btn_left_1);
		mBtnRight1 = (Button) mView.findViewById(R.id.btn_right_1);
		mBtnRight2 = (Button) mView.findViewById(R.id.btn_right_2);
		mTitle = (TextView) mView.findViewById(R.id.tv_main_title);

		mBtnLeft1.setOnClickListener(this);
		mBtnRight1.setOnClickListener(this);
		mBtnRight2.setOnClickListener(this);
		mTitle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Without a listener every click is ignored, and a view whose id matches none of the four
		// cases falls into default and is ignored too.
		if(mOnHeadClickListener == null) return;

		switch (v.getId()) {
			case R.id.btn_left_1:
				mOnHeadClickListener.onLeft1Clicked(v);
				break;
			case R.id.btn_right_1:
				mOnHeadClickListener.onRight1Clicked(v);
				break;
			case R.id.btn_right_2:
				mOnHeadClickListener.onRight2Clicked(v);
				break;
			case R.id.tv_main_title:
				mOnHeadClickListener.onTitleClicked(v);
				break;
			default:
				break;
		}
	}

	/**
	 * View.setBackground(Drawable) needs API level 16 or later.
	 */
	public void setLeft1BackgroundDrawable(Drawable drawable) {
		mBtnLeft1.setBackground(drawable);
		mBtnLeft1.setVisibility(View.VISIBLE);
	}

	public void setLeft1BackgroundResource(int resId) {
		mBtnLeft1.setBackgroundResource(resId);
		mBtnLeft1.setVisibility(View.VISIBLE);
	}

	public void setOnClickListener(OnClickListener listener) {
		mBtnLeft1.setOnClickListener(listener);
		mBtnRight1.setOnClickListener(listener);
		mBtnRight2.setOnClickListener(listener);
		mTitle.setOnClickListener(listener);
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		this.mOnHeadClickListener = listener;
	}

	public void setRight1BackgroundDrawable(Drawable drawable) {

		mBtnRight1.setBackground(drawable);
		mBtnRight1.setVisibility(View.VISIBLE);
	}

	public void setRight1BackgroundResource(int resId) {

		mBtnRight1.setBackgroundResource(resId);
		mBtnRight1.setVisibility(View.VISIBLE);
	}

	/**
	 * Both text setters, by resource id or by string, make the button visible; the color and size
	 * setters leave visibility alone.
	 */
	public void setRight1Text(int resid) {
		mBtnRight1.setText(resid);
		mBtnRight1.setVisibility(View.VISIBLE);
	}

	public void setRight1Text(String text) {

		mBtnRight1.setText(text);
		mBtnRight1.setVisibility(View.VISIBLE);
	}

	public void setRight1TextColor(int color) {

		mBtnRight1.setTextColor(color);
	}

	public void setRight1TextSize(int unit, int size) {

		// The size is applied in scale-independent pixels through TypedValue.COMPLEX_UNIT_SP.
		mBtnRight1.setTextSize(TypedValue.COMPLEX_UNIT_SP ,size);
	}

	public void setRight2BackgroundDrawable(Drawable drawable) {

		mBtnRight2.setBackground(drawable);
		mBtnRight2.setVisibility(View.VISIBLE);
	}

	public void setRight2BackgroundResource(int resId) {
		mBtnRight2.setBackgroundResource(resId);
		mBtnRight2.setVisibility(View.VISIBLE);
	}

	public void setRight2Text(int resid) {
		mBtnRight2.setText(resid);
		mBtnRight2.setVisibility(View.VISIBLE);
	}

	public void setRight2Text(String text) {

		mBtnRight2.setText(text);
		mBtnRight2.setVisibility(View.VISIBLE);
	}

	public void setRight2TextColor(int color) {

		mBtnRight2.setTextColor(color);
	}

	/**
	 * The single-argument setTextSize treats the value as sp.
	 */
	public void setRight2TextSize(float size) {

		mBtnRight2.setTextSize(size);
	}

	/**
	 * The title setters change only the text and leave visibility as it is.
	 */
	public void setTitle(int titleId) {
		mTitle.setText(titleId);
	}

	public void setTitle(String text) {
		mTitle.setText(text);
	}

	/**
	 * 头部控件点击回调
	 */
	public interface OnHeaderClickListener {
		public void onLeft1Clicked(View v);

		public void onRight1Clicked(View v);

		public void onRight2Clicked(View v);

		public void onTitleClicked(View v);
	}
}
