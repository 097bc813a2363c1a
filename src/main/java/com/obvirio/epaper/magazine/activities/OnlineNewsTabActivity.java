/*
 * Hosts a ViewPager of online news built from the user's selected channels, which are kept in a
 * local database through the channel manager. On creation it renders the channels already cached,
 * then fetches the channel list from the network, rewrites the database when the server's
 * lastModify changed, and renders again. News loads come from the pager controllers' callbacks and
 * run as a chain over up to four selected channels. The chain shares mNewList, mChannelIndex,
 * isUpdateNews and mLoadRound across its asynchronous callbacks, merges the items without
 * duplicates, sorts them newest first and hands them to the controller that asked.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.OnlineNewsNavPagerAdapter;
import com.obvirio.epaper.magazine.api.OnlineNewsApi;
import com.obvirio.epaper.magazine.api.entity.ListItemInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineChannelListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo.OnlineNewsResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.ChannelItem;
import com.obvirio.epaper.magazine.entity.OnlineNewsChannelInfo;
import com.obvirio.epaper.magazine.mag.OnlineNewsChannelManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.OnlineNewsReaderManager;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.widget.controller.OnlineNewsViewPagerItemController;
import com.obvirio.epaper.widget.controller.OnlineNewsViewPagerItemController.OnOnlineNewsViewPagerItemControllerHeaderOperateListener;
import com.obvirio.epaper.widget.controller.OnlineNewsViewPagerItemController.OnOnlineNewsViewPagerItemControllerOperateListener;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OnlineNewsTabActivity extends Activity {

	/**
	 * Gets an adapter only from renderOnlineNewsChannels, and only when at least one selected
	 * channel exists.
	 */
	public ViewPager vp;
	OnlineNewsNavPagerAdapter mAdapter;
	/**
	 * A result arriving with this request code and RESULT_OK makes the activity render the
	 * channels again.
	 */
	private static final int REQUEST_CODE_CHANNEL_EDIT_PAGE = 0x12300;

	OnlineChannelListResultInfo mOnlineChannelListResultInfo;
	OnlineNewsChannelManager mChannelManager;
	private MagPrefs mMagPrefs;

	/**
	 * 计数器，用来控制订阅页面的预加载
	 */
	int mCount = 2;
	/**
	 * Index into the selected channels for the request in flight. Each new chain resets it to 0,
	 * and it stops advancing at 4 or at the number of selected channels.
	 */
	int mChannelIndex = 0;
	boolean isUpdateNews = true;
	/**
	 * Raised once per chain. Each request keeps the value it started with, so the answers of a
	 * replaced chain can be recognised and dropped.
	 */
	int mLoadRound = 0;

	/**
	 * The merged news of the current chain, which may span several pages. It is cleared on page 1,
	 * and duplicates are found by OnlineNewsResultInfo.equals.
	 */
	ArrayList mNewList = new ArrayList();

	// 按发布时间（日期、时间）倒序排列
	final void PartSort() {
		Collections.sort(mNewList,
				new Comparator<OnlineNewsListResultInfo.OnlineNewsResultInfo>() {
					@Override
					public int compare(
							OnlineNewsListResultInfo.OnlineNewsResultInfo lhs,
							OnlineNewsListResultInfo.OnlineNewsResultInfo rhs) {
						// Each pubTime is split at a space into a date part and a time part and
						// compared as plain strings, so the order is right only for zero-padded
						// fields. It needs a non-null pubTime, and a time part whenever the two
						// dates are equal. For example, "09:30" against "10:15" gives a negative
						// value, which is negated, so the 10:15 item comes first.
						String[] leftPubTimeString = lhs.getPubTime().split(" ");
						String[] rightPubTimeString = rhs.getPubTime().split(" ");
						int left = leftPubTimeString[0].compareTo(rightPubTimeString[0]);
						if (0 == left) {
							int subLeft = leftPubTimeString[1]
									.compareTo(rightPubTimeString[1]);
							return -subLeft;
						}
						return -left;
					}
				});
	}

	/**
	 * Two position counters that start at -1, so the first channel of each kind gets 0. They are
	 * never reset, so a later addChannels call continues numbering from where the previous one
	 * stopped.
	 */
	private int selectPosition = -1;
	private int unselectPosition = -1;

	private void addChannels(OnlineChannelListResultInfo onlineChannelListResultInfo) {
		if (null == onlineChannelListResultInfo || null == onlineChannelListResultInfo.mList) {
			return;
		}

		// The new lastModify is stored before the items are added, so the next
		// updateSelectedChannels compares against this list's value.
		mMagPrefs.setOnlineNewsTabLastModify(onlineChannelListResultInfo.lastModify);
		for (OnlineChannelListResultInfo.OnlineChannelResultInfo onlineChannelResultInfo : onlineChannelListResultInfo.mList) {
			ChannelItem newChannelItem = new ChannelItem();
			newChannelItem.setId(onlineChannelResultInfo.getId());
			newChannelItem.setTitle(onlineChannelResultInfo.getTitle());
			newChannelItem.setSubTitle(onlineChannelResultInfo.getSubTitle());
			newChannelItem.setImg(onlineChannelResultInfo.getImg());
			newChannelItem.setType(onlineChannelResultInfo.getType());
			newChannelItem.setSeletedMode(onlineChannelResultInfo.getSelect());
			// The selected status is the inverse of the server's select mode (see
			// getSelecteStatusBySelectedMode).
			newChannelItem
					.setSelectedStatus(getSelecteStatusBySelectedMode(onlineChannelResultInfo.getSelect()));
			newChannelItem.setHref(onlineChannelResultInfo.getHref());
			newChannelItem.setLevel(onlineChannelResultInfo.getLevel());
			newChannelItem.setPosition(getDefaultPosition(newChannelItem));
			newChannelItem.setCreateTime(new Date().getTime());
			mChannelManager.addOnlineNewsChannelItem(newChannelItem);
		}
	}

	/**
	 * Mode 1 and every other mode count separately. For example, channels with modes 1, 0, 1 get
	 * positions 0, 0, 1.
	 */
	private int getDefaultPosition(ChannelItem channelItem) {
		int position = -1;
		if (channelItem.getSelectedMode() == 1) {
			unselectPosition++;
			position = unselectPosition;
		} else {
			selectPosition++;
			position = selectPosition;
		}
		return position;
	}

	/**
	 * Mode 1 maps to status 0, and any other mode maps to 1.
	 */
	private int getSelecteStatusBySelectedMode(int selectedMode) {
		return selectedMode == 1 ? 0 : 1;
	}

	/**
	 * Reads the selected channels back from the database and converts them to result objects. When
	 * nothing is selected the pager is left as it is.
	 */
	final void renderOnlineNewsChannels() {
		List<Cache> selectedChannels = mChannelManager.getSelectedChannels();
		if (null == selectedChannels || selectedChannels.size() == 0) {
			return;
		}
		ArrayList<OnlineChannelListResultInfo.OnlineChannelResultInfo> list = new ArrayList<OnlineChannelListResultInfo.OnlineChannelResultInfo>();

		for (Cache cache : selectedChannels) {
			// Assumes each cached entry of the selected channels is a ChannelItem.
			ChannelItem channelItem = (ChannelItem) cache;

			OnlineChannelListResultInfo.OnlineChannelResultInfo info = new OnlineChannelListResultInfo.OnlineChannelResultInfo();
			info.setId(channelItem.getId());
			info.setTitle(channelItem.getTitle());
			info.setSubTitle(channelItem.getSubTitle());
			info.setImg(channelItem.getImg());
			info.setType(channelItem.getType());
			info.setSelect(channelItem.getSelectedMode());
			info.setHref(channelItem.getHref());
			info.setLevel(channelItem.getLevel());
			list.add(info);
		}

		List<OnlineNewsChannelInfo> navList = new ArrayList<OnlineNewsChannelInfo>();
		for (OnlineChannelListResultInfo.OnlineChannelResultInfo item : list) {
			// 只显示第一个频道
			if (null == item) {
				continue;
			}
			OnlineNewsChannelInfo navItem = new OnlineNewsChannelInfo();
			navItem.setChannelInfo(item);
			navItem.setNavName(item.getTitle());
			navList.add(navItem);
			break;
		}

		if (navList.size() > 0) {
			mAdapter.setList(navList);
			// The adapter is attached again after setList so the pager rebuilds its pages from the
			// new list.
			vp.setAdapter(mAdapter);
		}
	}

	private void updateChannelEditStateInPrefs() {
		if (mChannelManager.hasEditChannels()) {
			mMagPrefs.setHasEditChannel(true);
		} else {
			mMagPrefs.setHasEditChannel(false);
		}
	}

	/**
	 * When channel data already exists, rows that the manager considers expired at the current
	 * time are deleted before the new list is added.
	 */
	private void updateChannelsInDatabase(OnlineChannelListResultInfo onlineChannelListResultInfo) {
		if (!mChannelManager.isExistChannelData()) {
			addChannels(onlineChannelListResultInfo);
		} else {
			Date currentDate = new Date();
			mChannelManager.deleteExpiredOnlineNewsItems(currentDate.getTime());
			addChannels(onlineChannelListResultInfo);
		}
	}

	/**
	 * The database is rewritten only when it has no channel data, the server sent no lastModify,
	 * or the value differs, ignoring case, from the stored one. An unchanged value leaves the
	 * database and the edit flag untouched.
	 */
	final void updateSelectedChannels(OnlineChannelListResultInfo onlineChannelListResultInfo) {
		if (null == onlineChannelListResultInfo) {
			return;
		}
		String lastModify = onlineChannelListResultInfo.lastModify;
		if (!mChannelManager.isExistChannelData() || null == lastModify
				|| !lastModify.equalsIgnoreCase(mMagPrefs.getOnlineNewsTabLastModify())) {
			updateChannelsInDatabase(onlineChannelListResultInfo);
			updateChannelEditStateInPrefs();
		}
	}

	public OnlineNewsInfo OnlineNewsResultToInfo(OnlineNewsResultInfo item) {
		OnlineNewsInfo OnlineInfo = new OnlineNewsInfo();

		OnlineInfo.setId(item.getId());
		OnlineInfo.setCeateTaskTime(System.currentTimeMillis());
		OnlineInfo.setTitle(item.getTitle());
		OnlineInfo.setSubTitle(item.getSubTitle());
		OnlineInfo.setUrl(item.getUrl());
		OnlineInfo.setImg(item.getImg());
		OnlineInfo.setBigImg(item.getBigImg());
		OnlineInfo.setPubTime(item.getPubTime());
		OnlineInfo.setProductName(item.getProductName());

		OnlineInfo.setTopImg(item.getTopImg());
		OnlineInfo.setTop(item.isTop());
		OnlineInfo.setAttr(item.getAttr());
		OnlineInfo.setTopicUrl(item.getTopicUrl());
		OnlineInfo.setCommentUrl(item.getCommentUrl());
		OnlineInfo.setCnum(item.getCnum());
		OnlineInfo.setSubjectHref(item.getSubjectHref());
		OnlineInfo.setCommendNewsUrl(item.getCommendNewsUrl());
		OnlineInfo.setCommendCmmentUrl(item.getCommendCmmentUrl());

		return OnlineInfo;
	}

	/**
	 * Reloads page 1 into the first controller. This does nothing while a chain is still running.
	 */
	public void UpdateData() {
		loadOnlineNewsList(0, 1, true, false, mAdapter.getController(0));

	}

	public void initData() {
		mMagPrefs = new MagPrefs(this);
		mChannelManager = new OnlineNewsChannelManager(this);

	}

	public void initView() {
		setContentView(R.layout.online_news_tab);

		vp = (ViewPager) findViewById(R.id.vp);
		mAdapter = new OnlineNewsNavPagerAdapter(this);
		mAdapter.setmOperateListener(new OnOnlineNewsViewPagerItemControllerOperateListener() {
			@Override
			public void init(OnlineNewsViewPagerItemController controller, int mPosition) {
				// Forcing the lock open here lets a freshly built page start its own chain even
				// while another one is running.
				isUpdateNews = true;
				if (mCount <= 0) {
					loadOnlineNewsList(mPosition, 1, true, false, controller);
				}
				// 前两次初始化跳过加载，之后才加载
				mCount--;
			}

			@Override
			public void onPullDownToRefresh(OnlineNewsViewPagerItemController controller,
					PullToRefreshBase pane) {
				if (null == controller) {
					return;
				}

				// Pull-down always reloads page 1, which clears the merged list. isShow is false,
				// so onStart does not call setRefreshing.
				loadOnlineNewsList(0, 1, false, false, controller);
			}

			@Override
			public void onPullUpToRefresh(OnlineNewsViewPagerItemController controller,
					PullToRefreshBase pane) {
				if (null == controller) {
					return;
				}
				// Pull-up asks every channel for the page after the controller's current one.
				// Because the page is above 1, the results are appended.
				loadOnlineNewsList(0, controller.getPageNum() + 1, false, false, controller);
			}

			@Override
			public void onItemClick(OnlineNewsViewPagerItemController controller, ArrayList mList,
					OnlineNewsResultInfo info) {
				// Clicks on items without a title are ignored.
				if (info != null && info.getTitle() != null) {
					new OnlineNewsReaderManager().LaunchOnlineReaderOrSubject(
							OnlineNewsTabActivity.this, mList, info);
				}

			}
		});

		mAdapter.setHeaderOperateListener(new OnOnlineNewsViewPagerItemControllerHeaderOperateListener() {
			@Override
			public void init(OnlineNewsViewPagerItemController controller, int mPosition) {

			}

			@Override
			public void onItemClick(OnlineNewsResultInfo info) {
				// Any header click reloads page 1 into controller 0, whatever item was clicked.
				loadOnlineNewsList(0, 1, true, false, mAdapter.getController(0));
			}
		});
	}

	/**
	 * The cached channels are rendered first so the pager appears before the network answers.
	 */
	public void loadData() {
		// step one render view

		renderOnlineNewsChannels();

		// then get channel data

		new OnlineNewsApi().getOnlineChannel(OnlineNewsTabActivity.this,
				new LoadDataBaseRequest(OnlineNewsTabActivity.this, true, "") {

					public void onFinish(AsyncResult result) {
						super.onFinish(result);

						// Failed answers, and answers not marked as refresh, leave the cached
						// channels in place.
						if (result == null || !result.isSuccess() || !result.isRefresh()) {
							return;
						}

						OnlineChannelListResultInfo onlineChannelListResultInfo = (OnlineChannelListResultInfo) result
								.getObj();
						mOnlineChannelListResultInfo = onlineChannelListResultInfo;
						updateSelectedChannels(onlineChannelListResultInfo);
						renderOnlineNewsChannels();
					}
				});

	}

	/**
	 * isUpdateNews acts as a lock, so only one four-channel chain runs at a time. It is cleared
	 * here and set back to true when the chain finishes or one of its requests fails; a page
	 * built meanwhile reopens it, and the older chain's answers are then dropped. Page 1 starts a
	 * fresh list; higher pages append to what is already loaded.
	 */
	public void loadOnlineNewsList(int mPageId, int mPageNum, boolean isShow,
			boolean isPreLoadCache, OnlineNewsViewPagerItemController controller) {
		if (isUpdateNews) {
			isUpdateNews = false;
			mLoadRound++;
			if (1 == mPageNum) {
				mNewList.clear();
			}
			mChannelIndex = 0;
			loadOnlineNewsListByChannel(mPageId, mPageNum, isShow, isPreLoadCache, controller);
		}

	}

	/**
	 * Loads selected channels 0 to 3 (or as many as are selected) one after another, each request
	 * starting from the previous one's onFinish.
	 */
	public void loadOnlineNewsListByChannel(final int mPageId, final int mPageNum,
			final boolean isShow, final boolean isPreLoadCache,
			final OnlineNewsViewPagerItemController controller) {

		// The selection is read again at each step, so the index always refers to the current
		// database contents.
		List<Cache> selectedChannels = mChannelManager.getSelectedChannels();
		// After the fourth channel, or the last selected one, the merged list is sorted and shown,
		// and new loads are unlocked.
		if (mChannelIndex >= 4 || mChannelIndex >= selectedChannels.size()) {
			PartSort();
			// An offset of 0 is passed along with the whole merged list, including pages that were
			// appended earlier.
			controller.setData(mNewList, 0);
			controller.setPageNum(mPageNum);
			isUpdateNews = true;
			if (controller.listview != null) {
				controller.listview.onRefreshComplete();
			}
			return;
		}
		ListItemInfo param = new ListItemInfo();
		// The channel's href is used as the request URL, and every channel in the chain is asked
		// for the same page number.
		param.setUrl(((ChannelItem) (selectedChannels.get(mChannelIndex))).getHref());
		param.setPageNum(mPageNum);
		final int round = mLoadRound;
		new OnlineNewsApi().getOnlineNews(OnlineNewsTabActivity.this, param, isPreLoadCache,
				new LoadDataBaseRequest(OnlineNewsTabActivity.this, false, "") {

					@Override
					public void onStart() {
						super.onStart();
						if (controller != null && isShow) {
							controller.listview.setRefreshing();
						}

					}

					@Override
					public void onFinish(AsyncResult result) {
						super.onFinish(result);
						// Drops the answers of a chain that a newer load has replaced.
						if (round != mLoadRound) {
							return;
						}

						if (result == null || !result.isSuccess() || !result.isRefresh()) {
							isUpdateNews = true;
							if (controller != null && controller.listview != null) {
								controller.listview.onRefreshComplete();
							}
							return;
						}
						if (null == controller || mChannelIndex > 3) {
							return;
						}
						OnlineNewsListResultInfo info = (OnlineNewsListResultInfo) result.getObj();
						if (info != null) {
							// A channel with no items shows a toast, but the chain still moves on
							// to the next channel.
							if (info.mList == null || info.mList.size() == 0) {
								ToastUtil.ToastShort(mContext, R.string.no_more_newest);
							} else {
								saveNewsByChannel(info.mList, mChannelIndex);
								PartSort();
								// The first channel's items are shown at once, so the list appears
								// before the remaining requests finish.
								if (0 == mChannelIndex) {
									controller.setData(mNewList, 0);
									controller.setPageNum(mPageNum);
								}
							}
						}

						// The next request starts from inside this callback, which keeps the
						// requests strictly one after another.
						mChannelIndex++;
						loadOnlineNewsListByChannel(mPageId, mPageNum, isShow, isPreLoadCache,
								controller);

					}
				});

	}

	/**
	 * Tags each new item with the title of the channel it came from. An item that is already in
	 * the list keeps its earlier entry, so the first channel to deliver it wins.
	 */
	private void saveNewsByChannel(ArrayList<OnlineNewsResultInfo> mList, int mChannelIndex) {
		String mChannelTitle = "";
		for (int i = 0; i < mList.size(); i++) {
			List<Cache> selectedChannels = mChannelManager.getSelectedChannels();
			mChannelTitle = ((ChannelItem) (selectedChannels.get(mChannelIndex))).getTitle();
			mList.get(i).setChannel(mChannelTitle);
			if (!mNewList.contains(mList.get(i))) {
				mNewList.add(mList.get(i));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK != resultCode) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_CHANNEL_EDIT_PAGE:
			if (null != data
					&& data.getBooleanExtra("key_online_news_channel_changed", false)) {
				renderOnlineNewsChannels();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application under its class name.
		App.getApp().addMapActivityList(OnlineNewsTabActivity.class.getName(), this);
		// The order matters: initView and loadData use mMagPrefs and mChannelManager, and
		// loadData's first render needs the vp and mAdapter set up by initView.
		initData();
		initView();
		loadData();
	}

	@Override
	protected void onDestroy() {
		if (null != mAdapter) {
			mAdapter.onDestory();
		}
		super.onDestroy();
	}
}
