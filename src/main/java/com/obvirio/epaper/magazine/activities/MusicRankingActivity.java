/*
 * Shows a grid of ranking entries from the one online channel, among the user's selected channels,
 * whose title contains a fixed marker. Pages are fetched through OnlineNewsApi, and only items
 * classified as subjects are kept. onCreate must run initData, initView and loadData in that
 * order: loadData depends on the managers from initData and on the adapter and grid from initView.
 * Pulling down reloads page 1 and pulling up appends page mPageID + 1. Tapping a cell opens
 * MusicRankingInfoActivity with that item.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.OnlineMusicRankingListViewAdapter;
import com.obvirio.epaper.magazine.api.OnlineNewsApi;
import com.obvirio.epaper.magazine.api.entity.ListItemInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineChannelListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo.OnlineNewsResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.ChannelItem;
import com.obvirio.epaper.magazine.entity.OnlineNewsChannelInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.OnlineNewsChannelManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.OnlineNewsReaderManager;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.widget.AutoLoadCallBack;
import com.obvirio.epaper.widget.SoftKeyboardUtil;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshCustomScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MusicRankingActivity extends Activity implements
		IAsyncTaskHandler, AutoLoadCallBack {
	private static final String TAG_MSA = "msa";
	private static final String TAG_MCA = "mca";

	/**
	 * Chosen by renderOnlineNewsChannels; while it is null, loadOnlineNewsList sends no request.
	 */
	OnlineNewsChannelInfo mChannel = null;
	/**
	 * Raw list first handed to the adapter in loadData; setData later clears and refills the
	 * adapter's list rather than this field.
	 */
	ArrayList mList = new ArrayList();

	OnlineMusicRankingListViewAdapter listAdapter;

	TextView tv;

	private MagPrefs mMagPrefs;
	private OnlineNewsChannelManager mChannelManager;
	OnlineChannelListResultInfo mOnlineChannelListResultInfo;
	protected DisplayImageOptions mOptions;
	protected DisplayImageOptions mPagerOptions;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private TextView m_tvLoadMore = null;
	private int m_totalItemNum = 0;
	PullToRefreshCustomScrollView scrollView;
	/**
	 * Last page that came back non-empty, starting at 0; pull-up asks for mPageID + 1.
	 */
	int mPageID = 0;

	private GridView mSubjectGrid;
	
	/**
	 * Taken from the "url" intent extra in initData and stays null without extras; startSearch
	 * reuses its query part.
	 */
	private String url;
	private AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			parent.getAdapter().getItem(position);

		};
	};

	/**
	 * Checks run in a fixed order, so a missing topic or comment URL wins over the category. Topic
	 * and comment URLs set with category "2" gives SUBJECT, but an empty comment URL with category
	 * "2" gives NOTICE. A null, empty or "0" category is NEWS, "6" is MV, and any other value is
	 * OTHER.
	 */
	public static OnlineNewsReaderManager.ONLINE_CATEGORY getOnlineCategory(
			OnlineNewsResultInfo onlineNewsInfo) {
		if (onlineNewsInfo == null)
			return OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_NONE;

		if ((TextUtils.isEmpty(onlineNewsInfo.getTopicUrl()))
				|| (TextUtils.isEmpty(onlineNewsInfo.getCommentUrl()))) {
			return OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_NOTICE;
		}
		if ((onlineNewsInfo.getCategory() == null)
				|| (onlineNewsInfo.getCategory().equals(""))
				|| (onlineNewsInfo.getCategory().equals("0"))) {
			return OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_NEWS;
		}
		if (onlineNewsInfo.getCategory().equals("2")) {
			return OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_SUBJECT;
		} else if (onlineNewsInfo.getCategory().equals("6")) {

			return OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_MV;
		} else {
			return OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_OTHER;
		}

	}

	/**
	 * True while the task is PENDING or RUNNING; false for null or FINISHED.
	 */
	private boolean isTaskInLoading(AsyncTask aTask) {
		if (aTask == null) {
			return false;
		}
		AsyncTask.Status aStatus = aTask.getStatus();
		if (aStatus != AsyncTask.Status.FINISHED)
			return true;
		else
			return false;
	}

	private void launchToLogin() {
		Intent intent = new Intent();
		intent.setClass(MusicRankingActivity.this,
				AccountManagementActivity.class);
		startActivity(intent);
	}

	/**
	 * Copies each selected channel into an OnlineChannelResultInfo, then picks the first whose
	 * title contains the marker. A null or empty selection returns early and leaves mChannel
	 * unchanged. If no title matches, mChannel keeps its earlier value, which is null on first
	 * use.
	 */
	private void renderOnlineNewsChannels() {
		List<Cache> channels1 = mChannelManager.getSelectedChannels();
		if ((channels1 == null) || (channels1.size() == 0))
			return;
		List<OnlineChannelListResultInfo.OnlineChannelResultInfo> channelList = new ArrayList<OnlineChannelListResultInfo.OnlineChannelResultInfo>();

		for (int i = 0; i < channels1.size(); i++) {
			Cache cache = channels1.get(i);
			// Assumes every selected cache entry is a ChannelItem; any other type throws
			// ClassCastException.
			ChannelItem item = (ChannelItem) cache;

			OnlineChannelListResultInfo.OnlineChannelResultInfo channel = new OnlineChannelListResultInfo.OnlineChannelResultInfo();
			channel.setId(item.getId());
			channel.setTitle(item.getTitle());
			channel.setSubTitle(item.getSubTitle());
			channel.setImg(item.getImg());
			channel.setType(item.getType());
			channel.setSelect(item.getSelectedMode());
			channel.setHref(item.getHref());
			channel.setLevel(item.getLevel());
			channelList.add(channel);
		}
		List<OnlineChannelListResultInfo.OnlineChannelResultInfo> test = new ArrayList<OnlineChannelListResultInfo.OnlineChannelResultInfo>();
		for (OnlineChannelListResultInfo.OnlineChannelResultInfo info : channelList) {
			if (info == null)
				continue;
			// contains is called on the title, so each channel is expected to have a non-null
			// title; break keeps the first match only.
			if (info.getTitle().contains("榜单")) {
				mChannel = new OnlineNewsChannelInfo();
				mChannel.setChannelInfo(info);
				mChannel.setNavName(info.getTitle());
				break;
			}
		}
	}

	/**
	 * Opens the reader with the comment and share controls turned off.
	 */
	private void showNoticeView(OnlineNewsInfo onlineInfo) {
		Intent intent = new Intent(this, OnlineNewsReaderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("online_news_info", onlineInfo);
		bundle.putBoolean("show_comment", false);
		bundle.putBoolean("show_share", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void startSearch(String key) {
		if (!TextUtils.isEmpty(key)) {
			// the search key is URL-encoded twice
			String encodedKey = key;
			try {
				// Example: "a b" becomes "a+b" after the first pass and "a%2Bb" after the second.
				// UTF-8 is a charset every Java platform must support, so the catch branch does
				// not run in practice.
				encodedKey = URLEncoder.encode(key, "UTF-8");
				encodedKey = URLEncoder.encode(encodedKey, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// With no '?' in url, indexOf gives -1 and substring(0) appends the whole url as
			// arguments.
			int id = url.indexOf("?");

			String args = url.substring(id+1);
			StringBuilder searchUrlString = new StringBuilder(
					"http://search.example:881/ossnaif/naif/search.do" + "?search=" + encodedKey + "&" + args);
			Log.d("search url = " + searchUrlString);
			Bundle bundle = new Bundle();
			bundle.putString("url", searchUrlString.toString());
			bundle.putString("search", key);
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS closes the keyboard unless it was opened explicitly by the user.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Field-by-field copy of a result into a cache record. The creation time is stamped with the
	 * current clock instead of being copied. A null argument throws NullPointerException.
	 */
	public OnlineNewsInfo OnlineNewsResultToInfo(
			OnlineNewsResultInfo onlineNewsResultInfo) {
		OnlineNewsInfo onlineInfo = new OnlineNewsInfo();
		onlineInfo.setId(onlineNewsResultInfo.getId());
		onlineInfo.setCeateTaskTime(System.currentTimeMillis());
		onlineInfo.setTitle(onlineNewsResultInfo.getTitle());
		onlineInfo.setSubTitle(onlineNewsResultInfo.getSubTitle());
		onlineInfo.setUrl(onlineNewsResultInfo.getUrl());
		onlineInfo.setImg(onlineNewsResultInfo.getImg());
		onlineInfo.setBigImg(onlineNewsResultInfo.getBigImg());
		onlineInfo.setPubTime(onlineNewsResultInfo.getPubTime());
		onlineInfo.setProductName(onlineNewsResultInfo.getProductName());
		onlineInfo.setTopImg(onlineNewsResultInfo.getTopImg());
		onlineInfo.setTop(onlineNewsResultInfo.isTop());
		onlineInfo.setAttr(onlineNewsResultInfo.getAttr());
		onlineInfo.setTopicUrl(onlineNewsResultInfo.getTopicUrl());
		onlineInfo.setCommentUrl(onlineNewsResultInfo.getCommentUrl());
		onlineInfo.setCnum(onlineNewsResultInfo.getCnum());
		onlineInfo.setSubjectHref(onlineNewsResultInfo.getSubjectHref());
		onlineInfo.setCategory(onlineNewsResultInfo.getCategory());
		onlineInfo.setCommendNewsUrl(onlineNewsResultInfo.getCommendNewsUrl());
		onlineInfo.setCommendCmmentUrl(onlineNewsResultInfo
				.getCommendCmmentUrl());
		return onlineInfo;
	}

	/**
	 * Same request as a pull-down refresh: page 1, with no forced indicator and the cache flag
	 * off.
	 */
	public void UpdateData() {
		loadOnlineNewsList(1, false,false);
	}

	@Override
	public void handleResult(AsyncTaskResult result) {

	}

	@Override
	public void onScrollBottom() {
	}

	/**
	 * Builds two image option sets. Both cache in memory and on disk and decode as RGB_565 (2
	 * bytes per pixel, no alpha). Only mOptions shows the default cover while loading, for empty
	 * URIs and on failure.
	 */
	public void initData() {

		mMagPrefs = new MagPrefs(this);
		mChannelManager = new OnlineNewsChannelManager(this);

		// 默认的图片显示
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_mp_cover_icon)
				// 加载的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_mp_cover_icon)
				// 图片URL为空的时候显示的图片
				.showImageOnFail(R.drawable.default_mp_cover_icon)// 加载失败的时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// 默认的图片显示
		mPagerOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
			Log.d("-------------sub recommend "+url);
		}

	}

	/**
	 * Inflates the layout first, because every findViewById below depends on it.
	 */
	public void initView() {
		setContentView(R.layout.music_ranking_main);
		mSubjectGrid = (GridView) findViewById(R.id.grid_subject_view);
		mSubjectGrid.setOnItemClickListener(mGridOnItemClickListener);
		((Button) findViewById(R.id.btnSetting))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MusicRankingActivity.this,
								SettingFullscreenActivity.class);
						startActivity(intent);
					}
				});
		listAdapter = new OnlineMusicRankingListViewAdapter(this);
		m_tvLoadMore = (TextView) findViewById(R.id.tvAutoLoad);
		scrollView = (PullToRefreshCustomScrollView) findViewById(R.id.sv_subject);
		// Both directions share loadOnlineNewsList; only the page number differs.
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// 下拉刷新
						loadOnlineNewsList(1, false,false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						// 上拉加载更多数据
						loadOnlineNewsList(mPageID + 1, false,false);
					}
				});

		mSubjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The cast holds because setData only ever adds OnlineNewsResultInfo items, so
				// position indexes the same list the grid shows.
				OnlineNewsResultInfo item = (OnlineNewsResultInfo) listAdapter.getList().get(position);
				
				Intent intent = new Intent(MusicRankingActivity.this,
						MusicRankingInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putSerializable("online_news_infos",
						item);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		final EditText searchKey = (EditText) findViewById(R.id.searchKey);
		// Returning true consumes every editor action, so the keyboard's action key gets no
		// default handling.
		searchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent keyEvent) {
				searchKey.getText().toString();
				
				return true;
			}
		});

		// Hides the app's floating music bar while the soft keyboard is up and shows it again when
		// the keyboard goes away.
		SoftKeyboardUtil.addOnSoftKeyBoardVisibleListener(this,
				new SoftKeyboardUtil.OnSoftKeyBoardVisibleListener() {

					@Override
					public void onSoftKeyBoardVisible(boolean visibility) {
						if (visibility) {
							App.getApp().getFloatingMusicBar().CloseWin();
						} else {
							App.getApp().getFloatingMusicBar().show();
						}

					}
				});
	}

	/**
	 * Picks the channel, attaches the adapter to the grid and then requests page 1. Both
	 * listAdapter and mSubjectGrid must already exist from initView.
	 */
	public void loadData() {
		renderOnlineNewsChannels();

		listAdapter.setList(mList);
		listAdapter.notifyDataSetChanged();
		mSubjectGrid.setAdapter(listAdapter);

		loadOnlineNewsList(1, false,false);
	}

	/**
	 * Sends nothing when no channel was matched, and then the pull-to-refresh indicator is not
	 * completed here. currentPageNum is a final copy so the callback knows which page it is
	 * handling. isCache is passed straight to the API.
	 */
	public void loadOnlineNewsList(int pageID, final boolean isforceLoad,boolean isCache) {
		OnlineNewsChannelInfo channel = mChannel;
		ListItemInfo reaqInfo = new ListItemInfo();
		if (channel != null && channel.getChannelInfo() != null) {
			reaqInfo.setUrl(channel.getChannelInfo().getHref());
			reaqInfo.setPageNum(pageID);
			final int currentPageNum = pageID;
			OnlineNewsApi onlineNewsApi = new OnlineNewsApi();
			onlineNewsApi.getOnlineNews(this, reaqInfo,isCache, new LoadDataBaseRequest(this,
					false, "") {
				@Override
				public void onFinish(AsyncResult result) {
					super.onFinish(result);

					// Only a successful result flagged as a refresh changes the data; every other
					// outcome just ends the refresh animation below.
					if ((result != null) && (result.isSuccess())) {
						boolean isRefresh = result.isRefresh();
						if (isRefresh) {

							OnlineNewsListResultInfo onlineInfo = (OnlineNewsListResultInfo) result
									.getObj();
							if (onlineInfo != null) {

								// An empty page shows a toast and leaves mPageID unchanged. With
								// mPageID 2 and an empty page 3, the next pull-up asks for page 3
								// again.
								if ((onlineInfo.mList == null)
										|| (onlineInfo.mList.size() == 0)) {
									ToastUtil.ToastShort(
											mContext,
											R.string.has_not_more_online_news);
								} else {
									// Page 1 replaces the grid contents. Later pages copy what is
									// shown and append the new page, because setData clears the
									// adapter's list first. With 10 shown items and 8 new ones,
									// setData receives 18 and keeps the subjects among them.
									if (currentPageNum == 1) {
										setData(onlineInfo.mList,
												onlineInfo
														.getCurrentTimeMills());
									} else {
										ArrayList<OnlineNewsResultInfo> list = new ArrayList<OnlineNewsResultInfo>();
										if (listAdapter.getList() != null) {
											list.addAll(listAdapter.getList());
										}

										list.addAll(onlineInfo.mList);
										setData(list,
												onlineInfo
														.getCurrentTimeMills());
									}
									// Advanced only after the data has been applied.
									mPageID = currentPageNum;
								}
							}
						}
					}
					// Runs for success and failure alike, so the pull indicator always stops once
					// a request finishes.
					if (scrollView != null) {
						scrollView.onRefreshComplete();
					}

				}

				@Override
				public void onStart() {
					super.onStart();
					// Shows the refreshing state only for forced loads.
					if (isforceLoad == true)
						scrollView.setRefreshing();
				}

			});
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance with the application under its class name before any setup.
		App.getApp().addMapActivityList(MusicRankingActivity.class.getName(),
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
		Log.d(TAG_MSA, "onPause() ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG_MSA, "onResume() ");
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * The timestamp is applied only when positive. The adapter's list is then cleared and refilled
	 * with the non-null SUBJECT items from data, and all other categories are dropped. data must
	 * not be the adapter's own list, since clearing that list would empty it before the loop; the
	 * append path in loadOnlineNewsList passes a fresh copy.
	 */
	public void setData(ArrayList<OnlineNewsResultInfo> data, long time) {

		if (time > 0 && listAdapter != null) {
			listAdapter.setCurrentTimeMills(time);
		}

		if (listAdapter.getList() != null)
			listAdapter.getList().clear();
		if (data != null) {
			for (OnlineNewsResultInfo item : data) {
				if (item == null)
					continue;
				OnlineNewsReaderManager.ONLINE_CATEGORY ctg = getOnlineCategory(item);
				if (ctg == OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_SUBJECT) {
					listAdapter.getList().add(item);
				}
			}
		}
		listAdapter.refresh();
	}

}
