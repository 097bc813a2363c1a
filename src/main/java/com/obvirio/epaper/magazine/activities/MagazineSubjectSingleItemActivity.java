/*
 * Shows one subject page. It reads a subject object or a URL from the launching intent, fetches
 * the page's block list, and for each block either fills the header (image, title, subtitle) or
 * builds a list of magazines. onCreate calls initView, initData and loadData in that order, so the
 * views, display options and URL exist before any request is sent. Each request reports back
 * through a LoadDataBaseRequest callback that acts only when the result is non-null, successful
 * and flagged as a refresh. A row's online-read button opens a local reader if the magazine is on
 * the shelf and online reading otherwise; a grid tap opens the magazine's detail screen.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.HomeRecommendAddapter;
import com.obvirio.epaper.magazine.adapter.MagazineListAdapter;
import com.obvirio.epaper.magazine.api.MagazineApi;
import com.obvirio.epaper.magazine.api.entity.ImageItemInfo;
import com.obvirio.epaper.magazine.api.entity.ImageListInfo;
import com.obvirio.epaper.magazine.api.entity.MagPageListResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagPageResulItemtInfo;
import com.obvirio.epaper.magazine.api.entity.MagSubjectInfo;
import com.obvirio.epaper.magazine.api.entity.MagSubjectSingleItemInfo;
import com.obvirio.epaper.magazine.api.entity.MagSubjectSingleListInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.core.OnItemChildClickListener;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.RecommendManager;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.AccountManager.OnUserLoginLisenter;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.widget.CustomGridView;
import com.obvirio.epaper.widget.CustomScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemChildClickListener to receive button taps from the list adapter's rows, and
 * OnUserLoginLisenter to receive the AccountManager callbacks that initData registers.
 */
public class MagazineSubjectSingleItemActivity extends AbstractMagazineActivity
		implements OnItemChildClickListener, OnUserLoginLisenter {

	
	private static final String TAG = "MagazineSubjectSingleItemActivity";

	private static final int REQ_CODE_SUB_MAGAZINE_INFO = 1;

	private final int RECOMMEND_LIST_NUM_MAX = 30;

	TextView headText;
	ImageView topImageView;
	TextView tv_title;
	TextView tv_subtitle;
	CustomScrollView scrollView;
	ListView mListView;
	RelativeLayout headercontainer;
	/**
	 * Starts true and is overwritten only when the extras carry no subject object;
	 * Bundle.getBoolean gives false if the "isFresh" key is absent.
	 */
	private boolean isFresh = true;
	private boolean m_bEntry = true;
	/**
	 * Address of the subject page that loadData requests: the subject's href, or the "url" extra.
	 * It stays null when the intent has no extras.
	 */
	private String url;
	
	/**
	 * Created on the first successful list load and reused by any later load, which passes the new
	 * list to init.
	 */
	MagazineListAdapter magContentListAdapter;
	
	private MagPrefs prefs;

	private AccountManager mAccountManager;

	private NetConnection conn;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * For list covers: shows a placeholder while loading, for an empty URI and on failure, and
	 * caches in memory and on disk.
	 */
	protected DisplayImageOptions mOptions;
	/**
	 * For the header image: no placeholder, scaled with EXACTLY, and cached like the covers.
	 */
	protected DisplayImageOptions mPagerOptions;
	
	private CustomGridView mSubjectItemGrid;
	
	private RecommendManager m_dataManager = null;

	// 加载更多提示框
	private TextView m_tvLoadMore = null;
	private int m_totalItemNum = 0;

	/** 专题对象 */
	private MagSubjectInfo itemInfo;

	private AdapterView.OnItemClickListener mGridOnItemClickListener;

	public MagazineSubjectSingleItemActivity() {
		
		// Built in the constructor so the listener already exists when initView attaches it to the
		// grid.
		mGridOnItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 获得被点击的期刊对象
				Magazine mag = (Magazine) parent.getAdapter().getItem(position);

				Log.d("grid item click mag = " + mag);
				startMagazineInfo(mag);
			}
		};
	}

	/**
	 * 启动登录界面
	 */
	private void launchToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, AccountManagementActivity.class);
		startActivity(intent);
	}

	/**
	 * 在线阅读
	 */
	private void onlineReadMag(Magazine magazine) {
		// A null magazine and a magazine without an online URL both fall through to the short
		// toast below.
		if (magazine != null && !TextUtils.isEmpty(magazine.getOnlineurl())) {
			Intent intent = new Intent(this, OnlineReadActivity.class);
			Bundle mBundle = new Bundle();
			NetConnection conn = new NetConnection(this);
			// The online URL goes through NetConnection.buildHttpParams before it is passed to
			// OnlineReadActivity under the key "onlineurl".
			String onlineurl = conn.buildHttpParams(magazine.getOnlineurl());
			mBundle.putString("onlineurl", onlineurl);
			intent.putExtras(mBundle);
			startActivity(intent);
		} else {
			ToastUtil.ToastShort(this,
					"\u6b64\u672c\u6742\u5fd7\u6682\u65f6\u4e0d\u63d0\u4f9b\u5728\u7ebf\u9605\u8bfb\uff0c\u8bf7\u5728\u4e0b\u8f7d\u540e\u9605\u8bfb\uff01");
		}

	}

	private void onlineReadmagazineByPosition(int position) {

		// The position indexes the list view's adapter, which loadSubjectSingleData sets, so this
		// only runs after the list has loaded.
		Magazine mag = (Magazine) ((MagazineListAdapter) mListView.getAdapter())
				.getItem(position);
		// 首先确定本地是否有阅读书籍，没有则启动打开URL阅读书籍的模式
		Magazine bookMag = this.mMagazineShelfManager.queryMagazineById(mag.getId());
		if (bookMag != null) {
			// 存在，则启动本地阅读器打开阅读
			readerMagById(bookMag);
		} else {
			onlineReadMag(mag);
		}
	}

	/**
	 * 打开本地化阅读器
	 */
	private void readerMagById(Magazine mag) {
		Intent intent = new Intent();
		intent.setClass(this, XebMagazineReaderActivity.class);
		// Only the exact string "1" picks the magazine reader; any other vType, null included,
		// picks the paper reader, because the literal's equals handles null.
		if ("1".equals(mag.getvType())) {
			// 启动杂志
			intent.setClass(this, XebMagazineReaderActivity.class);
		} else {
			// 启动报纸
			intent.setClass(this, XebPaperReaderActivity.class);
		}
		Bundle bundle = new Bundle();
		bundle.putString("key_read_mag_ID", mag.getId());
		intent.putExtras(bundle);

		// Started for a result with request code 99; the reader gets only the magazine id under
		// "key_read_mag_ID".
		this.startActivityForResult(intent, 99);
	}

	/**
	 * 查看期刊详情界面
	 */
	final void startMagazineInfo(Magazine mag) {

		Bundle bundle = new Bundle();
		// 传值了
		bundle.putSerializable("mag", mag);
		bundle.putString("mode", "mode");
		Intent intent = new Intent();
		intent.setClass(this, MagazineListInfoActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
	/**
	 * Must run before loadData, which needs url. The result callbacks also rely on the display
	 * options and the download service set up here or in the base class.
	 */
	public void initData() {
		prefs = new MagPrefs(this);
		mAccountManager = new AccountManager(this);
		mAccountManager.setOnUserLoginListener(this);
		conn = new NetConnection(this);
		m_dataManager = new RecommendManager(this);
		this.mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.xeb_mag_height) // 加载中显示的图片
		.showImageForEmptyUri(R.drawable.xeb_mag_height) // 地址为空时显示的图片
		.showImageOnFail(R.drawable.xeb_mag_height) // 加载失败时显示的图片
		.cacheInMemory(true)						//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)							// 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		this.mPagerOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		m_bEntry = true;
		Bundle bundle = this.getIntent().getExtras();
		// With no extras at all, url stays null and the requests that follow get a null address.
		if (bundle != null) {
			Serializable subjectItem = bundle.getSerializable("subject");
			// A subject object takes priority; only when it is missing or of another type are the
			// "url" and "isFresh" extras read.
			if ((subjectItem != null)
					&& (subjectItem instanceof MagSubjectInfo)) {
				itemInfo = (MagSubjectInfo) subjectItem;
				url = itemInfo.getHref();
			} else {
				url = bundle.getString("url");
				isFresh = bundle.getBoolean("isFresh");
			}
			
			Log.d("-------------sub recommend " + url);
		}
	}
	
	public void initView() {
		// Sets the layout first; every findViewById below depends on it, and the result callbacks
		// write into these views.
		this.setContentView(R.layout.magazine_subject_single_item_list_activity);
		
		mSubjectItemGrid = (CustomGridView) findViewById(R.id.mag_subject_single_grid_view);
		mSubjectItemGrid.setOnItemClickListener(mGridOnItemClickListener);
		m_tvLoadMore = (TextView) findViewById(R.id.text_load_more_notice);
		this.scrollView = (CustomScrollView) findViewById(R.id.scrollView);

		this.mListView = (ListView) findViewById(R.id.mag_subject_single_list_view);
		this.topImageView = (ImageView) findViewById(R.id.magazine_subject_arrow);
		
		this.tv_title = (TextView) findViewById(R.id.title_head);
		this.tv_subtitle = (TextView) findViewById(R.id.title_head2);
		
		this.headercontainer = (RelativeLayout) findViewById(R.id.rec_title);
		this.headText = (TextView) findViewById(R.id.txt_header_name);
		final Button btnBack = (Button) findViewById(R.id.head_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Asks for the page's blocks and dispatches each one by type. For example, a page with one
	 * exhibit block and one subject-list block starts two more requests: one fills the header and
	 * one fills the magazine list.
	 */
	public void loadData() {
		MagazineApi magApi = new MagazineApi();
		magApi.getSubjectSingleItemPageInfo(MagazineSubjectSingleItemActivity.this,
				url, new LoadDataBaseRequest(this, true,"") {
					@Override
					public void onFinish(AsyncResult result) {
						super.onFinish(result);
						if (result != null && result.isSuccess()
								&& result.isRefresh()) {
							MagPageListResultInfo info = (MagPageListResultInfo) result
									.getObj();
							if (null == info) {
								Log.w("The MagPageListResultInfo is null.");
								return;
							}
							ArrayList<MagPageResulItemtInfo> infoList = info.getmList();
							// An empty or missing block list ends the callback, so the page keeps
							// its empty views.
							if (infoList == null || infoList.size() <= 0) {
								Log.w("The  ArrayList<MagPageResulItemtInfo> is null.");
								return;
							}
							
							for (MagPageResulItemtInfo pageItem : infoList) {
								if (pageItem == null) {
									continue;
								}

								if (pageItem.getBlocktype() == XmlBlock.BLOCK_TYPE_EXHIBIT) {
									loadImageData(pageItem.getHref());
								} else if (pageItem.getBlocktype() == XmlBlock.BLOCK_TYPE_SUBJECT_LIST) {
									loadSubjectSingleData(pageItem.getHref());
								} else {
									Log.w("Nothing to do.");
								}
								
							}

						}
					}
				});
	}

	/**
	 * Empty or null URLs are ignored. Every non-null item rewrites the same header views, so the
	 * last one wins: with three items, the header shows the third item's image, title and
	 * subtitle.
	 */
	protected void loadImageData(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		MagazineApi magApi = new MagazineApi();
		magApi.getImageListInfo(MagazineSubjectSingleItemActivity.this, url,
				new LoadDataBaseRequest(this, true ,"") {
					@Override
					public void onFinish(AsyncResult result) {
						super.onFinish(result);
						if (result != null && result.isSuccess()
								&& result.isRefresh()) {
							ImageListInfo info =  (ImageListInfo) result
									.getObj();
							if (null == info) {
								Log.w("The ImageListInfo is null.");
								return;
							}
							ArrayList<ImageItemInfo> infoList = info.getmList();
							if (infoList == null || infoList.size() <= 0) {
								Log.w("The  ArrayList<ImageItemInfo> is null.");
								return;
							}

							for (ImageItemInfo keyItem : infoList) {
								if (keyItem == null) {
									continue;
								}
								
								mImageLoader.displayImage(keyItem
										.getImageUrl(), topImageView, mPagerOptions);
								// A null title or subtitle is shown as an empty string. The same
								// title fills both the top bar and the header.
								headText.setText(keyItem.getTitle() == null ? "" : keyItem.getTitle());
								tv_title.setText(keyItem.getTitle() == null ? "" : keyItem.getTitle());
								tv_subtitle.setText(keyItem.getSubTitle() == null ? "" : keyItem.getSubTitle());
								// Scrolls back to the top so the newly filled header is in view.
								scrollView.smoothScrollTo(0, 0);

							}

						}
					}
				});
	}

	/**
	 * Turns each subject item into a Magazine, skipping null entries. The item's name fills both
	 * the product name and the magazine name, and its cover image URL becomes the cover path.
	 */
	protected void loadSubjectSingleData(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		MagazineApi magApi = new MagazineApi();
		magApi.getSubjectSingleListInfo(MagazineSubjectSingleItemActivity.this,
				url, new LoadDataBaseRequest(this, true ,"") {
					@Override
					public void onFinish(AsyncResult result) {
						super.onFinish(result);
						if (result != null && result.isSuccess()
								&& result.isRefresh()) {
							MagSubjectSingleListInfo info =  (MagSubjectSingleListInfo) result
									.getObj();
							if (null == info) {
								Log.w("The MagSubjectListInfo is null.");
								return;
							}
							ArrayList<MagSubjectSingleItemInfo> infoList = info.getmList();
							if (infoList == null || infoList.size() <= 0) {
								Log.w("The  ArrayList<MagSubjectInfo> is null.");
								return;
							}
							List<Magazine> magazineList = new ArrayList<Magazine>();

							for (MagSubjectSingleItemInfo keyItem : infoList) {
								if (keyItem == null) {
									continue;
								}

								Magazine magazine = new Magazine();
								magazine.setProductId(keyItem.getPid());
								magazine.setId(keyItem.getId());
								magazine.setProductName(keyItem.getName());
								magazine.setMagazineName(keyItem.getName());
								magazine.setClassificationId(keyItem
										.getClassificationId());
								magazine.setClassificationName(keyItem
										.getClassificationName());
								magazine.setOnlineurl(keyItem.getOnlineurl());
								magazine.setPopularize_word(keyItem
										.getPopularize_word());
								magazine.setCoverPath(keyItem.getCoverImageUrl());
								magazine.setUrl(keyItem.getHref());
								magazineList.add(magazine);
							}

							
							if (magContentListAdapter == null) {
								magContentListAdapter = new MagazineListAdapter(
										MagazineSubjectSingleItemActivity.this, mDownloadService);
							}
							
							// Download buttons are hidden on this page; rows report taps back to
							// this activity through onItemChildClick.
							magContentListAdapter.setShowDownloadButton(false);
							magContentListAdapter.init(magazineList, mImageLoader , mOptions);
							magContentListAdapter.setOnItemChildClickListener(MagazineSubjectSingleItemActivity.this);
							// Passes in the download service's current queue so the rows can
							// reflect tasks already queued.
							magContentListAdapter.updateTaskList(mDownloadService.getDownloadQueue());
							mListView.setAdapter(magContentListAdapter);
							

						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the app-wide activity list before any setup.
		App.getApp().addActivity(this);
		initView();
		initData();
		loadData();
	}

	@Override
	public void onAccountLoginFail(int errorCode, Object obj) {
		// Any login error code except 6 sends the user to the account screen.
		if (errorCode != 6) {
			launchToLogin();
		}
	}

	@Override
	public void onAccountLoginSuccees(UserInfo userinfo) {

	}

	@Override
	protected void onDestroy() {
		// Clears the grid's adapter, if one is set, before the base class is torn down. The cast
		// requires that adapter to be a HomeRecommendAddapter.
		HomeRecommendAddapter myAdapter = (HomeRecommendAddapter) mSubjectItemGrid
				.getAdapter();
		if (myAdapter != null) {
			myAdapter.clear();
		}

		super.onDestroy();
	}



	
	@Override
	public void onItemChildClick(View v, int position) {
		Log.d(TAG, "onItemChildClick v = " + v);
		Log.d(TAG, "onItemChildClick position = " + position);
		// Only the online-read button is handled; taps on other child views do nothing.
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_online_read:
			onlineReadmagazineByPosition(position);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause() ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume() ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop() ");
	}

	@Override
	public void onTokenLoginFail(int errorCode, Object obj) {
		// Treated like a failed account login: any code except 6 opens the account screen.
		if (errorCode != 6) {
			launchToLogin();
		}
	}

	@Override
	public void onTokenLoginSuccess(UserInfo userInfo) {
		
	}

}
