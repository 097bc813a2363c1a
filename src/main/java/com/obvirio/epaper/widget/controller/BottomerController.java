/*
 * Drives a four-tab bottom bar. initView looks up each tab's container, icon and label, and
 * registers this controller as the click handler of the four containers. onClick maps the tapped
 * container's id to the matching onBottomerNClicked call on the listener set with
 * setOnClickListener, and does nothing while no listener is set. The setBtnNIcon and setBtnNText
 * methods change one tab's icon or label. The int text overloads resolve a string resource through
 * the activity and delegate to the String version.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvirio.epaper.R;

/**
 * 
 * 底部Tabbar的Controller
 * 
 * 
 */
public class BottomerController extends ViewBaseController implements View.OnClickListener {

	// 点击回调
	private BottomerController$OnBottomererClickListener mOnBottomererClickListener;

	/**
	 * Tab containers; these, not the icons or labels, are registered for clicks.
	 */
	private LinearLayout ll_bottombar1;
	private LinearLayout ll_bottombar2;
	private LinearLayout ll_bottombar3;
	private LinearLayout ll_bottombar4;

	private ImageView iv_bottombar1;
	private ImageView iv_bottombar2;
	private ImageView iv_bottombar3;
	private ImageView iv_bottombar4;

	private TextView tv_bottombar1;
	private TextView tv_bottombar2;
	private TextView tv_bottombar3;
	private TextView tv_bottombar4;

	/**
	 * Uses R.id.bottomer as the view id, and the bottomer layout only when needInflate is true;
	 * otherwise -1 goes in as the layout.
	 */
	public BottomerController(Activity activity, View parent, boolean needInflate) {
		super(activity, parent, R.id.bottomer, needInflate ? R.layout.bottomer : -1);
	}

	/**
	 * Returns the tab callback, which is null until one is set.
	 */
	public BottomerController$OnBottomererClickListener getOnClickListener() {
		return this.mOnBottomererClickListener;
	}

	@Override
	protected void initView() {
		ll_bottombar1 = (LinearLayout) mView.findViewById(R.id.ll_bottombar1);
		ll_bottombar2 = (LinearLayout) mView.findViewById(R.id.ll_bottombar2);
		ll_bottombar3 = (LinearLayout) mView.findViewById(R.id.ll_bottombar3);
		ll_bottombar4 = (LinearLayout) mView.findViewById(R.id.ll_bottombar4);

		// Each container reports to onClick, which tells them apart by view id.
		ll_bottombar1.setOnClickListener(this);
		ll_bottombar2.setOnClickListener(this);
		ll_bottombar3.setOnClickListener(this);
		ll_bottombar4.setOnClickListener(this);

		iv_bottombar1 = (ImageView) mView.findViewById(R.id.iv_bottombar1);
		iv_bottombar2 = (ImageView) mView.findViewById(R.id.iv_bottombar2);
		iv_bottombar3 = (ImageView) mView.findViewById(R.id.iv_bottombar3);
		iv_bottombar4 = (ImageView) mView.findViewById(R.id.iv_bottombar4);

		tv_bottombar1 = (TextView) mView.findViewById(R.id.tv_bottombar1);
		tv_bottombar2 = (TextView) mView.findViewById(R.id.tv_bottombar2);
		tv_bottombar3 = (TextView) mView.findViewById(R.id.tv_bottombar3);
		tv_bottombar4 = (TextView) mView.findViewById(R.id.tv_bottombar4);

	}

	@Override
	public void onClick(View v) {
		if (mOnBottomererClickListener != null) {
			// Example: a tap on ll_bottombar3 arrives with id R.id.ll_bottombar3 and calls
			// onBottomer3Clicked with that container.
			switch (v.getId()) {
			case R.id.ll_bottombar1:
				mOnBottomererClickListener.onBottomer1Clicked(v);
				break;
			case R.id.ll_bottombar2:
				mOnBottomererClickListener.onBottomer2Clicked(v);
				break;
			case R.id.ll_bottombar3:
				mOnBottomererClickListener.onBottomer3Clicked(v);
				break;
			case R.id.ll_bottombar4:
				mOnBottomererClickListener.onBottomer4Clicked(v);
				break;
			// Any other view id is ignored.
			default:
				break;
			}

		}
	}

	/**
	 * 设置按钮图标
	 * 
	 */
	public void setBtn1Icon(int resId) {
		iv_bottombar1.setImageResource(resId);
	}

	/**
	 * 设置按钮标题字符串
	 * 
	 * @param resId
	 */
	public void setBtn1Text(int resId) {
		// Resolves the resource through the activity's resources and reuses the String overload,
		// so both paths set the label the same way.
		setBtn1Text(mActivity.getResources().getString(resId));
	}

	/**
	 * 设置按钮标题字符串
	 * 
	 * @param text
	 */
	public void setBtn1Text(String text) {
		tv_bottombar1.setText(text);
	}

	/**
	 * 设置按钮图标
	 * 
	 */
	public void setBtn2Icon(int resId) {
		iv_bottombar2.setImageResource(resId);
	}

	/**
	 * 设置按钮标题字符串
	 * 
	 * @param resId
	 */
	public void setBtn2Text(int resId) {
		setBtn2Text(mActivity.getResources().getString(resId));
	}

	/**
	 * 设置按钮标题字符串
	 * 
	 * @param text
	 */
	public void setBtn2Text(String text) {
		tv_bottombar2.setText(text);
	}

	/**
	 * 设置按钮图标
	 * 
	 */
	public void setBtn3Icon(int resId) {
		iv_bottombar3.setImageResource(resId);
	}

	/**
	 * 设置按钮标题字符串
	 * 
	 * @param resId
	 */
	public void setBtn3Text(int resId) {
		setBtn3Text(mActivity.getResources().getString(resId));
	}

	/**
	 * 设置按钮标题字符串
	 * 
	 * @param text
	 */
	public void setBtn3Text(String text) {
		tv_bottombar3.setText(text);
	}

	/**
	 * 设置按钮图标
	 * 
	 */
	public void setBtn4Icon(int resId) {
		// Icon and text setters use views found in initView, so they need it to have run first.
		iv_bottombar4.setImageResource(resId);
	}

	/**
	 * 设置按钮标题字符串
	 * 
	 * @param resId
	 */
	public void setBtn4Text(int resId) {
		setBtn4Text(mActivity.getResources().getString(resId));
	}

	/**
	 * 设置按钮标题字符串
	 * 
	 * @param text
	 */
	public void setBtn4Text(String text) {
		tv_bottombar4.setText(text);
	}

	/**
	 * 设置各个按钮的点击响应器
	 * 
	 * @param listener
	 */
	public void setOnClickListener(BottomerController$OnBottomererClickListener listener) {
		// Replaces any previous callback; passing null makes taps do nothing.
		this.mOnBottomererClickListener = listener;
	}
}
