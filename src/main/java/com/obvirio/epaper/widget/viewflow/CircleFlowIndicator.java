/*
 * Draws one dot per adapter item of the attached ViewFlow, filling the selected one white and the
 * rest grey. ViewFlow calls setViewFlow and onSwitched, which store the position and redraw. The
 * item count is read again from the flow's adapter on every measure and draw, so a changed count
 * shows after the next layout.
 */
package com.obvirio.epaper.widget.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow 的圆点指示器：每项一个圆点，当前项实心高亮。
 */
public class CircleFlowIndicator extends View {

	private ViewFlow mViewFlow;
	private int mCurrentPosition;
	private final float mRadius;
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Dots are 4 dp in radius, scaled by screen density.
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
		mPaintActive.setStyle(Paint.Style.FILL);
		mPaintActive.setColor(Color.WHITE);
		mPaintInactive.setStyle(Paint.Style.FILL);
		mPaintInactive.setColor(Color.GRAY);
	}

	public void setViewFlow(ViewFlow viewFlow) {
		mViewFlow = viewFlow;
		mCurrentPosition = viewFlow.getSelectedItemPosition();
		requestLayout();
		invalidate();
	}

	/**
	 * ViewFlow 切换到 position 项时调用。
	 */
	public void onSwitched(View view, int position) {
		mCurrentPosition = position;
		requestLayout();
		invalidate();
	}

	private int getCount() {
		if (mViewFlow == null || mViewFlow.getAdapter() == null) {
			return 0;
		}
		return mViewFlow.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getPaddingTop() + mRadius;
		for (int i = 0; i < getCount(); i++) {
			// Centres are four radii apart, which leaves a gap of two radii between dots.
			float cx = getPaddingLeft() + mRadius + i * mRadius * 4;
			canvas.drawCircle(cx, cy, mRadius, i == mCurrentPosition ? mPaintActive : mPaintInactive);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The last dot ends at (count × 4 − 2) × r: 3 dots with r = 8 give 80 px plus padding, and
		// no items give padding only; the +1 covers the fraction the int cast drops.
		int width = (int) (getPaddingLeft() + getPaddingRight() + (count > 0 ? (count * 4 - 2) * mRadius : 0)) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
