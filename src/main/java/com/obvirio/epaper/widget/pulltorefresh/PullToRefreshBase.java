/*
 * Vertical container that stacks a header, the subclass's scrollable view and a footer, and turns
 * a pull at either end into a refresh. onInterceptTouchEvent decides whether a vertical drag
 * starts a pull. onTouchEvent then resizes the header or footer to follow the finger and moves
 * through the pull, release and refreshing states; releasing past mLoadingHeight calls the
 * listener. mPullingDown, shared by every step, picks whether the header or the footer is used.
 * Refreshing lasts until onRefreshComplete, and touches are swallowed meanwhile.
 */
package com.obvirio.epaper.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvirio.epaper.R;

/**
 * 下拉刷新 / 上拉加载的容器：头部、可刷新的视图、底部从上到下排列。
 * 在可刷新视图到顶时下拉、到底时上拉（只在设置了 OnRefreshListener2 时），
 * 拉过头部高度后松开即进入刷新状态并回调监听器，onRefreshComplete 结束刷新。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * States run from RESET, through PULL_TO_REFRESH and RELEASE_TO_REFRESH while dragging, to
	 * REFRESHING after a release past the threshold or a call to setRefreshing.
	 */
	static final int STATE_RESET = 0;
	static final int STATE_PULL_TO_REFRESH = 1;
	static final int STATE_RELEASE_TO_REFRESH = 2;
	static final int STATE_REFRESHING = 3;

	/** 拉动距离与头部显示高度之比 */
	static final float FRICTION = 2.0f;

	private T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private View mHeaderLayout;
	private View mFooterLayout;
	/**
	 * Height the header or footer must reach before a release refreshes, and the height it keeps
	 * while refreshing: 60dp, which is 120px at density 2.
	 */
	private int mLoadingHeight;
	private int mTouchSlop;

	private int mState = STATE_RESET;
	private boolean mPullingDown;
	private boolean mIsBeingDragged;
	private float mInitialY;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderLayout = inflater.inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		// The footer uses the same layout as the header; setState updates whichever one
		// mPullingDown points at.
		mFooterLayout = inflater.inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		mHeaderLayout.setVisibility(View.GONE);
		mFooterLayout.setVisibility(View.GONE);

		// Called from the constructor before the subclass's own fields are initialised, so the
		// subclass may only use the arguments here.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		addView(mHeaderLayout);
		// Height 0 with weight 1 gives the wrapped view all the space the header and footer leave.
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout);
	}

	/**
	 * 创建被包裹的可刷新视图
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新视图是否已到顶（可以下拉）
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 可刷新视图是否已到底（可以上拉）
	 */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public final boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	/**
	 * The two listener kinds exclude each other; only OnRefreshListener2 enables pulling up.
	 */
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * 显示头部的“正在刷新”，不回调监听器（调用者自己在加载）。
	 */
	public final void setRefreshing() {
		if (!isRefreshing()) {
			// Forces the header, not the footer, to show the refreshing row.
			mPullingDown = true;
			setState(STATE_REFRESHING);
		}
	}

	/**
	 * 加载完成：收起头部和底部。
	 */
	public final void onRefreshComplete() {
		// Hides both the header and the footer; mPullingDown keeps its last value until the next
		// pull or setRefreshing.
		setState(STATE_RESET);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, every event is taken from the wrapped view and consumed, so the list
		// cannot scroll until onRefreshComplete.
		if (isRefreshing()) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialY;
			// Pull-down is tested first. A pull-up needs both an OnRefreshListener2 and the view
			// at its bottom.
			if (dy > mTouchSlop && isReadyForPullDown()) {
				mPullingDown = true;
				mIsBeingDragged = true;
			} else if (dy < -mTouchSlop && mOnRefreshListener2 != null && isReadyForPullUp()) {
				mPullingDown = false;
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Once this is true, the rest of the gesture goes to onTouchEvent instead of the wrapped
		// view.
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (isRefreshing()) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			// Reached only when no child took the press; claiming it keeps the gesture here so the
			// MOVE branch can still start a pull.
			return isReadyForPullDown() || isReadyForPullUp();
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				// At density 2, dragging 240px gives 240 / 2 = 120px, which reaches mLoadingHeight
				// and switches to release-to-refresh; moving back below it returns to
				// pull-to-refresh.
				int distance = (int) (Math.abs(event.getY() - mInitialY) / FRICTION);
				showLoadingLayout(distance);
				setState(distance >= mLoadingHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
				return true;
			}
			// Not dragging yet: reuses the intercept logic to decide whether this move starts a
			// pull.
			return onInterceptTouchEvent(event);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Releasing or cancelling past the threshold starts a refresh; otherwise the
				// header or footer collapses.
				if (mState == STATE_RELEASE_TO_REFRESH) {
					setState(STATE_REFRESHING);
					callRefreshListener();
				} else {
					setState(STATE_RESET);
				}
				return true;
			}
			break;
		}
		return false;
	}

	private void callRefreshListener() {
		// The plain listener is called for either direction; with OnRefreshListener2, the
		// direction picks the callback.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mPullingDown) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void showLoadingLayout(int height) {
		View layout = mPullingDown ? mHeaderLayout : mFooterLayout;
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		// The new height is set through layout params, so the wrapped view's weighted share
		// shrinks by the same amount.
		lp.height = height;
		layout.setLayoutParams(lp);
		layout.setVisibility(View.VISIBLE);
	}

	private void setState(int state) {
		mState = state;
		// Labels are updated only on the header or footer in use; RESET hides both regardless.
		View layout = mPullingDown ? mHeaderLayout : mFooterLayout;
		TextView text = (TextView) layout.findViewById(R.id.pull_to_refresh_text);
		ProgressBar progress = (ProgressBar) layout.findViewById(R.id.pull_to_refresh_progress);
		switch (state) {
		case STATE_RESET:
			hideLoadingLayout(mHeaderLayout);
			hideLoadingLayout(mFooterLayout);
			break;
		case STATE_PULL_TO_REFRESH:
			text.setText(mPullingDown ? R.string.pull_to_refresh_pull_label
					: R.string.pull_to_refresh_from_bottom_pull_label);
			progress.setVisibility(View.GONE);
			break;
		case STATE_RELEASE_TO_REFRESH:
			text.setText(R.string.pull_to_refresh_release_label);
			progress.setVisibility(View.GONE);
			break;
		case STATE_REFRESHING:
			// The refreshing row always takes mLoadingHeight, whatever distance was pulled.
			showLoadingLayout(mLoadingHeight);
			text.setText(R.string.pull_to_refresh_refreshing_label);
			progress.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void hideLoadingLayout(View layout) {
		// Only hides the view; the next showLoadingLayout replaces the height left behind.
		layout.setVisibility(View.GONE);
	}
}
