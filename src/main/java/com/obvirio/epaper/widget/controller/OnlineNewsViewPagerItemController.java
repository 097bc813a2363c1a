/*
 * One page of a news channel pager: a pull-to-refresh news list whose loading is left entirely to
 * an operate listener. loadFirstData records the page position and asks the header and operate
 * listeners to initialise. Pull gestures and item clicks are passed on to the operate listener
 * together with this controller, so the listener can call setData and keep track of the page
 * number. Only listeners set before loadFirstData receive init. onDestory detaches both listeners,
 * so later callbacks do nothing.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.obvirio.epaper.R;
import com.obvirio.epaper.magazine.adapter.OnlineNewsListViewAdapter;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo.OnlineNewsResultInfo;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 新闻频道的一页：可下拉刷新、上拉加载下一页的新闻列表。数据由监听者加载后用 setData 放入。
 */
public class OnlineNewsViewPagerItemController extends ViewBaseController {

	public interface OnOnlineNewsViewPagerItemControllerOperateListener {
		void init(OnlineNewsViewPagerItemController controller, int mPosition);

		void onPullDownToRefresh(OnlineNewsViewPagerItemController controller, PullToRefreshBase pane);

		void onPullUpToRefresh(OnlineNewsViewPagerItemController controller, PullToRefreshBase pane);

		void onItemClick(OnlineNewsViewPagerItemController controller, ArrayList mList, OnlineNewsResultInfo info);
	}

	public interface OnOnlineNewsViewPagerItemControllerHeaderOperateListener {
		void init(OnlineNewsViewPagerItemController controller, int mPosition);

		void onItemClick(OnlineNewsResultInfo info);
	}

	public PullToRefreshListView listview;
	OnlineNewsListViewAdapter mAdapter;
	int mPosition;
	/**
	 * Page counter kept for the listener's paging; it starts at 1 and this class changes it only
	 * through setPageNum.
	 */
	int mPageNum = 1;

	OnOnlineNewsViewPagerItemControllerOperateListener mOperateListener;
	OnOnlineNewsViewPagerItemControllerHeaderOperateListener mHeaderOperateListener;

	public OnlineNewsViewPagerItemController(Activity activity, View parent, boolean needLoadDefaultLayout) {
		super(activity, parent, R.id.online_news_viewpager_item,
				needLoadDefaultLayout ? R.layout.online_news_viewpager_item : -1);
	}

	@Override
	protected void initView() {
		listview = (PullToRefreshListView) mView.findViewById(R.id.lv_online_news);
		mAdapter = new OnlineNewsListViewAdapter(mActivity);
		listview.setAdapter(mAdapter);
		// The pane passed on is this PullToRefreshListView. It stays in the refreshing state,
		// swallowing touches, until the listener calls onRefreshComplete on it.
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if (mOperateListener != null) {
					mOperateListener.onPullDownToRefresh(OnlineNewsViewPagerItemController.this, refreshView);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (mOperateListener != null) {
					mOperateListener.onPullUpToRefresh(OnlineNewsViewPagerItemController.this, refreshView);
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOperateListener != null) {
					// 列表带一个头部行，按列表自己的适配器取条目
					mOperateListener.onItemClick(OnlineNewsViewPagerItemController.this, mAdapter.getList(),
							(OnlineNewsResultInfo) parent.getAdapter().getItem(position));
				}
			}
		});
	}

	/**
	 * 页面建好后由适配器调用：通知监听者为第 position 页加载数据，showRefreshing 为 true 时先显示“正在刷新”。
	 */
	public void loadFirstData(int position, boolean showRefreshing) {
		mPosition = position;
		if (showRefreshing) {
			// Shows the header spinner without firing the refresh listener; the init calls below
			// do the loading.
			listview.setRefreshing();
		}
		// The header listener is initialised before the operate listener.
		if (mHeaderOperateListener != null) {
			mHeaderOperateListener.init(this, position);
		}
		if (mOperateListener != null) {
			mOperateListener.init(this, position);
		}
	}

	/**
	 * 显示新闻列表（复制一份，调用者之后清空或追加自己的列表不影响显示），并滚动到第 selection 条。
	 */
	public void setData(ArrayList list, int selection) {
		mAdapter.setList(new ArrayList(list));
		// The selection is applied to the inner ListView, not to the pull-to-refresh wrapper.
		listview.getRefreshableView().setSelection(selection);
	}

	public int getPageNum() {
		return mPageNum;
	}

	public void setPageNum(int pageNum) {
		mPageNum = pageNum;
	}

	public void setmOperateListener(OnOnlineNewsViewPagerItemControllerOperateListener listener) {
		mOperateListener = listener;
	}

	public void setHeaderOperateListener(OnOnlineNewsViewPagerItemControllerHeaderOperateListener listener) {
		mHeaderOperateListener = listener;
	}

	public void onDestory() {
		// Only drops the listeners; the list contents and the page number stay as they are.
		mOperateListener = null;
		mHeaderOperateListener = null;
	}
}
