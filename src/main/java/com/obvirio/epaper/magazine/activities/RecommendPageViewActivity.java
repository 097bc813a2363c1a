/*
 * Shows the news images of one channel, picked from the user's selected channels, as a list loaded
 * page by page from the online news API. onCreate must run initData, initView and loadData in that
 * order: loadData picks the channel before its own load, because loadOnlineNewsList returns early
 * while mChannel is null. Each successful load goes through setData into mList. The inner adapter
 * draws each mList entry as one image. Tapping an entry passes mList and that entry to
 * OnlineNewsReaderManager.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.ArrayListAdapter;
import com.obvirio.epaper.magazine.api.OnlineNewsApi;
import com.obvirio.epaper.magazine.api.entity.ListItemInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineChannelListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineChannelListResultInfo.OnlineChannelResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo.OnlineNewsResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
import com.obvirio.epaper.magazine.db.DatabaseHelper.OnlineNewsColumns;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.ChannelItem;
import com.obvirio.epaper.magazine.entity.OnlineNewsChannelInfo;
import com.obvirio.epaper.magazine.mag.OnlineNewsChannelManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.OnlineNewsReaderManager;
import com.obvirio.epaper.magazine.utils.OnlineNewsReaderManager.ONLINE_CATEGORY;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.widget.AutoLoadCallBack;
import com.obvirio.epaper.widget.CustomListView;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshCustomScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecommendPageViewActivity extends BaseActivity implements IAsyncTaskHandler, AutoLoadCallBack {
	private static final String TAG_MSA = "msa";
	private static final String TAG_MCA = "mca";
	private OnlineNewsChannelManager mChannelManager;
	OnlineChannelListResultInfo mOnlineChannelListResultInfo;
	OnlineNewsChannelInfo mChannel = null;
	/**
	 * Entries shown in the list. getView and the tap handler index this field directly, and
	 * setData replaces it with a new list object on each applied load.
	 */
	ArrayList mList = new ArrayList();
	private MagPrefs mMagPrefs;
	OnlineRecommendPageViewAdapter listAdapter;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions mOptions;
	protected DisplayImageOptions mPagerOptions;
	private CustomListView mSubjectGrid;
	private TextView m_tvLoadMore = null;
	private int m_totalItemNum = 0;
	/**
	 * Page number of the last load that returned entries; 0 until the first one. Pull-up requests
	 * mPageID + 1.
	 */
	int mPageID = 0;
	TextView tv;
	private String url;
	PullToRefreshCustomScrollView scrollView;
	private AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		// loadData runs last because it uses listAdapter and mSubjectGrid, which initView creates.
		loadData();
	}

	/**
	 * Adapter with one view type that renders each entry as a single image; getView takes both its
	 * bounds and its items from the activity's mList.
	 */
	public class OnlineRecommendPageViewAdapter extends ArrayListAdapter {
		static final int VTYPE_LIST = 0;
		/**
		 * Marked row set by long clicks in initView; -1 means no row is marked.
		 */
		public int currentPosition = -1;
		/**
		 * Holder of the row bound most recently; getView reassigns it before each use.
		 */
		ViewHolder viewHolder = null;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		final RecommendPageViewActivity activity;
		Activity mContext;
		long currentTimeMills;
		/**
		 * Uses the same placeholder drawable for loading, empty URIs and failures.
		 * resetViewBeforeLoading clears a recycled row's old image while the new one loads, and
		 * RGB_565 uses two bytes per pixel instead of four.
		 */
		private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_bg).showImageForEmptyUri(R.drawable.img_default_bg).showImageOnFail(R.drawable.img_default_bg).resetViewBeforeLoading(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();

		public OnlineRecommendPageViewAdapter(RecommendPageViewActivity activity, Activity context) {
			super(context);
			this.mContext = context;
			this.activity = activity;
		}

		/**
		 * Copies a network result field by field into the cache form, stamping the creation time
		 * with the current clock.
		 */
		public OnlineNewsInfo OnlineNewsResultToInfo(OnlineNewsResultInfo news) {
			OnlineNewsInfo info = new OnlineNewsInfo();
			info.setId(news.getId());
			info.setCeateTaskTime(System.currentTimeMillis());
			info.setTitle(news.getTitle());
			info.setSubTitle(news.getSubTitle());
			info.setUrl(news.getUrl());
			info.setImg(news.getImg());
			info.setBigImg(news.getBigImg());
			info.setPubTime(news.getPubTime());
			info.setProductName(news.getProductName());
			info.setTopImg(news.getTopImg());
			info.setTop(news.isTop());
			info.setAttr(news.getAttr());
			info.setTopicUrl(news.getTopicUrl());
			info.setCommentUrl(news.getCommentUrl());
			info.setCnum(news.getCnum());
			info.setSubjectHref(news.getSubjectHref());
			info.setCategory(news.getCategory());
			info.setCommendNewsUrl(news.getCommendNewsUrl());
			info.setCommendCmmentUrl(news.getCommendCmmentUrl());
			return info;
		}

		public long getCurrentTimeMills() {
			return currentTimeMills;
		}

		public int getItemViewType(int position) {
			return VTYPE_LIST;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Returns no view for positions outside mList; for example, position 5 when mList
			// holds 5 entries.
			if (mList == null || mList.isEmpty() || mList.size() <= position) {
				return null;
			}

			// Rows are recycled: a new row gets its ViewHolder stored as the tag, and a reused row
			// reads the holder back from the tag.
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommendpage_img, parent, false);
				viewHolder = new ViewHolder(this);

				viewHolder.image = (ImageView) convertView.findViewById(R.id.recommend_page_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			OnlineNewsResultInfo item = (OnlineNewsResultInfo) mList.get(position);
			// Prefers the big image. A null or empty big-image URL falls back to img, so an entry
			// with bigImg "" shows its img.
			if (item.getBigImg() != null && item.getBigImg().length() > 0) {
				mImageLoader.displayImage(item.getBigImg(), this.viewHolder.image, mOptions);
			} else {
				mImageLoader.displayImage(item.getImg(), this.viewHolder.image, mOptions);
			}
			return convertView;
		}

		public int getViewTypeCount() {
			return 1;
		}

		public void setCurrentTimeMills(long currentTimeMills) {
			this.currentTimeMills = currentTimeMills;
		}

		class ViewHolder {
			public ImageView image;
			final RecommendPageViewActivity.OnlineRecommendPageViewAdapter adapter;

			ViewHolder(RecommendPageViewActivity.OnlineRecommendPageViewAdapter adapter) {
				this.adapter = adapter;
			}
		}
	}

	/**
	 * Classifies an entry for reader routing. Null gives NONE, and a missing topic or comment URL
	 * gives NOTICE before the category is looked at. Otherwise an empty or "0" category gives
	 * NEWS, "2" gives SUBJECT, "6" gives MV, and any other value stays OTHER. For example, an
	 * entry with both URLs and category "3" returns OTHER.
	 */
	public static ONLINE_CATEGORY getOnlineCategory(OnlineNewsResultInfo newsInfo) {
		ONLINE_CATEGORY ret = ONLINE_CATEGORY.CATEGORY_OTHER;
		if (newsInfo == null) {
			ret = ONLINE_CATEGORY.CATEGORY_NONE;
		} else if (TextUtils.isEmpty(newsInfo.getTopicUrl())
				|| TextUtils.isEmpty(newsInfo.getCommentUrl())) {
			ret = ONLINE_CATEGORY.CATEGORY_NOTICE;
		} else {
			if (newsInfo.getCategory() != null && !newsInfo.getCategory().equals("")
					&& !newsInfo.getCategory().equals("0")) {
				if (newsInfo.getCategory().equals("2"))
					ret = ONLINE_CATEGORY.CATEGORY_SUBJECT;
				else if (newsInfo.getCategory().equals("6"))
					ret = ONLINE_CATEGORY.CATEGORY_MV;
			} else {
				ret = ONLINE_CATEGORY.CATEGORY_NEWS;
			}
		}
		return ret;
	}

	/**
	 * True while a task exists and is still PENDING or RUNNING; false for null or FINISHED.
	 */
	private boolean isTaskInLoading(AsyncTask<?, ?, ?> task) {
		if ((task != null) && (task.getStatus() != AsyncTask.Status.FINISHED)) {
			return true;
		}
		return false;
	}

	private void launchToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, AccountManagementActivity.class);
		startActivity(intent);
	}

	/**
	 * Queries cached entries whose category column equals the given value, paged by offset and
	 * limit. Each cached row is converted to the result form so it can sit in lists like mList.
	 */
	private ArrayList loadNewsFromDatabase(String category, int offset, int limit) {
		ArrayList unusedList = new ArrayList();
		List cachedItems = App.getApp().getOnlineNewsManager().queryOnlineNewsItems(
				OnlineNewsColumns.category + "='" + category + "'", offset, limit);
		ArrayList newslist = new ArrayList();
		for (Cache news : (List<Cache>) cachedItems) {
			newslist.add(OnlineNewsInfoToResult((OnlineNewsInfo) news));
		}
		return newslist;
	}

	// Picks the first selected channel whose title contains "榜单" (ranking list).
	private void renderOnlineNewsChannels() {
		// With no selected channels, mChannel keeps its current value.
		List<Cache> channels = mChannelManager.getSelectedChannels();
		if ((channels == null) || (channels.size() == 0)) {
			return;
		}
		List<OnlineChannelResultInfo> selectedChannel = new ArrayList<OnlineChannelResultInfo>();
		// Rebuilds each selected ChannelItem as a channel result so it can be stored in an
		// OnlineNewsChannelInfo.
		for (Cache cache : channels) {
			ChannelItem item = (ChannelItem) cache;
			OnlineChannelResultInfo newItem = new OnlineChannelResultInfo();
			newItem.setId(item.getId());
			newItem.setTitle(item.getTitle());
			newItem.setSubTitle(item.getSubTitle());
			newItem.setImg(item.getImg());
			newItem.setType(item.getType());
			newItem.setSelect(item.getSelectedMode());
			newItem.setHref(item.getHref());
			newItem.setLevel(item.getLevel());
			selectedChannel.add(newItem);
		}
		List<OnlineChannelResultInfo> otherChannel = new ArrayList<OnlineChannelResultInfo>();
		// The first match wins and ends the method. If none matches, mChannel stays as it was,
		// which on first creation is null, so every later load returns without requesting
		// anything.
		for (OnlineChannelResultInfo channel : selectedChannel) {
			if ((channel == null) || !channel.getTitle().contains("榜单")) {
				continue;
			}
			mChannel = new OnlineNewsChannelInfo();
			mChannel.setChannelInfo(channel);
			mChannel.setNavName(channel.getTitle());
			return;
		}
	}

	private void showNoticeView(OnlineNewsInfo newsInfo) {
		// Opens the reader for a single entry with comments and sharing turned off.
		Intent intent = new Intent(this, OnlineNewsReaderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("online_news_info", newsInfo);
		bundle.putBoolean("show_comment", false);
		bundle.putBoolean("show_share", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Reverse of OnlineNewsResultToInfo. The cache creation time has no counterpart in the result
	 * form and is dropped.
	 */
	public OnlineNewsResultInfo OnlineNewsInfoToResult(OnlineNewsInfo newsInfo) {
		OnlineNewsResultInfo result = new OnlineNewsResultInfo();
		result.setId(newsInfo.getId());
		result.setTitle(newsInfo.getTitle());
		result.setSubTitle(newsInfo.getSubTitle());
		result.setUrl(newsInfo.getUrl());
		result.setImg(newsInfo.getImg());
		result.setBigImg(newsInfo.getBigImg());
		result.setPubTime(newsInfo.getPubTime());
		result.setProductName(newsInfo.getProductName());
		result.setTopImg(newsInfo.getTopImg());
		result.setTop(newsInfo.isTop());
		result.setAttr(newsInfo.getAttr());
		result.setTopicUrl(newsInfo.getTopicUrl());
		result.setCommentUrl(newsInfo.getCommentUrl());
		result.setCnum(newsInfo.getCnum());
		result.setSubjectHref(newsInfo.getSubjectHref());
		result.setCategory(newsInfo.getCategory());
		result.setCommendNewsUrl(newsInfo.getCommendNewsUrl());
		result.setCommendCmmentUrl(newsInfo.getCommendCmmentUrl());
		return result;
	}

	public void UpdateData() {
		// mPageID is set to 1 before the request, so a later pull-up asks for page 2 even if this
		// reload fails.
		mPageID = 1;
		loadOnlineNewsList(mPageID, false, false);
	}

	public void handleResult(AsyncTaskResult result) {
	}

	public void initData() {
		mMagPrefs = new MagPrefs(this);
		mChannelManager = new OnlineNewsChannelManager(this);
		this.mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.temp_img_default)
				.showImageForEmptyUri(R.drawable.temp_img_default)
				.showImageOnFail(R.drawable.temp_img_default).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// No placeholders are set, so a view stays blank until its image arrives.
		this.mPagerOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void initView() {
		setContentView(R.layout.recommend_viewpager);
		mSubjectGrid = (CustomListView) findViewById(R.id.gridview);
		// The listener set further down in this method replaces this one, so taps go to that
		// handler.
		mSubjectGrid.setOnItemClickListener(mGridOnItemClickListener);
		((Button) findViewById(R.id.recommend_btn_setting)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(RecommendPageViewActivity.this,
						SettingFullscreenActivity.class);
				RecommendPageViewActivity.this.startActivity(intent);
			}
		});
		listAdapter = new OnlineRecommendPageViewAdapter(this, this);
		m_tvLoadMore = (TextView) findViewById(R.id.more_text);
		scrollView = (PullToRefreshCustomScrollView) findViewById(R.id.recommend_scroll);
		scrollView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pulling down reloads page 1, which replaces the list; pulling up loads
				// mPageID + 1 and appends.
				loadOnlineNewsList(1, false, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				loadOnlineNewsList(mPageID + 1, false, false);
			}
		});
		mSubjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards taps that arrive after mList has been replaced by a shorter list.
				if (mList == null || mList.size() <= position) {
					return;
				}
				OnlineNewsResultInfo item = (OnlineNewsResultInfo) mList.get(position);
				OnlineNewsReaderManager manager = new OnlineNewsReaderManager();
				manager.LaunchOnlineReaderOrSubject(RecommendPageViewActivity.this, mList, item);
			}
		});
		mSubjectGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int currentPosition,
					long id) {
				// Long-clicking the same row twice clears the mark. For example, row 3 sets
				// currentPosition to 3, and row 3 again sets it back to -1.
				if (listAdapter.currentPosition == currentPosition) {
					listAdapter.currentPosition = -1;
				} else {
					listAdapter.currentPosition = currentPosition;
				}
				listAdapter.notifyDataSetChanged();
				// Returning true consumes the long press, so no tap is delivered for it.
				return true;
			}
		});

		// On creation mChannel is still null here, so this call returns at once; the real first
		// load comes from loadData.
		loadOnlineNewsList(mPageID, false, false);
	}

	public void loadData() {
		renderOnlineNewsChannels();
		// The adapter receives the current mList object; setData later clears and refills whatever
		// list the adapter holds.
		listAdapter.setList(mList);
		listAdapter.notifyDataSetChanged();
		mSubjectGrid.setAdapter(listAdapter);
		loadOnlineNewsList(1, false, false);

	}

	public void loadOnlineNewsList(final int pageNum, boolean showRefreshing,
			final boolean refresh) {
		// Without a chosen channel, or a channel lacking channel info, nothing is requested and
		// the pull indicator is not stopped.
		OnlineNewsChannelInfo channel = mChannel;
		if (channel == null || mChannel == null) {
			return;
		}
		ListItemInfo listItemInfo = new ListItemInfo();
		if (channel.getChannelInfo() == null) {
			return;
		}
		// The request is the channel's href plus the page number; every caller in this file passes
		// false for both flags.
		listItemInfo.setUrl(channel.getChannelInfo().getHref());
		listItemInfo.setPageNum(pageNum);
		OnlineNewsApi api = new OnlineNewsApi();
		api.getOnlineNews(this, listItemInfo, refresh, new LoadDataBaseRequest(this, false,
				"") {

			@Override
			public void onFinish(AsyncResult result) {
				super.onFinish(result);
				// Only results that succeed and are flagged as refresh change the data; anything
				// else just ends the refresh indicator below.
				if (result != null && result.isSuccess() && result.isRefresh()) {
					OnlineNewsListResultInfo resultObj = (OnlineNewsListResultInfo) result.getObj();
					if (resultObj != null) {
						if (resultObj.mList != null && resultObj.mList.size() != 0) {
							// Page 1 replaces the list. Any other page is appended to a copy of
							// the current entries.
							if (pageNum == 1) {
								setData(resultObj.mList, resultObj.getCurrentTimeMills());
							} else {
								// For example, 20 shown entries plus a page of 20 new ones passes
								// a 40-entry list to setData.
								ArrayList tempAllList = new ArrayList();
								if (mList != null) {
									tempAllList.addAll(mList);
								}
								tempAllList.addAll(resultObj.mList);
								setData(tempAllList, resultObj.getCurrentTimeMills());
							}
							// mPageID advances only when a page actually returned entries.
							mPageID = pageNum;
						} else {
							// An empty page leaves mPageID unchanged, so the next pull-up asks for
							// the same page again.
							ToastUtil.ToastShort(mContext, R.string.no_more_newest);
						}
					}
				}
				// Runs for every outcome, including failures, so the pull-to-refresh indicator
				// never stays open after a finished request.
				if (scrollView != null) {
					scrollView.onRefreshComplete();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// showRefreshing is false in every call made in this file, so the indicator is
				// only started by the user's own pull.
				if (showRefreshing) {
					scrollView.setRefreshing();
				}
			};
		});
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	public void onScrollBottom() {
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reloads page 1, which replaces the whole list when the request succeeds.
	 */
	public void removeItem() {
		loadOnlineNewsList(1, false, false);
	}

	/**
	 * Installs a full list of entries. The list passed in becomes mList as is, while the adapter's
	 * list is cleared and refilled with only the non-null entries.
	 */
	public void setData(ArrayList newList, long countTime) {
		mList = newList;
		// A countTime of zero or less keeps the adapter's previous time value.
		if (countTime > 0 && listAdapter != null) {
			listAdapter.setCurrentTimeMills(countTime);
		}
		if (listAdapter.getList() != null) {
			listAdapter.getList().clear();
		}
		if (newList != null) {
			for (OnlineNewsResultInfo info : (ArrayList<OnlineNewsResultInfo>) newList) {
				if (info != null) {
					listAdapter.getList().add(info);
				}
			}
		}
		listAdapter.refresh();
	}
}
