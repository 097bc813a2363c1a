/*
 * Shows one adapter item at a time in a horizontal strip. Only the current item and up to
 * mSideBuffer neighbours on each side are loaded; they are laid out side by side and scrolled so
 * the current one fills the view. Every change of position, adapter data or buffer size goes
 * through resetFocus, which rebuilds the children, scrolls and tells the CircleFlowIndicator. A
 * drag scrolls the strip directly, and a release past a quarter width selects the neighbour. An
 * optional main-thread timer advances the selection and wraps to the first item.
 */
package com.obvirio.epaper.widget.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滑动的图片轮播：一次显示一项，左右滑动切换，可按时间间隔自动播放。
 * 只加载当前项前后 mSideBuffer 项的视图；切换时通知 CircleFlowIndicator。
 */
public class ViewFlow extends AdapterView<Adapter> {

	private Adapter mAdapter;
	/**
	 * Holds the children in adapter order; mCurrentBufferIndex indexes this list and
	 * mCurrentAdapterIndex indexes the adapter.
	 */
	private final List<View> mLoadedViews = new ArrayList<View>();
	private int mCurrentAdapterIndex;
	private int mCurrentBufferIndex;
	private int mSideBuffer = 2;
	private long mTimeSpan = 3000;

	private CircleFlowIndicator mIndicator;

	private float mLastMotionX;
	private float mDownX;
	private boolean mIsBeingDragged;
	private int mTouchSlop;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mAutoFlow;
	private final Runnable mAutoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			// Advances one item and wraps from the last back to 0; it reposts itself only while
			// mAutoFlow is set, so stopAutoFlowTimer ends the chain.
			if (mAdapter != null && mAdapter.getCount() > 0) {
				int next = mCurrentAdapterIndex + 1;
				setSelection(next < mAdapter.getCount() ? next : 0);
			}
			if (mAutoFlow) {
				mHandler.postDelayed(this, mTimeSpan);
			}
		}
	};

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetFocus();
		}

		@Override
		public void onInvalidated() {
			resetFocus();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The old adapter is unregistered first so its data changes no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		mCurrentAdapterIndex = 0;
		resetFocus();
	}

	@Override
	public View getSelectedView() {
		return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	@Override
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Out-of-range positions are clamped: with 5 items, 7 selects 4 and −1 selects 0.
		mCurrentAdapterIndex = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		resetFocus();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		if (mIndicator != null) {
			mIndicator.setViewFlow(this);
		}
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		resetFocus();
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Removing any pending run first keeps a second call from starting a second chain.
		mHandler.removeCallbacks(mAutoFlowRunnable);
		mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
	}

	public void stopAutoFlowTimer() {
		mAutoFlow = false;
		mHandler.removeCallbacks(mAutoFlowRunnable);
	}

	/**
	 * 重新加载当前项及其前后的视图。
	 */
	private void resetFocus() {
		mLoadedViews.clear();
		removeAllViewsInLayout();
		// With no adapter or no items, count is 0 and to becomes −1, so the loop adds nothing and
		// a null mAdapter is never read.
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (mCurrentAdapterIndex >= count) {
			mCurrentAdapterIndex = Math.max(0, count - 1);
		}
		// Example: with 10 items, index 5 and side buffer 2, items 3 to 7 load and the current one
		// sits at buffer index 2; at index 0 only items 0 to 2 load, at buffer index 0.
		int from = Math.max(0, mCurrentAdapterIndex - mSideBuffer);
		int to = Math.min(count - 1, mCurrentAdapterIndex + mSideBuffer);
		for (int i = from; i <= to; i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
			mLoadedViews.add(child);
		}
		mCurrentBufferIndex = mCurrentAdapterIndex - from;
		requestLayout();
		// Before the first layout getWidth is 0, so onLayout repeats this scroll with the real
		// width.
		scrollTo(mCurrentBufferIndex * getWidth(), 0);
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Children get the full width exactly and, unless the height is unspecified, the full
		// height exactly.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? heightMeasureSpec : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Under an AT_MOST or UNSPECIFIED height, the tallest child sets the height.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = maxHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		scrollTo(mCurrentBufferIndex * (r - l), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Intercepts once the finger has moved horizontally past the touch slop from the down
			// point, taking the touch from the children.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
			}
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			mIsBeingDragged = true;
			// The strip follows the finger: a move to the left scrolls right by the same distance.
			scrollBy((int) (mLastMotionX - ev.getX()), 0);
			mLastMotionX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = ev.getX() - mDownX;
			mIsBeingDragged = false;
			// A release more than a quarter width from the down point changes item. On a 480 px
			// view, dx below −120 goes to the next item and dx above 120 to the previous one;
			// anything else snaps back to the current one.
			if (dx < -getWidth() / 4 && mAdapter != null
					&& mCurrentAdapterIndex < mAdapter.getCount() - 1) {
				setSelection(mCurrentAdapterIndex + 1);
			} else if (dx > getWidth() / 4 && mCurrentAdapterIndex > 0) {
				setSelection(mCurrentAdapterIndex - 1);
			} else {
				scrollTo(mCurrentBufferIndex * getWidth(), 0);
			}
			// Restarting the timer gives a full interval after each manual swipe.
			if (mAutoFlow) {
				startAutoFlowTimer();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pending runs stop while detached; mAutoFlow stays set, so onAttachedToWindow restarts
		// them.
		mHandler.removeCallbacks(mAutoFlowRunnable);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoFlow) {
			startAutoFlowTimer();
		}
	}
}
