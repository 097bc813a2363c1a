/*
 * Slides a view in or out of a FrameLayout by animating its top or bottom margin over the view's
 * height. The constructor fixes the direction from the view's visibility at that moment and makes
 * the view visible at once.
 */
package com.obvirio.epaper.magazine.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class ExpandAnimation extends Animation {

	private View mTargetView;
	private FrameLayout.LayoutParams mLayoutParams;
	// 长度
	private int mDistance = 0;

	private boolean is2Show = false;
	private boolean isTop;

	/**
	 * 方向动画
	 * 
	 * @param targetView
	 * @param isTop
	 *            是否作用于顶部Margin
	 */
	public ExpandAnimation(View targetView, boolean isTop) {
		this.mTargetView = targetView;
		this.isTop = isTop;
		is2Show = (mTargetView.getVisibility() != View.VISIBLE);// 不可见(后续就要出现)
		mTargetView.setVisibility(View.VISIBLE);// 始终先显示
		mLayoutParams = (FrameLayout.LayoutParams) mTargetView.getLayoutParams();

		if (isTop) {
			int startMargin = mLayoutParams.topMargin;// 原始位置
		} else {
			int startMargin = mLayoutParams.bottomMargin;// 原始位置
		}

		// The height is read at construction, so the view must already be laid out; an unmeasured
		// view gives 0 and no movement.
		mDistance = mTargetView.getHeight();// 需要移动位置
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		// With a height of 100, showing moves the margin from -100 at time 0 to 0 at time 1, while
		// hiding moves it from 0 to -100.
		int margin = (int) (mDistance * interpolatedTime);
		if (!is2Show) {
			// 隐藏
			margin = -margin;
		} else {
			// 出现
			margin = margin - mDistance;
		}
		if (isTop) {
			mLayoutParams.topMargin = margin;
		} else {
			mLayoutParams.bottomMargin = margin;
		}
		
		// Only a hiding animation that reaches its end sets the view to GONE. Every other frame
		// requests layout so the new margin takes effect.
		if (interpolatedTime == 1 && !is2Show) {
			// 当动画结束而且View不可见 隐藏之
			mTargetView.setVisibility(View.GONE);
		} else {
			mTargetView.requestLayout();
		}
		super.applyTransformation(interpolatedTime, t);
	}
}
