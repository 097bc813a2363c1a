/*
 * Draws one dot per ViewPager page, with the current page white over light grey, centred in the
 * view. setViewPager makes this view the pager's page-change listener. It learns of selections
 * through onPageSelected and forwards every pager event to the listener given to
 * setOnPageChangeListener. setViewPager must come before setCurrentItem, which uses the pager.
 * After the adapter's count changes, call notifyDataSetChanged so the size is measured again.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的圆点指示器：每页一个圆点，当前页实心高亮。
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	private OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * The radius is 3dp, for example 6px at density 2. Each dot is 2r wide with a gap of r, so
	 * every page takes 3r.
	 */
	private final float mRadius;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 3 * context.getResources().getDisplayMetrics().density;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(Color.LTGRAY);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
	}

	private int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// The row is count dots of 2r plus count-1 gaps of r, which gives (3*count-1)*r. left is
		// the first centre: half the spare width plus r. With 4 pages, r=6 and a 100px view, the
		// row is 66px wide and the centres fall at 23, 41, 59 and 77.
		float width = (count * 3 - 1) * mRadius;
		float left = (getWidth() - width) / 2 + mRadius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * 3 * mRadius, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Uses the same row width plus padding. The +1 covers what the int cast truncates. With no
		// pages only the padding is requested.
		int width = (int) (getPaddingLeft() + getPaddingRight() + (count > 0 ? (count * 3 - 1) * mRadius : 0)) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius) + 1;
		// resolveSize keeps the wanted size under AT_MOST and UNSPECIFIED, capped for AT_MOST, and
		// takes the given size under EXACTLY.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Stores and redraws before forwarding, so the outer listener sees the indicator already
		// updated.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// The pager holds a single listener here, so one set on it before is replaced. Pass it to
		// setOnPageChangeListener to keep receiving events.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// setCurrentItem runs after setViewPager so the pager exists and the stored page matches
		// the requested one.
		setCurrentItem(initialPosition);
	}
}
