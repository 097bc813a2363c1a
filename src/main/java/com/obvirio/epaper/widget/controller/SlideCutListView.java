/*
 * ListView that lets a row be dragged sideways and reports a long enough drag as a removal.
 * dispatchTouchEvent sees every event first: it finds the row under the press and decides whether
 * the gesture is a horizontal slide. onTouchEvent then either leaves the event to ListView or
 * moves that row itself. The row always snaps back, so the RemoveListener has to remove the item
 * itself.
 */
package com.obvirio.epaper.widget.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 可以左右滑走一行的 ListView：一行被横向滑过宽度的三分之一后松开，回调 RemoveListener。
 */
public class SlideCutListView extends ListView {

	public enum RemoveDirection {
		RIGHT, LEFT;
	}

	public interface RemoveListener {
		public void removeItem(RemoveDirection direction, int position);
	}

	private RemoveListener mRemoveListener;
	private int mTouchSlop;
	private int mSlidePosition = AdapterView.INVALID_POSITION;
	private View mItemView;
	private float mDownX;
	private float mDownY;
	private boolean mIsSlide;

	public SlideCutListView(Context context) {
		this(context, null);
	}

	public SlideCutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRemoveListener(RemoveListener removeListener) {
		mRemoveListener = removeListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mIsSlide = false;
			// Row under the press. getChildAt needs an index among the visible children, which is
			// why the first visible position is subtracted.
			mSlidePosition = pointToPosition((int) mDownX, (int) mDownY);
			mItemView = mSlidePosition == AdapterView.INVALID_POSITION ? null
					: getChildAt(mSlidePosition - getFirstVisiblePosition());
			break;
		case MotionEvent.ACTION_MOVE:
			// A slide needs horizontal travel beyond the touch slop while vertical travel stays
			// within it. Once set, the flag holds until the finger lifts or the gesture is
			// cancelled.
			if (mItemView != null && Math.abs(event.getX() - mDownX) > mTouchSlop
					&& Math.abs(event.getY() - mDownY) < mTouchSlop) {
				mIsSlide = true;
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsSlide || mItemView == null) {
			return super.onTouchEvent(event);
		}
		float dx = event.getX() - mDownX;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mItemView.setTranslationX(dx);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mItemView.setTranslationX(0);
			mIsSlide = false;
			// The threshold uses integer division: for a 900px-wide list, a drag of more than
			// 300px counts, so dx = -350 reports LEFT. A cancel never reports a removal.
			if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3
					&& mRemoveListener != null) {
				mRemoveListener.removeItem(dx > 0 ? RemoveDirection.RIGHT : RemoveDirection.LEFT, mSlidePosition);
			}
			// A synthetic cancel lets ListView drop its pressed row and pending click, so ending a
			// slide does not also click the row.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return true;
	}
}
