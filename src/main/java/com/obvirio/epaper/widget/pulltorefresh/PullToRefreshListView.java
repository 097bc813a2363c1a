/*
 * Wraps a ListView in the pull-to-refresh base, giving it the list id and a blank header row that
 * cannot be selected. Pull readiness is decided from the visible rows' positions and edges. The
 * adapter, empty-view and click setters pass straight through to the inner list.
 */
package com.obvirio.epaper.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		// 列表保留一个头部行，条目的 position 从 1 开始（MagazineCategoryActivity 按 position - 1 取条目）
		listView.addHeaderView(new View(context), null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		// An empty list has no child to measure, so the pull is allowed.
		if (listView.getChildCount() == 0) {
			return true;
		}
		// the header row has no height: a list showing its first item from the top is at the top too
		return listView.getFirstVisiblePosition() <= 1
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		int count = listView.getChildCount();
		if (count == 0) {
			return true;
		}
		// At the bottom when the last adapter position is visible and its bottom edge sits inside
		// the bottom padding; getCount includes the header, so 20 items give a last position of
		// 20.
		return listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(count - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/**
	 * 列表为空时显示的视图；还没有父视图的会放进列表的位置。
	 */
	public void setEmptyView(View emptyView) {
		// A view that already has a parent cannot be added again, so only a loose one goes into
		// the wrapper.
		if (emptyView.getParent() == null) {
			getRefreshableViewWrapper().addView(emptyView);
		}
		getRefreshableView().setEmptyView(emptyView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
