/*
 * Shows an online news subject page: title and subtitle, an image carousel, a list of related
 * online news and a grid of related magazines. onCreate runs initData, initUI and then loadData.
 * initData reads the OnlineNewsInfo from the intent and starts a background download of the
 * subject page HTML into HtmlStr. initUI binds the views and adapters and requests the comment
 * count. loadData fetches the subject's page blocks and sends each block's href, by block type, to
 * the carousel, related-news or top-magazine loader, whose callbacks fill a widget or show a
 * tap-to-retry label. Sharing reads a wap_url meta tag from HtmlStr, and the favourite toggle and
 * magazine grid need an online account, otherwise auto login is started.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.HomeRecommendAddapter;
import com.obvirio.epaper.magazine.adapter.OnlineNewsReaderRelListViewAdapter;
import com.obvirio.epaper.magazine.api.CommentApi;
import com.obvirio.epaper.magazine.api.MagazineApi;
import com.obvirio.epaper.magazine.api.OnlineNewsApi;
import com.obvirio.epaper.magazine.api.entity.CommentListInfo;
import com.obvirio.epaper.magazine.api.entity.ImageItemInfo;
import com.obvirio.epaper.magazine.api.entity.ImageListInfo;
import com.obvirio.epaper.magazine.api.entity.MagPageListResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagPageResulItemtInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsSubjectMagResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsSubjectNewsResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.entity.CycleImgPagerInfo;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.AccountManager.OnUserLoginLisenter;
import com.obvirio.epaper.magazine.utils.HttpUtils;
import com.obvirio.epaper.magazine.utils.OnlineNewsReaderManager;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.sharesdk.onekeyshare.ShareManager;
import com.obvirio.epaper.widget.CustomGridView;
import com.obvirio.epaper.widget.CustomListView;
import com.obvirio.epaper.widget.controller.CycleImagePagerController;
import com.obvirio.epaper.widget.controller.CycleImagePagerController$OnCycleImagePagerChangeListener;
import com.obvirio.epaper.widget.controller.CycleImagePagerController$OnCycleImagePagerClickListener;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements View.OnClickListener for the two retry labels and AccountManager.OnUserLoginLisenter
 * so auto-login outcomes come back to the fail callbacks at the end of the class.
 */
public class OnlineNewsSubjectActivity extends AbstractMusicInfoActivity implements View.OnClickListener,AccountManager.OnUserLoginLisenter {
	/**
	 * Created in onCreate and released in onDestroy, so it is only usable between those two calls.
	 */
	private ShareManager mShareManager = null;
	TextView tv_title;
	TextView tv_subtitle;

	CycleImagePagerController cycleController;
	TextView tv_cycle_img_pager_des;

	LinearLayout container_rel_news;
	TextView tv_rel_news_title;
	CustomListView lv_rel_news;
	TextView tv_rel_news_empty;
	OnlineNewsReaderRelListViewAdapter lvRelAdapter;

	LinearLayout container_rel_magazine;
	TextView tv_rel_magazine_title;
	TextView tv_rel_magazine_empty;
	CustomGridView gv_rel_magazine;
	HomeRecommendAddapter magAdapter;

	/**
	 * Set from the "online_news_info" intent extra in initData; initHeader, loadData and
	 * shareToWeibo dereference it without a null check.
	 */
	OnlineNewsInfo subjectInfo;
	/**
	 * The related-news and related-magazine hrefs are remembered from loadData so that tapping an
	 * empty label can retry the same request.
	 */
	String mRelOnlineNewsUrl;
	String mRelMagazineUrl;
	OnlineNewsSubjectNewsResultInfo mOnlineNewsSubjectNewsResultInfo;
	OnlineNewsSubjectMagResultInfo mOnlineNewsSubjectMagResultInfo;

	/**
	 * Written by the download thread started in initData and read by shareToWeibo; it keeps the
	 * empty string until a 200 response has been fully read, so sharing earlier finds no wap_url
	 * meta and falls back to the trimmed subject URL.
	 */
	String HtmlStr = "";

	AccountManager mAccountManager;

	private Button mBtnShare = null;
	private Button mBtnBack = null;
	private Button mBtnComment = null;
	private TextView mTvCommentNum = null;
	private Button mBtnProfile = null;
	private boolean isShowShareBtn = true;
	private boolean isShowCommentBtn = true;

	/**
	 * Request code for CommentActivity; onActivityResult matches it to read back the new comment
	 * count.
	 */
	private final static int CODE_FROM_COMMENT = 307;

	/**
	 * Opening a magazine needs an online account: offline users get an auto-login attempt instead,
	 * and they must tap again after logging in.
	 */
	private AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!AccountManager.isOnline(OnlineNewsSubjectActivity.this)) {
				mAccountManager.autoLogin(0, true);
			} else {
				Magazine mag = (Magazine) parent.getAdapter().getItem(position);
				Log.d("grid item click mag = " + mag);

				startMagazineInfo(mag);
			}
		}
	};

	/**
	 * Shared by the four header buttons and dispatched by view id; the back button's entry is
	 * later replaced in initHeader by its own listener, which also just finishes.
	 */
	private View.OnClickListener mHeaderBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_comment:
				prepareForCommentPage();
				break;
			case R.id.btn_share_weibo:
				shareToWeibo();
				break;
			case R.id.btn_profile:
				prepareForProfilePage();
				break;
			default:
				break;
			}
		}
	};

	private String getWebUrlFromDoc(Document doc) {
		String wapUrl = subjectInfo.getUrl();

		String prefix = wapUrl.substring(0, wapUrl.lastIndexOf('/'));
		Elements metaElems = doc.head().select("META"); // 這邊是把html裡面的meta全部抓出來
		for (Element metaElem : metaElems) {
			if ("wap_url".equalsIgnoreCase(metaElem.attr("name"))) {
				return prefix + "/" + metaElem.attr("content");
			}
		}

		return getBasicUrlFromFullUrl(wapUrl);
	}

	/**
	 * Only a RESULT_OK coming back from the comment page is handled; a missing "num" extra reads
	 * as 0 and is ignored, so the badge keeps its previous value instead of being hidden.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK: {
			switch (requestCode) {
			case CODE_FROM_COMMENT: {
				int num = data.getIntExtra("num", 0);
				if (num > 0) {
					initCurrentPageCommentNumber(num);
				}
			}
				break;
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsInitData = false;
		super.onCreate(savedInstanceState);
		mShareManager = new ShareManager(this);
		// Order matters: initData must set subjectInfo before initUI reads it, and loadData writes
		// into views that initUI looks up.
		initData();
		initUI();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mShareManager.destory();
	}

	/**
	 * The share text is a fixed label, the title and the link; the big image is passed as both
	 * thumbnail arguments, and the raw subject URL is used when no wap link could be built.
	 */
	final void shareToWeibo() {
		OnlineNewsInfo mOnlineNewsinfo = subjectInfo;
		String title = subjectInfo.getTitle();
		String thumb = mOnlineNewsinfo.getBigImg();
		String url = mOnlineNewsinfo.getUrl();

		Document doc = null;
		// A parse failure only shows a network-failure toast; the method then goes on to build the
		// link.
		try {
			doc = Jsoup.parse(HtmlStr);
		} catch (Exception exc) {
			Toast.makeText(OnlineNewsSubjectActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
		}
		String wapUrl = getWebUrlFromDoc(doc);
		Log.d("share", "wapUrl = " + wapUrl);
		String wechatShareUrl = wapUrl;

		if (TextUtils.isEmpty(wechatShareUrl)) {
			wechatShareUrl = url;
		}
		String text = "　来自于　" + title + "　" + wechatShareUrl;

		Log.d("share", "wechatShareUrl = " + wechatShareUrl);
		mShareManager.share(text, title, thumb, thumb, wechatShareUrl);
	}

	private void initUI() {
		setContentView(R.layout.online_news_subject);
		initHeader();

		mAccountManager = new AccountManager(this);
		mAccountManager.setOnUserLoginListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);

		// The carousel does not auto-advance and hides its own info strip, because the current
		// image's description is shown in tv_cycle_img_pager_des by the change listener below.
		cycleController = new CycleImagePagerController(this, null, false);
		tv_cycle_img_pager_des = (TextView) findViewById(R.id.tv_cycle_img_pager_des);
		// A tapped carousel image is wrapped into a minimal OnlineNewsResultInfo (href and title
		// only), and OnlineNewsReaderManager decides whether to open the reader page or another
		// subject page.
		cycleController.setmOnCycleImagePagerClickListener(new CycleImagePagerController$OnCycleImagePagerClickListener<ImageItemInfo>() {

			@Override
			public void OnCycleImagePagerClick(int position, ImageItemInfo info) {
				OnlineNewsReaderManager onlineNewsManager = new OnlineNewsReaderManager();

				OnlineNewsListResultInfo.OnlineNewsResultInfo onlineNewsInfo = new OnlineNewsListResultInfo.OnlineNewsResultInfo();
				onlineNewsInfo.setUrl(info.getHref());
				onlineNewsInfo.setTitle(info.getTitle());

				onlineNewsManager.LaunchOnlineReaderOrSubject(
						OnlineNewsSubjectActivity.this, null, onlineNewsInfo);
			}
		});
		cycleController.setShowInfo(false);
		cycleController.setAutoFlow(false);
		cycleController
				.setmOnCycleImagePagerChangeListener(new CycleImagePagerController$OnCycleImagePagerChangeListener<ImageItemInfo>() {

					@Override
					public void OnCycleImagePagerChange(int position,
							ImageItemInfo info) {
						String title = info.getDescripe();
						String status = title;
						// A null or empty description clears the label instead of leaving the
						// previous image's text.
						if (TextUtils.isEmpty(status)) {
							status = "";
						}
						tv_cycle_img_pager_des.setText(status);
					}
				});

		container_rel_news = (LinearLayout) findViewById(R.id.container_rel_news);
		tv_rel_news_title = (TextView) findViewById(R.id.tv_rel_news_title);
		lv_rel_news = (CustomListView) findViewById(R.id.lv_rel_news);
		tv_rel_news_empty = (TextView) findViewById(R.id.tv_rel_news_empty);
		// The empty labels double as retry buttons; taps are routed to this activity's onClick.
		tv_rel_news_empty.setOnClickListener(this);
		lvRelAdapter = new OnlineNewsReaderRelListViewAdapter(this);
		lv_rel_news.setAdapter(lvRelAdapter);
		lv_rel_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OnlineNewsListResultInfo.OnlineNewsResultInfo onlineNewsInfo = (OnlineNewsListResultInfo.OnlineNewsResultInfo) lvRelAdapter
						.getItem(position);
				// use manager to launch online news to reader page or
				// subject page ...
				OnlineNewsReaderManager onlineNewsManager = new OnlineNewsReaderManager();
				onlineNewsManager.LaunchOnlineReaderOrSubject(
						OnlineNewsSubjectActivity.this, null, onlineNewsInfo);
			}

		});

		container_rel_magazine = (LinearLayout) findViewById(R.id.container_rel_magazine);
		tv_rel_magazine_title = (TextView) findViewById(R.id.tv_rel_magazine_title);
		tv_rel_magazine_empty = (TextView) findViewById(R.id.tv_rel_magazine_empty);
		tv_rel_magazine_empty.setOnClickListener(this);
		gv_rel_magazine = (CustomGridView) findViewById(R.id.gv_rel_magazine);

		// 初始化GridView 适配器
		magAdapter = new HomeRecommendAddapter(this);
		// The default cover is shown while loading, for an empty URI and on failure; RGB_565
		// stores two bytes per pixel instead of four, which halves bitmap memory for the grid
		// thumbnails.
		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.a_cover_default)
				.showImageForEmptyUri(R.drawable.a_cover_default)
				.showImageOnFail(R.drawable.a_cover_default).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		magAdapter.init(null, ImageLoader.getInstance(), mOptions);
		gv_rel_magazine.setAdapter(magAdapter);
		gv_rel_magazine.setOnItemClickListener(mGridOnItemClickListener);
		
		// The profile button shows a_yes1 when the subject is already in App's saved list and
		// a_yes2 otherwise; prepareForProfilePage keeps the same mapping when it toggles.
		if(subjectInfo != null){
			if(App.getApp().isDuplicate(subjectInfo)){
				mBtnProfile.setBackgroundResource(R.drawable.a_yes1);
			}else{
				mBtnProfile.setBackgroundResource(R.drawable.a_yes2);
			}
		}
	}

	private void initHeader() {
		View mTitleLayout = findViewById(R.id.layout_title);
		mBtnBack = (Button) mTitleLayout.findViewById(R.id.btn_back);
		mBtnComment = (Button) mTitleLayout.findViewById(R.id.btn_comment);
		mTvCommentNum = (TextView) mTitleLayout
				.findViewById(R.id.tv_currentpage_comment_number);
		mBtnShare = (Button) mTitleLayout.findViewById(R.id.btn_share_weibo);
		mBtnProfile = (Button) mTitleLayout.findViewById(R.id.btn_profile);

		mBtnComment.setOnClickListener(mHeaderBtnOnClickListener);
		mBtnBack.setOnClickListener(mHeaderBtnOnClickListener);
		mBtnShare.setOnClickListener(mHeaderBtnOnClickListener);
		mBtnProfile.setOnClickListener(mHeaderBtnOnClickListener);

		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The badge count is fetched only when a comment URL exists; it is updated only on a
		// successful, refreshed result, so a failure leaves the badge in its layout state.
		if (!TextUtils.isEmpty(subjectInfo.getCommendCmmentUrl())) {
			new CommentApi().getCommentList(this,
					subjectInfo.getCommendCmmentUrl(), new LoadDataBaseRequest(
							this, false, "") {

						@Override
						public void onFinish(AsyncResult result) {
							super.onFinish(result);
							if (result != null && result.isSuccess()
									&& result.isRefresh()) {
								Object obj = result.getObj();
								CommentListInfo commentListInfo = (CommentListInfo) obj;
								if (commentListInfo != null) {
									int commentNumber = commentListInfo
											.getTotalCommentNum();
									initCurrentPageCommentNumber(commentNumber);

								} else {
									Log.w("The CommentListInfo is null.");
								}

							}

						}

					});
		}
	}

	/**
	 * Zero or negative hides the badge; larger values are capped for display, e.g. 42 shows "42"
	 * and 150 shows "99+".
	 */
	final void initCurrentPageCommentNumber(int number) {
		if (number <= 0) {
			mTvCommentNum.setVisibility(View.GONE);
		} else {
			mTvCommentNum.setVisibility(View.VISIBLE);
			if (number > 99) {
				mTvCommentNum.setText("99+");
			} else {
				mTvCommentNum.setText(String.valueOf(number));
			}
		}
	}

	/**
	 * Passes the topic and comment URLs to CommentActivity and starts it for a result, so the
	 * count it returns can refresh the badge.
	 */
	private void launchToCommentPage(OnlineNewsInfo mOnlineNewsinfo) {
		Bundle bundle = new Bundle();
		bundle.putString("topicUrl",
				mOnlineNewsinfo.getTopicUrl());
		bundle.putString("commentUrl",
				mOnlineNewsinfo.getCommentUrl());

		Intent intent = new Intent();
		intent.setClass(this, CommentActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, CODE_FROM_COMMENT);
	}

	private void launchToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, AccountManagementActivity.class);
		startActivity(intent);
	}

	final void onLoadRelMagazineFailed() {
		Log.d("tt", "onLoadRelMagazineFailed()");
		tv_rel_magazine_empty.setText(R.string.title_bar_rel_magazine_empty);
		tv_rel_magazine_empty.setVisibility(View.VISIBLE);
		gv_rel_magazine.setVisibility(View.GONE);
	}

	private void onLoadRelMagazineSucceed() {
		Log.d("tt", "onLoadRelMagazineSucceed()");
		tv_rel_magazine_empty.setVisibility(View.GONE);
		gv_rel_magazine.setVisibility(View.VISIBLE);
	}

	final void onLoadRelOnlineNewsFailed() {
		Log.d("tt", "onLoadRelOnlineNewsFailed()");
		tv_rel_news_empty.setText(R.string.title_bar_rel_magazine_empty);
		tv_rel_news_empty.setVisibility(View.VISIBLE);
		lv_rel_news.setVisibility(View.GONE);
	}

	private void onLoadRelOnlineNewsSucceed() {
		Log.d("tt", "onLoadRelOnlineNewsSucceed()");
		tv_rel_news_empty.setVisibility(View.GONE);
		lv_rel_news.setVisibility(View.VISIBLE);
	}

	final void prepareForCommentPage() {
		if (subjectInfo != null) {
			launchToCommentPage(subjectInfo);
		}
	}

	/**
	 * Toggles the subject in App's saved list. If it is present it is removed and the icon becomes
	 * a_yes2; if absent it is added and the icon becomes a_yes1, each with a toast. Without an
	 * online account nothing is toggled, and auto login runs instead.
	 */
	final void prepareForProfilePage() {
		if (AccountManager.isOnline(null)) {
			if(subjectInfo != null){
				if(App.getApp().isDuplicate(subjectInfo)){
					mBtnProfile.setBackgroundResource(R.drawable.a_yes2);
					App.getApp().DelOnlineNewsInfoList(subjectInfo);
					Toast.makeText(OnlineNewsSubjectActivity.this, R.string.data_remove_succeed, Toast.LENGTH_SHORT).show();
				}else{
					mBtnProfile.setBackgroundResource(R.drawable.a_yes1);
					App.getApp().AddOnlineNewsInfoList(subjectInfo);
					Toast.makeText(OnlineNewsSubjectActivity.this, R.string.action_add_profile_data, Toast.LENGTH_SHORT).show();
				}
			}
			
		} else {
			mAccountManager.autoLogin(0, true);
		}
	}

	/**
	 * The cover path lives in the app cache directory and is keyed by magazine id, e.g. id 12
	 * gives "<cacheDir>/mag_img_onlinenews_subject_12"; it is passed with the serialized magazine
	 * to MagazineListInfoActivity.
	 */
	final void startMagazineInfo(Magazine mag) {
		String basePath = getCacheDir().getAbsolutePath();
		String parentPath = File.separator;
		String imgPath = basePath + parentPath
				+ "mag_img_onlinenews_subject_" + mag.getId();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mag", mag);
		bundle.putString("img_path", imgPath);
		bundle.putString("mode", "mode");
		Intent i = new Intent();
		i.setClass(this, MagazineListInfoActivity.class);
		i.putExtras(bundle);
		startActivity(i);
	}

	/**
	 * Keeps everything up to and including the first "html" in the URL. For example,
	 * "a/b.html?x=1" becomes "a/b.html". A URL without "html" is kept whole.
	 */
	String getBasicUrlFromFullUrl(String fullUrl) {
		String result = "";
		// cut the url right after the "html" suffix
		int endIndex = fullUrl.indexOf("html");
		if (endIndex < 0) {
			return fullUrl;
		}
		// Adding 4 keeps the four letters of "html" themselves in the result.
		result = fullUrl.subSequence(0, endIndex + 4).toString();
		return result;
	}

	@Override
	protected void initData() {

		// Without extras the activity shows an error toast and asks to finish; finish() does not
		// return from this method, so the code below still runs.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			subjectInfo = (OnlineNewsInfo) bundle
					.getSerializable("online_news_info");
		} else {
			ToastUtil.ToastLong(this, R.string.error_subject_title_empty);
			this.finish();
		}

		// The page is downloaded on a separate thread because Android disallows network access on
		// the main thread. The URL goes through NetConnection.serverUrl first, the connect timeout
		// is 5 seconds, and any exception is only printed, leaving HtmlStr unchanged.
		new Thread() {
			public void run() {
				try {
					URL url = new URL(NetConnection.serverUrl(subjectInfo.getUrl()));// 取得資源物件
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");// 指定GET或POST上傳類型 (一定要大寫)
					conn.setConnectTimeout(5 * 1000);

					if (conn.getResponseCode() == 200) { // getResponseCode()取得Server端的回覆HTTP狀態碼
															// ，如果是200表示連線下載成功
						InputStream input = conn.getInputStream();// 取得輸入資料的資源串流(InputStream)
						String content = HttpUtils.readMyInputStream(input);
						HtmlStr = content;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public void loadData() {
		// A null title or subtitle is shown as blank text.
		tv_title.setText(subjectInfo.getTitle() != null ? subjectInfo.getTitle() : "");
		tv_subtitle.setText(subjectInfo.getSubTitle() != null ? subjectInfo.getSubTitle() : "");
		// Requests the subject page's block list. Only a successful, refreshed result is used, and
		// each block's href is handed on by its type. Other block types are ignored. If a type
		// repeats, each block starts its own load, and the last href is the one kept for retry.
		new OnlineNewsApi().getOnlineNewsSubjectPageInfo(this,subjectInfo.getSubjectHref(), 
			new LoadDataBaseRequest(this, true,"") {
				@Override
				public void onFinish(AsyncResult result) {
					super.onFinish(result);
					if (result != null && result.isSuccess()&& result.isRefresh()) {
						Object obj = result.getObj();
						MagPageListResultInfo onlineNewsInfo = (MagPageListResultInfo) obj;
						if (onlineNewsInfo != null) {
							ArrayList<MagPageResulItemtInfo> pageItemList = onlineNewsInfo.getmList();
							if(pageItemList != null&& pageItemList.size() > 0){
								for(MagPageResulItemtInfo magPageResulItemtInfo: pageItemList){
									if(magPageResulItemtInfo != null){
										if(magPageResulItemtInfo.getBlocktype() == XmlBlock.BLOCK_TYPE_EXHIBIT){
											//get cycleImg List
											String imgUrl = magPageResulItemtInfo.getHref();
											OnlineNewsSubjectActivity.this.loadImageData(imgUrl);
										}else if(magPageResulItemtInfo.getBlocktype() == XmlBlock.BLOCK_TYPE_SUBJECT_ONLINENEWS){
											//get online news List
											mRelOnlineNewsUrl = magPageResulItemtInfo.getHref();
											OnlineNewsSubjectActivity.this.loadSubjectRelOnlineData(magPageResulItemtInfo.getHref());
										}else if(magPageResulItemtInfo.getBlocktype() == XmlBlock.BLOCK_TYPE_SUBJECT_MAG){
											//get top mag List
											mRelMagazineUrl = magPageResulItemtInfo.getHref();
											OnlineNewsSubjectActivity.this.loadSubjectTopMagData(magPageResulItemtInfo.getHref());
										}
									}
								}
							}
						}
					}
				}
		});
	}
	/**
	 * Converts each ImageItemInfo into a CycleImgPagerInfo with image URL and title, keeping the
	 * original in t, so the carousel listeners receive ImageItemInfo back. An empty or missing
	 * list only logs a warning and leaves the carousel as it was.
	 */
	public void loadImageData(String url) {
		new MagazineApi().getImageListInfo(this,url, new LoadDataBaseRequest(
				this, true,"") {

			@Override
			public void onFinish(AsyncResult result) {
				super.onFinish(result);
				if (result != null && result.isSuccess()
						&& result.isRefresh()) {
					Object obj = result.getObj();
					ImageListInfo imageListInfo = (ImageListInfo) obj;
					if (imageListInfo != null) {
						ArrayList<ImageItemInfo> imageItems = imageListInfo
								.getmList();
						if (imageItems != null && imageItems.size() > 0) {
							ArrayList<CycleImgPagerInfo> list = new ArrayList<CycleImgPagerInfo>();
							for (ImageItemInfo info : imageItems) {
								CycleImgPagerInfo cpInfo = new CycleImgPagerInfo();
								cpInfo.setImg(info.getImageUrl());
								cpInfo.setTitle(info.getTitle());
								cpInfo.t = info;
								list.add(cpInfo);
							}
							cycleController.setData(list);
						} else {
							Log.w("The  ArrayList<ImageItemInfo> is null.");
						}

					} else {
						Log.w("The ImageListInfo is null.");
					}
				}

			}
		});
	}
	/**
	 * Any unusable response (null, unsuccessful or not a refresh) shows the retry label; otherwise
	 * the payload is stored, and renderRelOnlineNewsView also treats a null payload as a failure.
	 */
	public void loadSubjectRelOnlineData(String url) {
		new OnlineNewsApi().getSubjectRelOnlineNew(this,
				url, new LoadDataBaseRequest(this, false,""){

					@Override
					public void onFinish(AsyncResult result) {
						super.onFinish(result);
						if (result != null && result.isSuccess()&& result.isRefresh()) {
							Object obj = result.getObj();
							mOnlineNewsSubjectNewsResultInfo = (OnlineNewsSubjectNewsResultInfo)obj;
							renderRelOnlineNewsView();
						}else{
							onLoadRelOnlineNewsFailed();
						}
					}
		});

	}
	/**
	 * Mirrors loadSubjectTopMagData's counterpart for news: failures show the magazine retry
	 * label, success stores the payload and renders the grid.
	 */
	public void loadSubjectTopMagData(String url) {
		new OnlineNewsApi().getSubjectTopMag(this,
				url, new LoadDataBaseRequest(this, false,""){

					@Override
					public void onFinish(AsyncResult result) {
						super.onFinish(result);
						if (result != null && result.isSuccess()&& result.isRefresh()) {
							Object obj = result.getObj();
							mOnlineNewsSubjectMagResultInfo = (OnlineNewsSubjectMagResultInfo)obj;
							renderTopMagView();
						}else{
							onLoadRelMagazineFailed();
						}
					}
		});

	}

	/**
	 * Makes the list visible before filling it; the title is replaced only when non-empty, so the
	 * layout's default title stays otherwise.
	 */
	public void renderRelOnlineNewsView() {
		if (mOnlineNewsSubjectNewsResultInfo == null) {
			onLoadRelOnlineNewsFailed();
			return;
		}
		this.onLoadRelOnlineNewsSucceed();
		// Exceptions from the payload's nested lists are caught and printed; the list has already
		// been made visible by then, so it stays shown with its previous contents.
		try {
			if (!TextUtils.isEmpty(mOnlineNewsSubjectNewsResultInfo.getTitle())) {
				tv_rel_news_title.setText(mOnlineNewsSubjectNewsResultInfo.getTitle());
			}
			lvRelAdapter.setList(mOnlineNewsSubjectNewsResultInfo.mOnlineNewsList.mList);
			magAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern for the magazine grid: a null payload shows the retry label, otherwise the grid
	 * is shown, titled when a title exists, and refilled.
	 */
	public void renderTopMagView() {
		if (mOnlineNewsSubjectMagResultInfo == null) {
			onLoadRelMagazineFailed();
			return;
		}
		this.onLoadRelMagazineSucceed();
		try {
			if (!TextUtils.isEmpty(mOnlineNewsSubjectMagResultInfo.getTitle())) {
				tv_rel_magazine_title.setText(mOnlineNewsSubjectMagResultInfo
						.getTitle());
			}
			magAdapter.setList(mOnlineNewsSubjectMagResultInfo.mList);
			magAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retrying shows a loading text and repeats the stored request. The magazine retry runs only
	 * when its URL is non-empty, while the news retry passes whatever URL loadData stored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_rel_news_empty:
			Log.d("tt", "onClick() rel news");
			tv_rel_news_empty.setText(R.string.title_bar_rel_magazine_loading);
			Log.d("tt", "mRelOnlineNewsUrl = " + mRelOnlineNewsUrl);
			loadSubjectRelOnlineData(mRelOnlineNewsUrl);
			break;
		case R.id.tv_rel_magazine_empty:
			if (!TextUtils.isEmpty(mRelMagazineUrl)) {
				Log.d("tt", "onClick() rel magazine");
				tv_rel_magazine_empty
						.setText(R.string.title_bar_rel_magazine_loading);
				Log.d("tt", "mRelMagazineUrl = " + mRelMagazineUrl);
				loadSubjectTopMagData(mRelMagazineUrl);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Nothing happens after a successful login, so the user repeats the action that needed it.
	 */
	@Override
	public void onTokenLoginSuccess(UserInfo userInfo) {
		
	}
	/**
	 * Any login failure other than error id 6 opens the account screen; id 6 is left without a
	 * reaction.
	 */
	@Override
	public void onTokenLoginFail(int errorId, Object obj) {
		if (errorId != 6) {
			launchToLogin();
		}
	}

	@Override
	public void onAccountLoginSuccees(UserInfo userInfo) {
		
	}
	/**
	 * Same rule as onTokenLoginFail, applied to account-login failures.
	 */
	@Override
	public void onAccountLoginFail(int errorId, Object obj) {
		if (errorId != 6) {
			launchToLogin();
		}
	}
}
