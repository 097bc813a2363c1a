/*
 * Shows the saved news items of category "0" from the local database in a pull-to-refresh list, 20
 * rows per page. onCreate runs initData (prefs, channel manager, image options), initView (layout,
 * listeners, a first load) and loadData (attach the adapter, pick a channel, reload page 1), in
 * that order. Every load goes through loadOnlineNewsList, which turns database rows into result
 * objects and passes them to setData to refill the adapter. mList and mPageID are the shared
 * state: the click handler indexes mList by position, and pull-up asks for mPageID + 1.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.OnlineCollectInfoViewAdapter;
import com.obvirio.epaper.magazine.api.entity.OnlineChannelListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineChannelListResultInfo.OnlineChannelResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo.OnlineNewsResultInfo;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
import com.obvirio.epaper.magazine.db.DatabaseHelper;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.ChannelItem;
import com.obvirio.epaper.magazine.entity.OnlineNewsChannelInfo;
import com.obvirio.epaper.magazine.mag.OnlineNewsChannelManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.OnlineNewsReaderManager;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.widget.AutoLoadCallBack;
import com.obvirio.epaper.widget.CustomListView;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshCustomScrollView;

import java.util.ArrayList;
import java.util.List;

public class CollectViewActivity extends Activity implements
		IAsyncTaskHandler, AutoLoadCallBack {

	/**
	 * A null item gives CATEGORY_NONE. An item gets a content category only when both its topic
	 * URL and its comment URL are non-empty: a null, empty or "0" category is NEWS, "2" is
	 * SUBJECT, "6" is MV, and any other value is OTHER. If either URL is missing the result is
	 * NOTICE, so category "6" with an empty comment URL still gives CATEGORY_NOTICE.
	 */
	public static OnlineNewsReaderManager.ONLINE_CATEGORY getOnlineCategory(
			OnlineNewsListResultInfo.OnlineNewsResultInfo a_info) {
		if (a_info == null) {
			return OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_NONE;
		}

		if (!TextUtils.isEmpty(a_info.getTopicUrl())
				&& !TextUtils.isEmpty(a_info.getCommentUrl())) {
			if ((a_info.getCategory() == null || a_info.getCategory().equals(
					"")) || a_info.getCategory().equals("0")) {
				return OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_NEWS;
			} else {
				if (a_info.getCategory().equals("2"))
					return OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_SUBJECT;
				else if (a_info.getCategory().equals("6"))
					return OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_MV;

				return OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_OTHER;
			}
		}

		return OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_NOTICE;
	}

	/**
	 * A null task counts as not loading; a pending or running task counts as loading.
	 */
	private boolean isTaskInLoading(AsyncTask task) {
		return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
	}

	private void launchToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, AccountManagementActivity.class);
		startActivity(intent);
	}

	/**
	 * Queries the app's online news manager for a_size rows starting at row a_start that match the
	 * category, then converts each row with OnlineNewsInfoToResult. Each returned Cache is cast to
	 * OnlineNewsInfo, so any other row type throws ClassCastException.
	 */
	private ArrayList loadNewsFromDatabase(String a_category, int a_start,
			int a_size) {
		ArrayList result = new ArrayList();
		// With a_category "0" the filter is the category column name followed by ='0'; the value
		// is spliced in as text between single quotes.
		String exp = String.valueOf(DatabaseHelper.OnlineNewsColumns.category)
				+ "='" + a_category + "'";

		List l = App.getApp().getOnlineNewsManager()
				.queryOnlineNewsItems(exp, a_start, a_size);
		ArrayList onlineNews = new ArrayList();
		for (Cache c : (List<Cache>) l) {
			OnlineNewsInfo ni = (OnlineNewsInfo) c;
			onlineNews.add(this.OnlineNewsInfoToResult(ni));
		}

		return onlineNews;
	}

	/**
	 * Copies every selected channel into an OnlineChannelResultInfo. It then keeps the first one
	 * whose title contains "榜单" as mChannel and stops there. With no selected channels, or no
	 * matching title, mChannel keeps whatever value it had before.
	 */
	private void renderOnlineNewsChannels() {
		List channels = mChannelManager.getSelectedChannels();
		if (channels == null || channels.size() == 0)
			return;

		List resultInfos = new ArrayList();
		for (Cache cache : (List<Cache>) channels) {
			ChannelItem item = (ChannelItem) cache;
			OnlineChannelResultInfo info = new OnlineChannelResultInfo();
			info.setId(item.getId());
			info.setTitle(item.getTitle());
			info.setSubTitle(item.getSubTitle());
			info.setImg(item.getImg());
			info.setType(item.getType());
			info.setSelect(item.getSelectedMode());
			info.setHref(item.getHref());
			info.setLevel(item.getLevel());
			resultInfos.add(info);
		}

		List lstOnlineChannelInfo = new ArrayList();
		for (OnlineChannelResultInfo channelListResultInfo : (List<OnlineChannelResultInfo>) resultInfos) {
			if ((channelListResultInfo != null)
					&& (channelListResultInfo.getTitle().contains("榜单"))) {
				mChannel = new OnlineNewsChannelInfo();
				mChannel.setChannelInfo(channelListResultInfo);
				mChannel.setNavName(channelListResultInfo.getTitle());
				return;
			}
		}
	}

	/**
	 * Opens the reader for one item with comments and sharing switched off, passing the item as a
	 * serializable extra under "online_news_info".
	 */
	private void showNoticeView(OnlineNewsInfo a_oni) {
		Intent intent = new Intent(this, OnlineNewsReaderActivity.class);
		Bundle data = new Bundle();
		data.putSerializable("online_news_info", a_oni);
		data.putBoolean("show_comment", false);
		data.putBoolean("show_share", false);
		intent.putExtras(data);
		startActivity(intent);
	}

	/**
	 * Field-by-field copy from the database entity to the API result type, so the list adapter and
	 * the reader launcher can handle saved items. A null argument throws NullPointerException on
	 * the first getter.
	 */
	public OnlineNewsResultInfo OnlineNewsInfoToResult(
			OnlineNewsInfo a_onlineNewsInfo) {
		OnlineNewsResultInfo OnlineNewsresult = new OnlineNewsResultInfo();
		OnlineNewsresult.setId(a_onlineNewsInfo.getId());
		OnlineNewsresult.setTitle(a_onlineNewsInfo.getTitle());
		OnlineNewsresult.setSubTitle(a_onlineNewsInfo.getSubTitle());
		OnlineNewsresult.setUrl(a_onlineNewsInfo.getUrl());
		OnlineNewsresult.setImg(a_onlineNewsInfo.getImg());
		OnlineNewsresult.setBigImg(a_onlineNewsInfo.getBigImg());
		OnlineNewsresult.setPubTime(a_onlineNewsInfo.getPubTime());
		OnlineNewsresult.setProductName(a_onlineNewsInfo.getProductName());
		OnlineNewsresult.setTopImg(a_onlineNewsInfo.getTopImg());
		OnlineNewsresult.setTop(a_onlineNewsInfo.isTop());
		OnlineNewsresult.setAttr(a_onlineNewsInfo.getAttr());
		OnlineNewsresult.setTopicUrl(a_onlineNewsInfo.getTopicUrl());
		OnlineNewsresult.setCommentUrl(a_onlineNewsInfo.getCommentUrl());
		OnlineNewsresult.setCnum(a_onlineNewsInfo.getCnum());
		OnlineNewsresult.setSubjectHref(a_onlineNewsInfo.getSubjectHref());
		OnlineNewsresult.setCategory(a_onlineNewsInfo.getCategory());
		OnlineNewsresult.setCommendNewsUrl(a_onlineNewsInfo
				.getCommendNewsUrl());
		OnlineNewsresult.setCommendCmmentUrl(a_onlineNewsInfo
				.getCommendCmmentUrl());

		return OnlineNewsresult;
	}

	/**
	 * Resets to page 1. Because page 1 replaces the list, only the first 20 saved rows remain
	 * shown after this.
	 */
	public void UpdateData() {
		mPageID = 1;
		loadOnlineNewsList(mPageID, false, false);
	}

	OnlineChannelListResultInfo mOnlineChannelListResultInfo;
	private static final String TAG_MSA = "msa";

	private static final String TAG_MCA = "mca";

	private OnlineNewsChannelManager mChannelManager;

	/**
	 * Only reads the clicked item. initView installs a second item-click listener later, and the
	 * view keeps just the last one set, so this one never runs after initView.
	 */
	private AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			parent.getAdapter().getItem(position);
		}

	};

	private MagPrefs mMagPrefs;

	OnlineCollectInfoViewAdapter listAdapter;

	/**
	 * The rows currently shown. setData replaces it on every load, and the item-click handler
	 * indexes into it by list position.
	 */
	ArrayList mList = new ArrayList();

	public void handleResult(AsyncTaskResult result) {

	}

	/**
	 * Both option sets cache in memory and on disk, scale EXACTLY and decode as RGB_565. Only
	 * mOptions shows the default drawable while loading, for an empty URI and on failure.
	 */
	public void initData() {
		mMagPrefs = new MagPrefs(this);
		mChannelManager = new OnlineNewsChannelManager(this);

		DisplayImageOptions optionsImgDefaultTempImg = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.temp_img_default)
				.showImageForEmptyUri(R.drawable.temp_img_default)
				.showImageOnFail(R.drawable.temp_img_default).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		DisplayImageOptions optionsPager = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

		this.mOptions = optionsImgDefaultTempImg;
		this.mPagerOptions = optionsPager;
	}

	OnlineNewsChannelInfo mChannel = null;

	public void initView() {
		setContentView(R.layout.layout_grid_collect);

		mSubjectGrid = (CustomListView) findViewById(R.id.unerll_grid);

		mSubjectGrid.setOnItemClickListener(mGridOnItemClickListener);

		Button resetbtn = (Button) findViewById(R.id.btnedit);

		resetbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(CollectViewActivity.this,
						SettingFullscreenActivity.class);
				startActivity(intent);
			}
		});

		listAdapter = new OnlineCollectInfoViewAdapter(this);

		m_tvLoadMore = (TextView) findViewById(R.id.tv_loadmore);

		scrollView = (PullToRefreshCustomScrollView) findViewById(R.id.ll_scroll);
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// Pull-down always reloads page 1, which replaces the whole list.
						loadOnlineNewsList(1, false, false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						// Asks for the page after the last one that returned rows. For example,
						// with two pages shown mPageID is 2, so this reads page 3 at offset 40.
						loadOnlineNewsList(mPageID + 1, false, false);
					}
				});
		mSubjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The size check covers a position beyond mList after a reload has shrunk the
				// list.
				if (mList != null && mList.size() > position) {
					OnlineNewsResultInfo info = (OnlineNewsResultInfo) mList
							.get(position);
					OnlineNewsReaderManager manager = new OnlineNewsReaderManager();
					manager.LaunchOnlineReaderOrSubject(CollectViewActivity.this,mList, info);

				}
			}
		});
		mSubjectGrid
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int currentPosition, long id) {

						// A long press toggles a single highlighted row. Pressing the highlighted
						// row again sets -1, meaning no highlight, and pressing another row moves
						// the highlight there. Returning true consumes the event, so no item click
						// follows.
						if (listAdapter.currentPosition == currentPosition) {
							listAdapter.currentPosition = -1;
						} else {
							listAdapter.currentPosition = currentPosition;
						}
						listAdapter.notifyDataSetChanged();
						return true;
					}
				});

		loadOnlineNewsList(mPageID, false, false);
	}

	/**
	 * The adapter is attached here, after initView's load, and then page 1 is loaded again so the
	 * attached list shows the rows.
	 */
	public void loadData() {
		renderOnlineNewsChannels();
		// 在线新闻grid的界面数据
		listAdapter.setList(mList);
		listAdapter.notifyDataSetChanged();
		mSubjectGrid.setAdapter(listAdapter);
		loadOnlineNewsList(1, false, false);
	}

	/**
	 * Pages hold 20 rows; the offset is (pageid - 1) * 20, so page 3 reads rows 40 to 59. Page 1
	 * replaces the list and later pages append to a copy of it. mPageID advances only when rows
	 * come back, so an empty later page shows a toast and the same next page is asked for again.
	 */
	public void loadOnlineNewsList(int pageid, boolean forceLoad, boolean setnull) {
		int StartNode = (pageid - 1) * 20;

		// Only category "0" rows are read; the offset comes from the page number.
		ArrayList kk = loadNewsFromDatabase("0", StartNode, 20);
		if (kk == null || kk.size() == 0) {
			ToastUtil.ToastShort(CollectViewActivity.this, R.string.data_no);
			// An empty first page (the last saved item was just removed) clears the list.
			if (pageid == 1) {
				setData(kk, 0);
			}
		} else {
			// Later pages build a fresh list rather than appending to mList. setData clears the
			// adapter's list before refilling it from its argument, so if that list is the same
			// object as mList, rows appended in place would be wiped before being copied back.
			ArrayList NewsItems = new ArrayList();
			if (pageid == 1) {
				setData(kk, 0);
			} else {
				if (mList != null) {
					NewsItems.addAll(mList);
				}

				NewsItems.addAll(kk);
				setData(NewsItems, 0);
			}
			mPageID = pageid;
		}
		// finish pull to refresh
		if (scrollView != null) {
			// This runs on every path, including the empty-result toast, so the pull indicator
			// always stops.
			scrollView.onRefreshComplete();
		}
	}

	protected DisplayImageOptions mPagerOptions;
	protected DisplayImageOptions mOptions;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private CustomListView mSubjectGrid;
	private TextView m_tvLoadMore = null;
	private int m_totalItemNum = 0;
	private String url;
	PullToRefreshCustomScrollView scrollView;

	TextView tv;

	/**
	 * Registers this activity with the app under its class name. The init order matters: initView
	 * uses the image options and prefs from initData, and loadData uses the adapter and grid
	 * created in initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().addMapActivityList(CollectViewActivity.class.getName(),
				this);
		initData();
		initView();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onScrollBottom() {

	}

	/**
	 * Reloads from page 1 after a deletion, which drops any later pages already shown. If the
	 * deleted item was the last one, the empty first page clears the list.
	 */
	public void removeItem() {
		loadOnlineNewsList(1, false, false);
	}

	/**
	 * Every caller here passes 0 for currentTime, which leaves the adapter's time unchanged. The
	 * adapter's list is cleared and then refilled from ls, skipping null entries. A null ls leaves
	 * the list empty, and refresh redraws it.
	 */
	public void setData(ArrayList ls, long currentTime) {
		mList = ls;

		if (currentTime > 0 && listAdapter != null)
			listAdapter.setCurrentTimeMills(currentTime);

		if (listAdapter.getList() != null) {
			listAdapter.getList().clear();
		}

		if (ls != null) {
			for (OnlineNewsResultInfo obj : (ArrayList<OnlineNewsResultInfo>) ls) {
				if (obj != null) {
					listAdapter.getList().add(obj);
				}
			}
		}

		listAdapter.refresh();
	}

	/**
	 * The last page that returned rows. It starts at 0, and UpdateData sets it back to 1.
	 */
	int mPageID = 0;
}
