/*
 * Shows a swipeable series of online news items passed in through the launching Intent, with a
 * header bar for back, favourite, comments and share. onCreate clears mIsInitData, then calls
 * initData to read the item list and flags from the extras, then initUI to build the ViewPager and
 * the toolbar. The toolbar reads the pager's current item, so the pager is built first. Each page
 * view the adapter creates is filled one second later by initPageData, which fetches related news
 * and comments and stores the comment total on that page's controller. Page changes and results
 * from the comment screen refresh the header's comment badge, and failed logins route to the
 * account screen.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.OnlineNewsReaderPagerAdapter;
import com.obvirio.epaper.magazine.api.CommentApi;
import com.obvirio.epaper.magazine.api.OnlineNewsApi;
import com.obvirio.epaper.magazine.api.entity.CommentListInfo;
import com.obvirio.epaper.magazine.api.entity.ListItemInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.core.StatisticsRequest;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.sharesdk.onekeyshare.ShareManager;
import com.obvirio.epaper.widget.controller.OnlineNewsReadViewPagerItemController;
import com.obvirio.epaper.widget.controller.WebViewPageController.WebPageElementInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示在线咨新页的Activity.
 */
public class OnlineNewsReaderActivity extends AbstractMusicInfoActivity implements ViewPager.OnPageChangeListener,
		AccountManager.OnUserLoginLisenter {
	/**
	 * Log tag used by prepareForCommentPage.
	 */
	private static final String TAG_NEWS_READER = "news_reader";
	/**
	 * 发评论返回Request Code
	 */
	private static final int CODE_FROM_COMMENT = 307;
	private OnlineNewsReaderPagerAdapter mOnlineNewsReaderPagerAdapter;
	/**
	 * Items backing the pager: either the "online_news_infos" list, or a one-item list built from
	 * "online_news_info"; it stays null if neither extra is present.
	 */
	private ArrayList<Object> mNewsItems;
	private View mHeaderView;
	private ShareManager mShareManager = null;
	private AccountManager mAccountManager;

	private Button mBtnShare = null;
	private Button mBtnBack = null;
	private Button mBtnComment = null;
	private TextView mTvCommentNum = null;
	private Button mBtnProfile = null;

	private boolean isShowShareBtn = true;
	private boolean isShowCommentBtn = true;

	/**
	 * Index of the page shown first, read from "position" but forced to 0 when only a single item
	 * was passed.
	 */
	int mStartPosition = 0;
	
	MagPrefs mMagPrefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData runs below; the base class must not run it a second time.
		mIsInitData = false;
		super.onCreate(savedInstanceState);
		mMagPrefs = new MagPrefs(this);
		mShareManager = new ShareManager(this);
		mAccountManager = new AccountManager(this);
		mAccountManager.setOnUserLoginListener(this);
		initData();
		initUI();

	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mStartPosition = bundle.getInt("position");
			mNewsItems = (ArrayList<Object>) bundle.getSerializable("online_news_infos");
			// Both flags default to true when the extra is absent, so buttons are hidden only on
			// an explicit false.
			isShowShareBtn = bundle.getBoolean("show_share", true);
			isShowCommentBtn = bundle.getBoolean("show_comment", true);
			// Only the value 1 starts a StatisticsRequest; a missing extra reads as 0 and sends
			// nothing.
			int isFromEnter = bundle.getInt("key_notify_enter", 0);
			if (isFromEnter == 1) {
				new StatisticsRequest(getApplicationContext()).start();
			}
			// The single-item extra is consulted only when no list was supplied; a supplied list
			// always wins.
			if (mNewsItems == null) {
				OnlineNewsInfo info = (OnlineNewsInfo) bundle.getSerializable("online_news_info");
				if (info != null) {
					mStartPosition = 0;
					mNewsItems = new ArrayList<Object>();
					mNewsItems.add(info);
				}
			}

		} else {
			// finish() only schedules closing the activity, so onCreate still goes on to call
			// initUI afterwards.
			ToastUtil.ToastLong(this, R.string.param_error);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share manager created in onCreate, after the base class teardown.
		mShareManager.destory();
	}

	private void initUI() {
		setContentView(R.layout.activity_online_news_reader);
		initNewsContentViewPager();
		initToolsbar();
	}

	/**
	 * One listener serves all four header buttons and dispatches by view id: the left button
	 * finishes, bt1 toggles the favourite, bt2 opens comments, and bt3 shares.
	 */
	private OnClickListener mHeaderBtnOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_bt:
				OnlineNewsReaderActivity.this.finish();
				break;
			case R.id.title_right_bt1:
				prepareForProfilePage();
				break;
			case R.id.title_right_bt2:
				prepareForCommentPage();
				break;
			case R.id.title_right_bt3:
				shareToWeibo();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Must run after initNewsContentViewPager, because the favourite icon below reads
	 * mNewsContentViewPager and the adapter.
	 */
	private void initToolsbar() {
		mHeaderView = findViewById(R.id.online_news_reader_head);
		mBtnBack = (Button) mHeaderView.findViewById(R.id.title_left_bt);
		mBtnComment = (Button) mHeaderView.findViewById(R.id.title_right_bt2);
		mTvCommentNum = (TextView) mHeaderView.findViewById(R.id.title_right_bt_new);
		mBtnShare = (Button) mHeaderView.findViewById(R.id.title_right_bt3);
		mBtnProfile = (Button) mHeaderView.findViewById(R.id.title_right_bt1);

		mBtnComment.setOnClickListener(mHeaderBtnOnClickListener);
		mBtnBack.setOnClickListener(mHeaderBtnOnClickListener);
		mBtnShare.setOnClickListener(mHeaderBtnOnClickListener);
		mBtnProfile.setOnClickListener(mHeaderBtnOnClickListener);

		mBtnBack.setVisibility(View.VISIBLE);

		// 默认显示分享按钮
		mBtnShare.setVisibility(View.VISIBLE);
		// The visibility set just above is overridden here by the flags read in initData.
		if (!isShowShareBtn) {
			mBtnShare.setVisibility(View.GONE);
		} else {
			mBtnShare.setVisibility(View.VISIBLE);
		}
		if (!isShowCommentBtn) {
			mBtnComment.setVisibility(View.GONE);
		} else {
			mBtnComment.setVisibility(View.VISIBLE);
		}

		// The favourite icon shows the "_f" selector when App already holds the current item, and
		// the plain selector otherwise.
		final int currentItem = mNewsContentViewPager.getCurrentItem();
		OnlineNewsInfo info = (OnlineNewsInfo) mOnlineNewsReaderPagerAdapter.getItem(currentItem);
		if (info != null) {
			if (App.getApp().isDuplicate(info)) {
				mBtnProfile.setBackgroundResource(R.drawable.btn_head_right_fav_f_selector);
			} else {
				mBtnProfile.setBackgroundResource(R.drawable.btn_head_right_fav_selector);
			}
		}

	}

	/**
	 * Reads the total stored on the current page's controller, which is the page view's tag, by
	 * initPageData's comment request. Returns 0 when the page view is missing or its tag is not
	 * such a controller.
	 */
	private int getCommentNum() {
		int num = 0;
		if (mNewsContentViewPager != null && mOnlineNewsReaderPagerAdapter != null) {
			final int currentItem = mNewsContentViewPager.getCurrentItem();
			View v = mOnlineNewsReaderPagerAdapter.getItemView(currentItem);
			OnlineNewsReadViewPagerItemController controller = null;
			if (v == null || v.getTag() == null || !(v.getTag() instanceof OnlineNewsReadViewPagerItemController)) {
				Log.d("share", "v null return");
				return num;
			}
			controller = (OnlineNewsReadViewPagerItemController) v.getTag();
			if (controller != null) {
				num = controller.getTotalCommentNum();
			}
		}
		return num;
	}

	/**
	 * A count of 0 or less hides the badge. Counts up to 99 are shown as-is; for example, 42 shows
	 * "42" and 150 shows "99+".
	 */
	final void initCurrentPageCommentNumber(final int num) {
		if (num <= 0) {
			mTvCommentNum.setVisibility(View.GONE);
		} else {
			mTvCommentNum.setVisibility(View.VISIBLE);
			if (num > 99) {
				mTvCommentNum.setText("99+");
			} else {
				mTvCommentNum.setText(String.valueOf(num));
			}
		}
	}

	ViewPager mNewsContentViewPager;

	private void initNewsContentViewPager() {
		mNewsContentViewPager = (ViewPager) findViewById(R.id.news_content_viewpager);
		// The anonymous adapter subclass keeps the base createViewItem and posts initPageData for
		// that view and position 1000 ms later on a Handler of the calling thread.
		mOnlineNewsReaderPagerAdapter = new OnlineNewsReaderPagerAdapter(this) {
			@Override
			public View createViewItem(final int position) {
				final View v = super.createViewItem(position);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// A null view gets no data load, so no requests are sent for it.
						if (v != null) {
							initPageData(v, position);
						}
					}
				}, 1000);

				return v;

			}

		};
		mNewsContentViewPager.setAdapter(mOnlineNewsReaderPagerAdapter);
		// The list is set only when non-empty, and before setCurrentItem, so that the start index
		// refers to an existing page.
		if (mNewsItems != null && mNewsItems.size() > 0) {
			mOnlineNewsReaderPagerAdapter.setList(mNewsItems);
			mNewsContentViewPager.setCurrentItem(mStartPosition);
		}
		// Registered after the initial setCurrentItem, so that jump does not go through
		// onPageSelected.
		mNewsContentViewPager.setOnPageChangeListener(this);
	}

	/**
	 * 在新闻加到viewpager设置好所有数据后执行.
	 */
	final void initPageData(final View v, final int position) {
		// The controller comes from the view's tag, and the news item from the adapter at the same
		// position the view was created for.
		final OnlineNewsReadViewPagerItemController controller = (OnlineNewsReadViewPagerItemController) v.getTag();
		final OnlineNewsInfo info = (OnlineNewsInfo) mOnlineNewsReaderPagerAdapter.getItem(position);

		// Requests page 1 of the related-news URL. The list is applied only when the result
		// succeeds, is a refresh, and is non-empty. An empty URL clears the related section with
		// null.
		if (!TextUtils.isEmpty(info.getCommendNewsUrl())) {
			final ListItemInfo item = new ListItemInfo();
			item.setUrl(info.getCommendNewsUrl());
			item.setPageNum(1);
			OnlineNewsApi onlinenewsapi = new OnlineNewsApi();
			onlinenewsapi.getOnlineNews(this, item, true, new LoadDataBaseRequest(this, false, "") {
				@Override
				public void onFinish(AsyncResult result) {
					super.onFinish(result);
					if (result != null) {
						if (result.isSuccess() && result.isRefresh()) {
							if (controller != null) {
								OnlineNewsListResultInfo listResult = (OnlineNewsListResultInfo) result.getObj();
								if (listResult != null && listResult.mList != null && listResult.mList.size() != 0) {
									controller.setRelNewsData(listResult.mList);
								}
							}
						}
					}
				}

				@Override
				public void onStart() {
					super.onStart();
				}
			});
		} else {
			controller.setRelNewsData(null);
		}

		// The comment total is always stored on the controller, so onPageSelected can show it
		// later. The badge is set only if this position is still the current page, since requests
		// for neighbouring pages can finish while another page is shown. An empty comment list
		// leaves the controller's comment data untouched.
		if (!TextUtils.isEmpty(info.getCommendCmmentUrl())) {
			CommentApi commentapi = new CommentApi();
			commentapi.getCommentList(this, info.getCommendCmmentUrl(), new LoadDataBaseRequest(this, false, "") {
				@Override
				public void onFinish(AsyncResult result) {
					super.onFinish(result);
					if (result != null) {
						if (result.isSuccess() && result.isRefresh()) {
							if (controller != null) {
								CommentListInfo myResult = (CommentListInfo) result.getObj();
								if (myResult == null) {
									Log.w("The CommentListInfo is null.");
									return;
								}
								if (position == mNewsContentViewPager.getCurrentItem()) {
									initCurrentPageCommentNumber(myResult.getTotalCommentNum());
								}
								controller.setTotalCommentNum(myResult.getTotalCommentNum());
								List commentItems = myResult.getmList();
								if (commentItems == null || commentItems.size() <= 0) {
									Log.w("The   ArrayList<CommentInfo>  is null.");
								} else {
									controller.setCommentData(commentItems);
								}
							}
						}
					}
				}
			});
		} else {
			controller.setCommentData(null);
		}

	}

	/**
	 * Opens the comment screen for the current item; does nothing if the pager or adapter is
	 * missing or the item is null.
	 */
	final void prepareForCommentPage() {

		if (mNewsContentViewPager == null || mOnlineNewsReaderPagerAdapter == null) {
			return;
		}
		final int currentItem = mNewsContentViewPager.getCurrentItem();
		Log.d(TAG_NEWS_READER, "prepareForCommentPage() currentItem = " + currentItem);
		OnlineNewsInfo info = (OnlineNewsInfo) mOnlineNewsReaderPagerAdapter.getItem(currentItem);
		if (info != null) {
			launchToCommentPage(info);
		}
	}

	/**
	 * When not online, this only starts autoLogin, and the outcome arrives through the login
	 * callbacks below. When online, it adds the item if App does not already hold it, otherwise
	 * deletes it, swapping the icon and toasting either way.
	 */
	final void prepareForProfilePage() {
		if (mNewsContentViewPager == null || mOnlineNewsReaderPagerAdapter == null) {
			return;
		}
		final int currentItem = mNewsContentViewPager.getCurrentItem();
		if (!AccountManager.isOnline(null)) {
			mAccountManager.autoLogin(0, true);
		} else {
			OnlineNewsInfo info = (OnlineNewsInfo) mOnlineNewsReaderPagerAdapter.getItem(currentItem);
			if (info != null) {
				if (!App.getApp().isDuplicate(info)) {
					mBtnProfile.setBackgroundResource(R.drawable.btn_head_right_fav_f_selector);
					App.getApp().AddOnlineNewsInfoList(info);
					Toast.makeText(this, R.string.addtofav_success, Toast.LENGTH_SHORT).show();
				} else {
					mBtnProfile.setBackgroundResource(R.drawable.btn_head_right_fav_selector);
					App.getApp().DelOnlineNewsInfoList(info);
					Toast.makeText(this, R.string.delfromfav_success, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Reloads only the current page's comment list. Unlike initPageData, it updates neither the
	 * stored total nor the badge.
	 */
	private void reInitCurrentPageCommentData() {
		final OnlineNewsInfo info = (OnlineNewsInfo) mOnlineNewsReaderPagerAdapter
				.getItem(mNewsContentViewPager.getCurrentItem());
		if (TextUtils.isEmpty(info.getCommendCmmentUrl())) {
			return;
		}
		View v = mOnlineNewsReaderPagerAdapter.getItemView(mNewsContentViewPager.getCurrentItem());
		if (v == null || v.getTag() == null || !(v.getTag() instanceof OnlineNewsReadViewPagerItemController)) {
			Log.d("share", "v null return");
			return;
		}
		final OnlineNewsReadViewPagerItemController controller = (OnlineNewsReadViewPagerItemController) v.getTag();
		CommentApi commentapi = new CommentApi();
		commentapi.getCommentList(this, info.getCommendCmmentUrl(), new LoadDataBaseRequest(this, false, "") {
			@Override
			public void onFinish(AsyncResult result) {
				super.onFinish(result);
				if (result != null) {
					if (result.isSuccess() && result.isRefresh()) {
						if (controller != null) {
							CommentListInfo myResult = (CommentListInfo) result.getObj();
							if (myResult == null) {
								Log.w("The CommentListInfo is null.");
								return;
							}
							List commentItems = myResult.getmList();
							if (commentItems == null || commentItems.size() <= 0) {
								Log.w("The   ArrayList<CommentInfo>  is null.");
							} else {
								controller.setCommentData(commentItems);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Passes the item's topic and comment URLs, not the URLs initPageData loads, to
	 * CommentActivity.
	 */
	private void launchToCommentPage(OnlineNewsInfo entity) {
		Bundle bundle = new Bundle();
		bundle.putString("topicUrl", entity.getTopicUrl());
		bundle.putString("commentUrl", entity.getCommentUrl());
		Intent intent = new Intent();
		intent.setClass(this, CommentActivity.class);
		intent.putExtras(bundle);
		this.startActivityForResult(intent,CODE_FROM_COMMENT);
	}

	private void launchToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, AccountManagementActivity.class);
		startActivity(intent);
	}

	/**
	 * Acts only on RESULT_OK for the comment request. A positive "num" updates the badge; 0 or a
	 * missing extra keeps the old badge. The controller's stored total is not changed, so
	 * reselecting the page shows the controller's value again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == CODE_FROM_COMMENT) {
			int num = data.getIntExtra("num", 0);
			if (num > 0) {
				initCurrentPageCommentNumber(num);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Each newly selected page shows the total its controller stored, or 0 if none is available.
	 */
	@Override
	public void onPageSelected(int arg0) {
		initCurrentPageCommentNumber(getCommentNum());
	}

	@Override
	public void onAccountLoginSuccees(UserInfo userInfo) {

	}

	/**
	 * Response code 6 is ignored; any other failure opens AccountManagementActivity.
	 */
	@Override
	public void onAccountLoginFail(int responseCode, Object obj) {
		if(responseCode == 6) {
			// do nothing
		} else {
			launchToLogin();
		}
	}

	@Override
	public void onTokenLoginSuccess(UserInfo userInfo) {
	}

	/**
	 * Same rule as onAccountLoginFail: code 6 is ignored, and any other code opens the login
	 * screen.
	 */
	@Override
	public void onTokenLoginFail(int responseCode, Object obj) {
		if(responseCode == 6) {
			// do nothing
		} else {
			launchToLogin();
		}
	}

	/**
	 * Returns early unless the adapter is non-empty, the current index lies within 0..count-1, the
	 * page view's tag is a controller, and its web page element info exists.
	 */
	final void shareToWeibo() {
		OnlineNewsReadViewPagerItemController controller = null;

		if (mOnlineNewsReaderPagerAdapter == null || mOnlineNewsReaderPagerAdapter.getCount() == 0) {
			Log.d("share", "null return");
			return;
		}
		if (mNewsContentViewPager.getCurrentItem() < 0
				|| mNewsContentViewPager.getCurrentItem() > mOnlineNewsReaderPagerAdapter.getCount() - 1) {
			Log.d("share", "null return");
			return;
		}
		View v = mOnlineNewsReaderPagerAdapter.getItemView(mNewsContentViewPager.getCurrentItem());

		if (v == null || v.getTag() == null || !(v.getTag() instanceof OnlineNewsReadViewPagerItemController)) {
			Log.d("share", "v null return");
			return;
		}
		controller = (OnlineNewsReadViewPagerItemController) v.getTag();
		WebPageElementInfo mWebPageElementInfo = controller.getWebViewControler().getmWebElement();
		if (mWebPageElementInfo == null) {
			Log.d("share", "mWebPageElementInfo null return");
			return;
		}
		String webTitle = null;

		// An empty page title falls back to the fixed "在线新闻" text, which is used both as the title
		// and inside the content.
		if (TextUtils.isEmpty(mWebPageElementInfo.webTitle)) {
			webTitle = "在线新闻";
		} else {
			webTitle = mWebPageElementInfo.webTitle;
		}
		OnlineNewsInfo mOnlineNewsInfo = (OnlineNewsInfo) mOnlineNewsReaderPagerAdapter
				.getItem(mNewsContentViewPager.getCurrentItem());
		// The item's big image path is passed for both image arguments of share.
		String weChatphotopath = mOnlineNewsInfo.getBigImg();
		String urlShare = mOnlineNewsInfo.getUrl();
		String wapUrl = mWebPageElementInfo.wabShareUrl;
		Log.d("share", "wapUrl = " + wapUrl);
		// Prefers the page's wabShareUrl and falls back to the item's url; for example, an empty
		// wapUrl shares getUrl().
		String wechatShareUrl = TextUtils.isEmpty(wapUrl) ? urlShare : wapUrl;
		// The content is the title and chosen URL joined with full-width spaces after "来自于".
		String content = "　来自于　" + webTitle + "　" + wechatShareUrl;
		Log.d("share", "wechatShareUrl = " + wechatShareUrl);
		mShareManager.share(content, webTitle, weChatphotopath, weChatphotopath, wechatShareUrl);

	}

}
