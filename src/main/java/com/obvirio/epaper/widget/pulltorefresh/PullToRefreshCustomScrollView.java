/*
 * Wraps a CustomScrollView in the pull-to-refresh base and decides from its scroll offset when a
 * pull may start. After inflation, children declared in the layout are moved into the scroll view.
 */
package com.obvirio.epaper.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obvirio.epaper.widget.CustomScrollView;

/**
 * 可下拉刷新、上拉加载的 CustomScrollView；内容写在本视图的子视图中。
 */
public class PullToRefreshCustomScrollView extends PullToRefreshBase<CustomScrollView> {

	public PullToRefreshCustomScrollView(Context context) {
		super(context);
	}

	public PullToRefreshCustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CustomScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new CustomScrollView(context, null);
	}

	/**
	 * 布局中写在本视图内的内容放进滚动视图。
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children from index 3 onward are moved; each removal shifts the next child down to index
		// 3, so the loop ends when three remain.
		while (getChildCount() > 3) {
			View child = getChildAt(3);
			removeViewAt(3);
			getRefreshableView().addView(child);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		CustomScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		if (child == null) {
			return true;
		}
		// Ready once scrolled to the bottom: a 1200 px child in an 800 px view needs scrollY ≥
		// 400; a child shorter than the view gives a negative bound, so it is always ready.
		return scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
	}
}
