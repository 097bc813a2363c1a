/*
 * Shows one image that, when clicked, notifies an OnImageClickListener and then restarts a
 * rotation animation on itself. The animation is loaded from a resource on first use and reused
 * for later clicks.
 */
package com.obvirio.epaper.widget.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;

@SuppressLint("NewApi")
public class OnlineNewsHeaderController extends ViewBaseController implements View.OnClickListener {


	private ImageView mBigImage;
	private DisplayImageOptions mOptions;

	private OnImageClickListener mOnBigImageClickListener;
	private Animation mRotateAnimation;

	public OnlineNewsHeaderController(Activity activity, View parentView, boolean needLoadDefaultLayout) {

		// When needLoadDefaultLayout is false, the base receives -1 instead of the default item
		// layout id.
		super(activity, parentView, R.id.ll_headeronlinenews_container,
				needLoadDefaultLayout ? R.layout.layout_headeronlinenews_item : -1);
	}

	private Animation getRotateAnimation() {

		if (mRotateAnimation == null) {

			// Loaded with the application context and given a linear interpolator; the duration is
			// set to 300 ms whatever the resource declares.
			mRotateAnimation = AnimationUtils.loadAnimation(
					App.getApp().getApplicationContext(), R.anim.anim_triban_cover_rotate);
			mRotateAnimation.setInterpolator(new LinearInterpolator());
			mRotateAnimation.setDuration(300);
		}

		return mRotateAnimation;
	}

	private void startPlayerAnimation() {

		if (mBigImage != null) {

			// Clears any running animation first so that a repeated click restarts the rotation
			// from the beginning.
			stopPlayerAnimation();
			mBigImage.startAnimation(getRotateAnimation());
		}
	}

	private void stopPlayerAnimation() {

		if (mBigImage != null) {
			mBigImage.clearAnimation();
		}
	}

	@Override
	protected void initView() {
		mBigImage = (ImageView) mView.findViewById(R.id.iv_headeronlinenews);
		mBigImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The animation runs only when a listener is set, and it starts after the callback
		// returns.
		if (mOnBigImageClickListener != null) {
			mOnBigImageClickListener.onBigImageClicked(v);
			startPlayerAnimation();
		}
	}

	public void setOnBigImageClickListener(OnImageClickListener listener) {
		this.mOnBigImageClickListener = listener;
	}

	public interface OnImageClickListener {
		public void onBigImageClicked(View view);
	}

}
