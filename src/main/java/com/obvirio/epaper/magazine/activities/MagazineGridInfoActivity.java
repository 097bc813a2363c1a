/*
 * Shows one periodical's detail page: a header with cover, update frequency, intro and price,
 * subscribe, unsubscribe and offer buttons, and a paged grid of its issues that can be downloaded
 * or opened. onResume builds a URL from the Magazine passed in the intent and starts
 * LoadMagInfoTask, whose result comes back through handleResult; info pages go to renderView and
 * content-list pages, recognised by their cache file name, go to renderContentList. renderView
 * wires buttons from server XmlButton elements, records fee classes in mapFeeClass and may start
 * more content-list loads whose fee type is encoded in the cache name. Clicks go through
 * BtnOnClickLinstener, which picks an action by a numeric type code; unsubscribe confirmation runs
 * SubscribeTask, whose mapped code reaches handleSubscribleResult. The load-more label's
 * visibility doubles as the paging flag, and currentTradeBtn, m_clickXmlBtn and
 * mPendingDownloadMag carry click state into later dialogs and tasks.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.InitAppParams;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.MagazineGridAdapter;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
import com.obvirio.epaper.magazine.core.StatisticsRequest;
import com.obvirio.epaper.magazine.db.DatabaseHelper;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.db.LocalMagazinePersistence;
import com.obvirio.epaper.magazine.download.task.DownloadTask;
import com.obvirio.epaper.magazine.download.task.ITaskStatus;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.MagazineShelfManager;
import com.obvirio.epaper.magazine.net.HttpClientHelper;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.service.DownloadTaskQueue;
import com.obvirio.epaper.magazine.service.IBinderService;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlButton;
import com.obvirio.epaper.magazine.xmlparser.data.XmlCList;
import com.obvirio.epaper.magazine.xmlparser.data.XmlCanal;
import com.obvirio.epaper.magazine.xmlparser.data.XmlClass;
import com.obvirio.epaper.magazine.xmlparser.data.XmlEntity;
import com.obvirio.epaper.magazine.xmlparser.data.XmlImage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlOrder;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlRecommend;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;
import com.obvirio.epaper.widget.AutoLoadCallBack;
import com.obvirio.epaper.widget.CustomScrollView;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
@Deprecated
public class MagazineGridInfoActivity extends AbstractMagazineActivity implements IAsyncTaskHandler,AccountManager.OnUserLoginLisenter, AutoLoadCallBack {

	/**
	 * Log tag passed to the two-argument Log.d calls in the click listener and isNeedLogin.
	 */
	private static final String TAG_MGIA = "mgia";
	
	private ImageView imgIcon;
	private TextView magUpdateTime, magIntro, magPrice;
	/**
	 * Subscribe and unsubscribe start hidden and are shown by renderView from the item's
	 * subscribed value; the offer button is shown once an item has been rendered.
	 */
	private Button btnSubscribe, btnUnsubscribe, btnPrivilege; // 订阅，取消订阅
	private TextView headText;

	/**
	 * Shared Universal Image Loader instance used for the cover icon and handed to the grid
	 * adapter together with mOptions.
	 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions mOptions;

	private LocalFileManager mLocalFileManager;

	private SimpleDateFormat sdf;

	MagPrefs prefs;
	private NetConnection conn;

	private MagazineGridAdapter magContentGridAdapter;
	GridView mMagContentGrid;

	ProgressDialog mProgressDialog;
	Timer timer;

	MagazineShelfManager mMagazineShelfManager;

	// 订阅状态,0-已订阅,1-未订阅,9-继续订阅
	private final int SUBSCRIBE_TYPE_ORDERED = 0;
	private final int SUBSCRIBE_TYPE_UNORDERED = 1, SUBSCRIBE_TYPE_CONTINUE_ORDER = 9;
	/**
	 * Page size sent as pageSize in every list request; onScrollBottom divides the current grid
	 * count by it to get the next page index.
	 */
	private final int MAGINFO_LIST_NUM_MAX = 30; // 每次请求获取的期刊数目

	private float mMagazinePrice = 0;
	/**
	 * True when the starting intent's extras contain the "mode" key, false when extras exist
	 * without it; it stays true when the intent carries no extras.
	 */
	private boolean selfCall = true;

	Magazine item = null;
	/**
	 * Last XmlItem seen in an info block; the unsubscribe and continue-subscribe dialogs read its
	 * title and member level, and createSubscribeMag reads its id, so those paths need renderView
	 * to have run first.
	 */
	XmlItem magInfoItem;

	/**
	 * Reset by tradeSuccess and incremented on the timer thread each time the query task fires.
	 */
	int queryCount = 0;
	
	/**
	 * Server button whose listener was clicked last, or null when the listener was built from a
	 * type code only; SubscribeTask reads its href as the request URL.
	 */
	XmlButton m_clickXmlBtn = null;
	
	private TextView m_tvLoadMore = null;
	/**
	 * Total number of issues reported by the last XmlCList; load-more stops once the grid holds at
	 * least this many.
	 */
	private int m_clistTotalNum = 0;
	
	/**
	 * Built in initUI with type 1004 and no button; renderView later hands it the server's 1004
	 * button, which also resets its type from that button.
	 */
	private BtnOnClickLinstener m_privilegeListener = null;
	
	/**
	 * 1 when the screen was opened from a notification, read from the "key_notify_enter" extra;
	 * then back navigation first starts MainActivity.
	 */
	private int flag = 0; // 是否由通知进入

	// 对话框编号
	private final int DIALOG_FREE_REQUEST_OK = 1;
	/**
	 * Dialog ids; onCreateDialog and the click listener use the same numbers as literals, so these
	 * values must stay in step with those cases.
	 */
	private final int DIALOG_FREE_REQUEST_FAIL = 2;
	private final int DIALOG_TRAD_SUCCESS = 3;
	private final int DIALOG_TRAD_FAIL = 4;
	private final int DIALOG_NETWORK_INVALID_AND_UID_NULL = 5;
	private final int DIALOG_NETWORK_GET_UID_FAIL = 6;
	private final int DIALOG_SUBSCRIBLE_FAILURE = 7;
	private final int DIALOG_TRY_READ_PAPER_ING = 8;
	private final int DIALOG_SUBSCRIBLE_SUCCESSS = 9;
	private final int DIALOG_SUBSCRIBLE_EXIST = 10;
	private final int DIALOG_WAITING_IN_QUEUE = 11;
	private final int DIALOG_SUBSCRIBLE_NOTE = 12;
	private final int DIALOG_SUBSCRIBLE_TIYAN_AGAIN = 13;
	private final int DIALOG_KAITONG_TEHUI = 14;
	private final int DIALOG_TUIDING = 15;
	private final int DIALOG_CONTINUE_SUBSCRIBE = 16;

	/**
	 * Order type 0 is what the unsubscribe confirmation passes to SubscribeTask, which maps its
	 * outcome to 100 or -101.
	 */
	private final int ORDER_TYPE_UNSUBSCRIBE = 0;
	private final int ORDER_TYPE_CONTINUE_SUBSCRIBE = 1;
	
	/**
	 * Prefixes of the cache file names given to LoadMagInfoTask; handleResult tells content lists
	 * from info pages by checking for the second prefix.
	 */
	public static final String CACHE_NAME_MAG_INFO = "mag_info_";
	public static final String CACHE_NAME_CONTENT_LIST = "mag_content_list_";
	
	/**
	 * Issue picked from the grid; once set it takes precedence over item for every later
	 * read-or-download click.
	 */
	Magazine mPendingDownloadMag;
	AccountManager mAccountManager;

	/**
	 * Click handler whose behaviour is chosen by a type code: 1002 opens the directory, 1004 the
	 * offers page, 1003 unsubscribe, 1005 or 1001 subscribe, 1000 read or download; the code comes
	 * from the constructor or from the XmlButton given to it.
	 */
	private static class BtnOnClickLinstener implements View.OnClickListener {
		MagazineGridInfoActivity mOwner;
		XmlButton button;
		int type;
		final static int DEFAULT = 1000;

		BtnOnClickLinstener(MagazineGridInfoActivity owner,int type) {
			mOwner = owner;
			this.type = type;
		}

		BtnOnClickLinstener(MagazineGridInfoActivity owner, XmlButton button) {
			mOwner = owner;
			setBtutton(button);
		}

		/**
		 * Replaces both the stored button and the type, so a listener created with a plain type
		 * code takes on the button's type from then on.
		 */
		public void setBtutton(XmlButton button){
			this.button=button;
			this.type=button.getButtonType();
		}
		@Override
		public void onClick(View v) {
			// Recorded so handleDownloadOrReadMag can enable or disable the clicked view and
			// tradeSuccess can check that a trade started from a view.
			mOwner.currentTradeBtn = v;
			// The server's button, possibly null, is kept so the dialogs can read its href later.
			mOwner.m_clickXmlBtn = button;
			
			Log.d(TAG_MGIA,"button clicked ====== ");
			switch ( type ) {
			case 1002:// 刊名图标
			{
				Bundle bundle = new Bundle();
				bundle.putSerializable("button", button);
				Intent intent = new Intent();
				intent.setClass(mOwner, MagDirectoryActivity.class);
				intent.putExtras(bundle);
				mOwner.startActivity(intent);
				break;
			}
			case 1004:// 优惠活动
			{
				Bundle bundle = new Bundle();
				bundle.putSerializable("button", button);
				Intent intent = new Intent();
				intent.setClass(mOwner, MagPrivilegeActivity.class);
				intent.putExtras(bundle);
				mOwner.startActivity(intent);
				break;
			}
			case 1003:// 退订
			{
				if (!mOwner.isLogined()) { // 未登录
					mOwner.goLoginView();
					return;
				} else {
					// 获取UID,防止用户信息已失效
					createUnSubscribeMag();
				}
				break;
			}
			// Code 1001 is what renderView assigns for a not-yet-subscribed item; it shares the
			// subscribe path with the server's 1005 button.
			case DEFAULT + 1:
			case 1005:// 订阅
			{
				if (!mOwner.isLogined()) {
					mOwner.goLoginView();
					return;
				} else {
					createSubscribeMag();
				}
				break;
			}
			case DEFAULT:{
				// 阅读报刊
				handleDownloadOrReadMag();
				break;
			}
			}
		}

		/**
		 * 订阅刊物
		 */
		private void createSubscribeMag() {
			// Acts on the payment check for the class in cuttentPayXmlClass: 0 shows the network
			// dialog, 1 opens the payment screen with the item id, base price, fee type and
			// factor, 2 asks to continue subscribing, 3 downloads the current item at once; any
			// other code does nothing.
			AccountManager am = new AccountManager(mOwner);
			AccountManager.Payment ps = am.getPayment(mOwner, mOwner.cuttentPayXmlClass);
			Intent intent;
			switch (ps.respCode) {
			case 0:
				mOwner.showDialog(5);
				break;
			case 1:
				// 进入充值页面
				MagPaymentParam para = new MagPaymentParam(mOwner.magInfoItem.getId(),
						mOwner.cuttentPayXmlClass.getBase_price(), mOwner.cuttentPayXmlClass.getFee_type(),
						mOwner.cuttentPayXmlClass.getFee_factor(), 0);
				intent = new Intent();
				intent.setClass(mOwner, MagPaymentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("payment_params", para);
				intent.putExtras(bundle);
				mOwner.startActivity(intent);
				break;
			case 2:
				// 继续订阅
				mOwner.showDialog(16);

				break;
			case 3:
				// 直接下载
				mOwner.downloadSubscribedMag(mOwner.item);
				break;
			}
		}

		/**
		 * 退订刊物提示,弹框
		 */
		private void createUnSubscribeMag() {
			// Unsubscribing needs a fresh UID: any response other than the two OK codes, or an
			// empty uid, shows the UID failure dialog instead of the confirmation.
			AccountManager am = new AccountManager(mOwner);
			AccountManager.CancelOrderInfo result = am.getUID();

			if (!(result.respCode == AccountManager.RESP_OK_NEW_TOKEN ||
                    result.respCode == AccountManager.RESP_OK_OLD_TOKEN) ||
                    TextUtils.isEmpty(result.uid)) {
				mOwner.showDialog(6);
				return;
			}
			// 退订弹框
			mOwner.showDialog(15);
		}

		/**
		 * 已下载则阅读期刊，否则先下载
		 */
		private void handleDownloadOrReadMag() {
			// A grid selection wins over the page's own magazine; the local database decides
			// whether the issue is opened or queued for download.
			Magazine sItem = mOwner.mPendingDownloadMag != null ? mOwner.mPendingDownloadMag : mOwner.item;
			String id=sItem.getId();
			LocalMagazinePersistence db = new LocalMagazinePersistence(
					mOwner);
			db.open();
			boolean existed = db.isExisted(id);
			db.close();

			if (!existed) {
				// The view is disabled while its download is pending and re-enabled when the issue
				// is found locally.
				mOwner.currentTradeBtn.setEnabled(false);
				mOwner.downloadSubscribedMag(sItem); // 下载
			} else {
				mOwner.currentTradeBtn.setEnabled(true);
				mOwner.readerMagById(sItem);
			}
		}
	}

	/**
	 * Routes a grid tap through the same read-or-download path as type 1000, with the tapped cell
	 * as the view to enable or disable.
	 */
	private class MagGridItemOnClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Magazine sItem = (Magazine) magContentGridAdapter.getItem(position);
			MagazineGridInfoActivity.this.currentTradeBtn = view;
			mPendingDownloadMag = sItem;

			new BtnOnClickLinstener(MagazineGridInfoActivity.this, BtnOnClickLinstener.DEFAULT).onClick(view);
		}

	}

	/**
	 * Fires once on the Timer thread after a successful trade and broadcasts the download-start
	 * action.
	 */
	private class QueryDownloadTimerTask extends TimerTask {

		@Override
		public void run() {
			queryCount++;
			sendQueryDownloadCmd();
		}
	}

	/**
	 * Loads and parses one URL in the background; args[0] is the URL and args[1] the cache file
	 * name, and the result is handed to handleResult only if the handler is still reachable
	 * through the weak reference.
	 */
	@Deprecated
	private static class LoadMagInfoTask extends AsyncTask<String, Object, AsyncTaskResult> {
		WeakReference<IAsyncTaskHandler> mRef;
		private WeakReference<Context> contextRef;
		/**
		 * Passed to HttpClientHelper as its clear flag for this request.
		 */
		Boolean isClear = false;

		public LoadMagInfoTask(IAsyncTaskHandler listener, Context context, Boolean clearSign) {
			mRef = new WeakReference<IAsyncTaskHandler>(listener);
			contextRef = new WeakReference<Context>(context);
			isClear = clearSign;
		}

		@Override
		protected AsyncTaskResult doInBackground(String... args) {
			return HttpClientHelper.httpGetAndParserCache(contextRef.get(), args[0], args[1], isClear);
		}

		@Override
		protected void onPostExecute(AsyncTaskResult result) {
			if (mRef != null) {
				IAsyncTaskHandler fListener = mRef.get();
				if (fListener != null) {
					fListener.handleResult(result);
				}
			}
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onScrollBottom() {
		// The visible load-more label marks a page request in flight, so a second scroll to the
		// bottom is ignored until handleResult hides it. Example: 30 items shown with a total of
		// 45 gives pageNum 1, sent as pageNum=2; with 45 of 45 shown the label is hidden and
		// nothing is requested.
		if (!isInLoadMore()) {
			m_tvLoadMore.setVisibility(View.VISIBLE);
			String url = buildMagInfoUrl(item);
			Log.e("mag info url = " + url);
			int listCnt = 0;
			if (null != magContentGridAdapter) {
				listCnt = magContentGridAdapter.getCount();
			}
			int pageNum = listCnt / MAGINFO_LIST_NUM_MAX;
			if (m_clistTotalNum <= listCnt) {
				m_tvLoadMore.setVisibility(View.GONE);
			} else {
				url = getPageInfoUrl(url, pageNum);
				// Page results share the info cache name, so handleResult sends them to
				// renderView, which appends because the label is still visible.
				LoadMagInfoTask task = new LoadMagInfoTask(this, this, true);
				if (Utils.isHoneycombOrHigher()) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { url, CACHE_NAME_MAG_INFO + item.getId() + ".xml" });
				} else {
					task.execute(new String[] { url, CACHE_NAME_MAG_INFO + item.getId() + ".xml" });
				}
			}
		}
	}

	/**
	 * Refreshes the grid's download state from the service queue; does nothing before the adapter
	 * is attached.
	 */
	@Override
	public void updateUI() {
		if (mMagContentGrid != null) {
			MagazineGridAdapter gridAdapter = (MagazineGridAdapter) mMagContentGrid.getAdapter();
			if (gridAdapter != null) {
				gridAdapter.updateTaskList(mDownloadService.getDownloadQueue());
			}
		}
	}

	/**
	 * Registers the activity with App, inflates the layout and hooks login callbacks so a later
	 * login can rebuild the UI through initUI.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		App.getApp().addActivity(this);
        this.setContentView(R.layout.grid_view);
        Button button = (Button) findViewById(R.id.btn_left);
		button.setVisibility(View.VISIBLE);
		// initUI sets a new listener on this same button, so the one that finishes without going
		// back to MainActivity is replaced at once.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mAccountManager = new AccountManager(this);
		mAccountManager.setOnUserLoginListener(this);
		
		initUI();
    }

	/**
	 * Also called again after a successful login, so it recreates prefs, the Timer, mapFeeClass
	 * and all view bindings each time.
	 */
	private void initUI() {
		mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		prefs = new MagPrefs(this);
		mLocalFileManager = new LocalFileManager(this);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		conn = new NetConnection(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selfCall = bundle.containsKey("mode");
			Log.d("Is self call mode = " + selfCall);
			item = (Magazine) bundle.getSerializable("mag");
			// Without a "mag" extra a bare Magazine holding only the "url" extra is used; its
			// other fields are filled in by renderView.
			if (item == null) {
				String url = bundle.getString("url");
				item = new Magazine();
				item.setUrl(url);
			}

			flag = bundle.getInt("key_notify_enter", 0);
			if (flag == 1) {
				StatisticsRequest mSRequest = new StatisticsRequest(getApplicationContext());
				mSRequest.start();
			}
		}
		// Shared progress dialog that SubscribeTask shows and that handleResult dismisses.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
		timer = new Timer();

		mMagazineShelfManager = new MagazineShelfManager(this);

		headText = (TextView) this.findViewById(R.id.head_text); // 标题
		Button leftBtn = (Button) findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag == 1) {
					Intent intent = new Intent(MagazineGridInfoActivity.this, MainActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		imgIcon = (ImageView) findViewById(R.id.magazine_logo);// 刊物图标
		magUpdateTime = (TextView) findViewById(R.id.page_time);
		magPrice = (TextView) findViewById(R.id.mag_price);
		magIntro = (TextView) findViewById(R.id.mag_info);
		btnSubscribe = (Button) findViewById(R.id.mag_subscribe);
		btnSubscribe.setVisibility(View.INVISIBLE);
		btnUnsubscribe = (Button) findViewById(R.id.mag_unsubscribe);
		btnUnsubscribe.setVisibility(View.GONE);
		btnPrivilege = (Button) findViewById(R.id.mag_privilege);
		btnPrivilege.setVisibility(View.GONE);
		m_privilegeListener=new BtnOnClickLinstener(this,BtnOnClickLinstener.DEFAULT+4);
        btnPrivilege.setOnClickListener(m_privilegeListener);

		/* 期刊目录 */
		mapFeeClass = new HashMap();
		mMagContentGrid = (GridView) findViewById(R.id.mag_items);
		m_tvLoadMore = (TextView) findViewById(R.id.tv_loadmore);

		CustomScrollView customScrollView = (CustomScrollView) findViewById(R.id.custom_scrollview);
		customScrollView.setScrollBottomListener(this);
	}

	/**
	 * isShown is true only when the label and all its ancestors are visible, so a hidden parent
	 * also counts as not loading.
	 */
	final boolean isInLoadMore() {
		return m_tvLoadMore == null?false:m_tvLoadMore.isShown();
	}
	/**
	 * The adapter, shelf and timer are released only when an adapter was ever created.
	 */
	@Override
	protected void onDestroy() {
		if (magContentGridAdapter != null) {
			magContentGridAdapter.recycleAll();
			mMagazineShelfManager.cleanShelf();
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Reloads page one on every resume with the clear flag set, so returning from payment or
	 * reading refreshes subscription state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadMagInfo(true);
	}

	/**
	 * Appends cs=141 with "?" or "&" depending on whether the URL already has a query, plus the
	 * DES-encoded phone as mbe when the user is online. Example: "base/path" becomes
	 * "base/path?cs=141"; null gives an empty string.
	 */
	private String buildMagInfoUrl(Magazine entity) {
		if (entity == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(entity.getUrl());
		if (sb.indexOf("?") == -1) {
			sb.append("?");
		} else {
			sb.append("&");
		}
		sb.append("cs=");
		sb.append(141);
		if (AccountManager.isOnline(this)) {
			sb.append("&mbe=");
			sb.append(DESPlus.encode(AccountManager.getUserPhone(this)));
		}
		return sb.toString();
	}

	/**
	 * Nothing is requested while prefs hold no UID; a null item ends the activity instead.
	 */
	final void loadMagInfo(Boolean isClear) {
		if (item != null) {
			if (!TextUtils.isEmpty(prefs.getUID())) {
				headText.setText(item.getProductName());
				magIntro.setText(item.getDescription());

				String url = buildMagInfoUrl(item);
				Log.e("mag info url = " + url);
				url = getPageInfoUrl(url, 0);

				LoadMagInfoTask task = new LoadMagInfoTask(this, this, isClear);
				if (Utils.isHoneycombOrHigher()) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { url, CACHE_NAME_MAG_INFO + item.getId() + ".xml" });
				} else {
					task.execute(new String[] { url, CACHE_NAME_MAG_INFO + item.getId() + ".xml" });
				}
				Log.d("item href = " + item.getUrl());
			}
		} else {
			Log.w("The magazine info params exception.");
			finish();
		}
	}

	/**
	 * Adds paging to a URL; pageNum is zero-based and sent one-based. Example: "x?cs=141" with 0
	 * gives "x?cs=141&pageSize=30&pageNum=1". A "?" only at index 0 is treated as no query.
	 */
	private String getPageInfoUrl(String url, int pageNum) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		if (url.indexOf("?") > 0) {
			sb.append("&");
		} else {
			sb.append("?");
		}
		sb.append("pageSize=").append(MAGINFO_LIST_NUM_MAX).append("&pageNum=").append(pageNum + 1);
		return sb.toString();
	}

	/**
	 * Last clicked view that may start a trade or download; tradeSuccess clears it.
	 */
	View currentTradeBtn;
	/**
	 * Fee class used for payment; renderView overwrites it for each class, so the last class of
	 * the last order block wins.
	 */
	XmlClass cuttentPayXmlClass;
	/**
	 * Fee classes keyed by their fee type as a string; renderContentList looks them up with the
	 * fee type cut from the cache name.
	 */
	private Map mapFeeClass;

	/**
	 * Walks the page's top-level elements: XmlButton elements get listeners by type, and only
	 * blocks of type 6 are read, element by element, into header text, button state, prices and
	 * grid entries.
	 */
	final void renderView(XmlPage xmlPage) {
		if (xmlPage == null) {
			Log.w("Unexpected XmlPage is null.");
			return;
		}

		List list = xmlPage.getElements();
		Log.e("list = " + list);
		if (list == null) {
			Log.w("The page list null");
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			Log.d("list = " + list.get(i));
			XmlObject obj = (XmlObject) list.get(i);
			if (obj instanceof XmlButton) {
				XmlButton button = (XmlButton) obj;
				Log.d("XmlButton = " + button.getButtonType() + ", href = " + button.getHref() + ", name="
						+ button.getName());
				if (1002 == button.getButtonType()) {
					imgIcon.setOnClickListener(new BtnOnClickLinstener(this, button));
				} else if (1004 == button.getButtonType()) {
					m_privilegeListener.setBtutton(button);
				}else if (1003 == button.getButtonType()) {
					btnUnsubscribe.setOnClickListener(new BtnOnClickLinstener(this, button));
				}else if (1005 == button.getButtonType()) {
					btnSubscribe.setOnClickListener(new BtnOnClickLinstener(this, button));
				}
			} else if (obj instanceof XmlBlock) {
				XmlBlock block = (XmlBlock) obj;
				// Blocks of any other type are skipped, not rendered.
				if (block.getBlockType() != 6) {
					Log.w("The block type is not expected in paper info xml");
					continue;
				}
				List elements = block.getElements();
				List mList = new ArrayList();

				for (int j = 0; j < elements.size(); j++) {
					XmlObject xmlElement = (XmlObject) elements.get(j);
					Log.e("mag info activity " + xmlElement);
					if (xmlElement instanceof XmlItem) {
						// Header fields are copied into item and the text views refreshed after
						// each inner element.
						magInfoItem = (XmlItem) xmlElement;

						List iElements = magInfoItem.getElements();
						item.setProductName(magInfoItem.getTitle());
						for (int b = 0; b < iElements.size(); b++) {
							XmlObject iObject = (XmlObject) iElements.get(b);
							if (iObject instanceof XmlImage) {
								XmlImage xmlImage = (XmlImage) iObject;
								String path = conn.buildHttpParams(xmlImage.getSrc());
								mImageLoader.displayImage(path, imgIcon, mOptions);
							} else if (iObject instanceof XmlText) {
								XmlText xmlText = (XmlText) iObject;
								String name = xmlText.getName();
								Log.d("name = " + xmlText.getName() + ", value = " + xmlText.getText());
								if (name.equals(getResources().getString(R.string.management))) {
									item.setDescription(xmlText.getText());
								} else if (name.equals(getResources().getString(R.string.output_time))) {
									item.setFrequency(xmlText.getText());
								}
							}
							headText.setText(item.getProductName());
							magUpdateTime.setText(getResources().getString(R.string.update_time) + item.getFrequency());
							magIntro.setText(item.getDescription());
						}
						// Subscribed value 0 means subscribed, 9 means continue subscription and
						// anything else not subscribed, matching the SUBSCRIBE_TYPE constants.
						if (magInfoItem.getSubcribed() == 0) {
							// 已订阅
							btnSubscribe.setVisibility(View.GONE);
							btnUnsubscribe.setVisibility(View.VISIBLE);
						} else if (magInfoItem.getSubcribed() == 9) {
							btnSubscribe.setText(R.string.go_on_subscribe);
							btnUnsubscribe.setVisibility(View.GONE);
							btnSubscribe.setVisibility(View.VISIBLE);
						} else {
							btnSubscribe.setText(R.string.subscribe);
							btnUnsubscribe.setVisibility(View.GONE);
							// For a not-subscribed item the subscribe listener is replaced with a
							// type 1001 one that has no server button, overriding any listener set
							// from an earlier 1005 button.
							btnSubscribe.setVisibility(View.VISIBLE);
							// 订阅刊物
							btnSubscribe.setOnClickListener(new BtnOnClickLinstener(
									this, BtnOnClickLinstener.DEFAULT + 1));
						}
						btnPrivilege.setVisibility(View.VISIBLE);
					} else if (xmlElement instanceof XmlOrder) {// 刊物定价块
						XmlOrder order = (XmlOrder) xmlElement;
						List orderXmlElements = order.getElements();
						if (order != null && orderXmlElements != null) {
							for (int k = 0; k < orderXmlElements.size(); k++) {
								XmlClass xmlClass = (XmlClass) orderXmlElements.get(k);
								// Keyed by fee type so the content list loaded for this class can
								// find it again in renderContentList.
								mapFeeClass.put(String.valueOf(xmlClass.getFee_type()), xmlClass);
								// Just for pay
								cuttentPayXmlClass = xmlClass;

								// Each class with a content list URL gets its own request, cached
								// under a name containing "fee_type=" plus its fee type, which
								// renderContentList parses back out.
								String url = xmlClass.getContent_list_url();
								Log.e("content list url = " + url);
								if (!TextUtils.isEmpty(url)) {
									url = getPageInfoUrl(url, 0);
									LoadMagInfoTask task = new LoadMagInfoTask(this, this, true);
									if (Utils.isHoneycombOrHigher()) {
										task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
												new String[] { url, CACHE_NAME_CONTENT_LIST + "fee_type="
														+ xmlClass.getFee_type() + ".xml" });
									} else {
										task.execute(new String[] { url, CACHE_NAME_CONTENT_LIST + "fee_type="
												+ xmlClass.getFee_type() + ".xml" });
									}
								}
								// The displayed price is the base price of the last class in the
								// order.
								mMagazinePrice = xmlClass.getBase_price();
								List clElements = xmlClass.getElements();
								if (clElements != null && clElements.size() > 0) {
									clElements.get(0);
								}
							}
						}
						magPrice.setText(
								getResources().getString(R.string.price_limiting) + mMagazinePrice + getResources().getString(R.string.price_yuan));
					} else if (xmlElement instanceof XmlRecommend) {
						// Recommended entries go into the same mList as the content list items of
						// this block, so the grid also shows recommendations that appear earlier
						// in the block.
						List eptElements = ((XmlRecommend) xmlElement).getElements();
						if (eptElements != null) {
							for (int p = 0; p < eptElements.size(); p++) {
								XmlItem xmlItem = (XmlItem) eptElements.get(p);
								String url = conn.buildHttpParams(xmlItem.getImg());
								Magazine entity = new Magazine();
								entity.setId(xmlItem.getId());
								entity.setProductName(xmlItem.getTitle());
								entity.setUrl(xmlItem.getHref());
								entity.setCoverPath(url);
								entity.setClassificationId(xmlItem.getClassificationId());
								entity.setClassificationName(xmlItem.getClassificationName());
								mList.add(entity);
								entity.getCoverPath();
							}
						}
					} else if (xmlElement instanceof XmlCList) {
						XmlCList cList = (XmlCList) xmlElement;
						// Stored for onScrollBottom to decide whether another page exists.
						m_clistTotalNum = cList.getTotalNum();
						List plElements = cList.getElements();
						if (plElements != null) {
							for (int k = 0; k < plElements.size(); k++) {
								XmlItem iElement = (XmlItem) plElements.get(k);
								String url = conn.buildHttpParams(iElement.getImg());

								Magazine entity = new Magazine();
								Log.d("Prodcut Name = " + iElement.getName());
								String name = iElement.getName();

								int start = 0;
								// The name is split three characters from the end and joined again
								// unchanged: "ABCDEF" becomes "ABC" + "DEF". A name shorter than 3
								// characters is split at 0 and stays whole.
								int end = Math.max(0, name.length() - 3);
								int start_end = Math.max(0, name.length() - 3);

								String name1 = name.substring(start, end);
								String name2 = name.substring(start_end);
								String reName = name1 + name2;
								Log.d("reName = " + reName);
								entity.setProductName(reName);
								entity.setCoverPath(url);
								entity.setId(iElement.getId());
								entity.setProductId(iElement.getPid());
								entity.setUrl(iElement.getDl());
								entity.setvType(iElement.getvType());
								entity.setClassificationId(iElement.getClassificationId());
								entity.setClassificationName(iElement.getClassificationName());
								mList.add(entity);
								Log.e("url = " + url);
							}

							// The first list creates and attaches the adapter; later lists append
							// during load-more and replace the list otherwise.
							if (magContentGridAdapter == null) {
								magContentGridAdapter = new MagazineGridAdapter(this, mDownloadService);
								magContentGridAdapter.init(mList, mImageLoader, mOptions);
								mMagContentGrid.setAdapter(magContentGridAdapter);
								mMagContentGrid.setOnItemClickListener(new MagGridItemOnClickListener());
							} else {
								if (isInLoadMore()) {
									magContentGridAdapter.addList(mList);
								} else {
									magContentGridAdapter.setList(mList);
								}
							}
							// Marks issues already in the download queue and tells the service to
							// push a task update.
							magContentGridAdapter.updateTaskList(mDownloadService.getDownloadQueue());
							mDownloadService.notifyDataChanged(IBinderService.MESSAGE_UPDATE_DOWNLOAD_TASK,-1);
						}

					} else if (xmlElement instanceof XmlEntity) {
						XmlEntity entity = (XmlEntity) xmlElement;
						item.setProductId(entity.getIds());
					} else {
						Log.w("The mag info xml block template is not supported");
					}
				}
			} else {
				Log.w("The mag info xml page template is not supported");
			}
		}
	}

	/**
	 * vType "1" opens the magazine reader and any other value the paper reader; the issue id
	 * travels as "key_read_mag_ID" with request code 99.
	 */
	final void readerMagById(Magazine entity) {
		Intent intent = new Intent();
		intent.setClass(this, XebMagazineReaderActivity.class);
		if ("1".equals(entity.getvType())) {
			intent.setClass(this, XebMagazineReaderActivity.class);
		} else {
			intent.setClass(this, XebPaperReaderActivity.class);
		}
		Bundle data = new Bundle();
		data.putString("key_read_mag_ID", entity.getId());
		intent.putExtras(data);
		startActivityForResult(intent, 99);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Managed dialogs are created once per id and then reused, so messages built from magInfoItem
	 * and mMagazinePrice keep the values present when each dialog is first shown. Ids 12 and 13
	 * leave the switch and share the layout dialog built after it.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		String addText;
		switch (id) {
		case 1:// 免费申请成功
		{
			return getSingleButtonDialog(R.string.request_operate, R.string.free_request_ok, R.string.know);
		}
		case 2:// 免费申请失败
		{
			return getSingleButtonDialog(R.string.request_operate, R.string.free_request_fail, R.string.know);
		}
		case 3:// 交易成功
		{
			return getSingleButtonDialog(R.string.request_operate, R.string.free_request_ok, R.string.know);
		}
		case 4:// 交易失败
		{
			return getSingleButtonDialog(R.string.request_operate, R.string.trad_Failure, R.string.know);
		}
		case 5:// 网络无效,无UID-门户信息无法获取
		{
			return new AlertDialog.Builder(this).setTitle(R.string.request_operate).setMessage(R.string.network_invalid)
					.setCancelable(false).setPositiveButton(R.string.dialog_ok, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int id) {
							dialogInterface.dismiss();
						}
					}).create();
		}
		case 6: // 获取当前登录用户UID信息失败！
		{
			return new AlertDialog.Builder(this).setTitle(R.string.request_operate).setMessage(R.string.get_uid_failed)// 弹框提示文本
					.setCancelable(false).setPositiveButton(R.string.dialog_sure, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setClass(MagazineGridInfoActivity.this, AccountManagementActivity.class);
							startActivity(intent);
							dialogInterface.dismiss();

						}
					}).create();
		}
		case 7:// 订阅失败
		{
			return getSingleButtonDialog(R.string.subscrible, R.string.subscrible_fail, R.string.ok);
		}
		case 8:// 试读ing
		{
			return getSingleButtonDialog(R.string.subscrible, R.string.try_read_ing, R.string.ok);
		}
		case 9:// 订阅成功
		{
			return getSingleButtonDialog(R.string.subscrible, R.string.subscrible_ok, R.string.ok);
		}
		case 10:// 订阅已存在
		{
			return getSingleButtonDialog(R.string.subscrible, R.string.subscrible_exist, R.string.ok);
		}
		case 11:// 已进入订阅队列
		{
			return getSingleButtonDialog(R.string.subscrible, R.string.waiting_in_queue, R.string.ok);
		}
		case 12:// 订阅提示
		{
			// Id 12 uses the shared dialog text with no prefix; id 13 prefixes the try-again text.
			addText = "";
			break;
		}
		case 13:// 再次体验
		{
			addText = getResources().getString(R.string.subscrible_tiyan_again);
			break;
		}
		case 14:// 开通特惠
		{
			return new AlertDialog.Builder(this)
				.setTitle(R.string.subscrible)
				.setMessage(R.string.kaitong_one_sentence)
				.setNegativeButton(
						R.string.ok,
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(
						2131296339,
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
		}
		case 15:{
			/**
			 * 退订刊物
			 */
			StringBuilder message=new StringBuilder();
		    // Message is the two exit strings around the current title.
		    message.append(getResources().getString(R.string.exit_one));
		    message.append(magInfoItem.getTitle());
		    message.append(getResources().getString(R.string.exit_two));
			return new AlertDialog.Builder(this)
				.setTitle(R.string.subscrible)
				.setMessage(message.toString())
				.setNegativeButton(
						R.string.know,
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(
						R.string.sure,
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (Utils.isHoneycombOrHigher()) {
									// Order type 0 sends m_clickXmlBtn's href, which the
									// unsubscribe listener set to the server's 1003 button.
									new SubscribeTask(
											MagazineGridInfoActivity.this, magInfoItem, 0)
											.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
													new String[] {});
								} else {
									new SubscribeTask(
											MagazineGridInfoActivity.this, magInfoItem, 0)
											.execute(new String[] {});
								}
							}
						}).create();
		}
		case 16:{
			// 续订
			String message=String.format(getResources().getString(R.string.goon_subscrible), magInfoItem.getMemLevel(),magInfoItem.getTitle(),magInfoItem.getMemLevel(),mMagazinePrice);
			// Formatted with member level, title, member level again and the price, in that order.
			return new AlertDialog.Builder(MagazineGridInfoActivity.this)
			
			.setTitle(R.string.request_operate)
			.setMessage(message)
			.setNegativeButton(
					R.string.know,
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
			.setPositiveButton(
					2131296406,
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
		}
		default:
			return super.onCreateDialog(id);
		}

		// Builds the shared subscription notice for ids 12 and 13 from the custom layout with a
		// don't-remind checkbox.
		LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
		View layout = inflater.inflate(R.layout.mag_dialog_free_view, null);
		TextView msgTv=(TextView) layout.findViewById(R.id.mag_dialog_text);
		String prizeText=String.format(getResources().getString(R.string.goon_subscrible),magInfoItem.getMemLevel(),magInfoItem.getTitle(),magInfoItem.getMemLevel(),mMagazinePrice);
		msgTv.setText(addText+prizeText);
		final CheckBox mCheckBox = (CheckBox) layout.findViewById(R.id.dont_remind_check);
		return new AlertDialog.Builder(this)
		.setTitle(R.string.request_operate)
		.setView(layout)
		.setNegativeButton(R.string.know, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ticking the box and pressing the negative button stores the never-show
						// preference.
						if (mCheckBox.isChecked()) {
                            prefs.setNeverShowAlert(true);
                        }
					}
				}).setPositiveButton(2131296406, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * Plain dialog with title, message and one button that dismisses it.
	 */
	private Dialog getSingleButtonDialog(int titileId, int messageId, int posiText) {
		return new AlertDialog.Builder(this).setTitle(titileId).setMessage(messageId)
				.setPositiveButton(posiText, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * Queues at most one task for the issue; with nothing to add it reports zero, restarts failed
	 * tasks in the queue and says whether the issue is already queued or already downloaded.
	 * addTaskList is called even with an empty list.
	 */
	final void downloadSubscribedMag(Magazine subscribedItem) {
		List taskList = buildDownloadTaskList(subscribedItem);
		if (mDownloadService != null) {
			if (taskList.size() > 0) {
				mDownloadService.notifyQueryResult(taskList.size(), false,
						1013);
			} else {
				mDownloadService.notifyQueryResult(0, false,
						1012);
				mDownloadService.reStartErrorTaskInQueue();
				if (existTaskinQueue(subscribedItem.getId())) {
					ToastUtil.ToastShort(this, R.string.download_task_already_exists);
				} else {
					ToastUtil.ToastShort(this, R.string.download_alread_finish);
				}
			}
			mDownloadService.addTaskList(taskList);
			Utils.isManual=true;
		} else {
			Log.w("callback object is null, can't add task list.");
			ToastUtil.ToastShort(this, R.string.download_alread_finish);
		}
	}
	
	/**
	 * Broadcasts the download-start action; the query timer task calls it from the Timer thread.
	 */
	final void sendQueryDownloadCmd() {
		Intent intent = new Intent("com.obvirio.epaper.magazine.action.download.start");
		sendBroadcast(intent);
	}

	/**
	 * Returns an empty list when the local database already holds the id or the queue already has
	 * it; otherwise one waiting task with zero failures, speed, range and price, unlocked, dated
	 * now with sdf and saved under a path from the URL.
	 */
	private List buildDownloadTaskList(Magazine entity) {
		ArrayList taskList = new ArrayList();
		LocalMagazinePersistence db = new LocalMagazinePersistence(this);
		db.open();

		Expression exp = new Expression();
		exp.eq(DatabaseHelper.MagazineTaskColumns.id.toString(), entity.getId());
		List magazineList = db.query(exp);
		if (magazineList != null && !magazineList.isEmpty()) {
			Log.w("Task id = " + entity.getId() + " has already a local magazine. Don't need download again.");
		} else if (existTaskinQueue(entity.getId())) {
			Log.w("Task id = " + entity.getId() + " has already exist in download queue.");
		} else {
			MagazineXebTask task = new MagazineXebTask();
			task.setId(entity.getId());
			task.setUrl(entity.getUrl());
			task.setStatus(ITaskStatus.STATUS_WAITING);
			task.setCreateTaskTime(System.currentTimeMillis());
			task.setFailureTimes(0);
			task.setSpeed(0);
			task.setFilePath(buildDownloadSaveFilePath(entity.getUrl()));
			task.setMagazineName(entity.getProductName());
			task.setProductName(entity.getProductName());
			task.setProductId(entity.getProductId());
			task.setProductDate(sdf.format(new Date()));
			task.setDescription("");
			task.setRange(0l);
			task.setFileSize(entity.getFileSize());
			task.setLock(false);
			task.setPrice(0);
			task.setPt(entity.getPt());
			task.setPoint(entity.getPoint());
			task.setRepeat(entity.getRepeat());
			task.setvType(entity.getvType());
			task.setPubTime(entity.getPubTime());
			task.setClassificationId(entity.getClassificationId());
			task.setClassificationName(entity.getClassificationName());
			task.getPt();
			taskList.add(task);
			taskList.size();
		}
		db.close();
		return taskList;
	}

	/**
	 * The file name is the last URL segment without its extension, plus ".xebt". Example:
	 * "a/b/issue12.zip" gives "<download dir>/issue12.xebt". The URL needs a '.' after its last
	 * '/' for the substring bounds to hold.
	 */
	private String buildDownloadSaveFilePath(String url) {
		String path = mLocalFileManager.getPath("key_download");
		StringBuilder sb = new StringBuilder();
		sb.append(path);
		sb.append(File.separatorChar);
		int slashIndex = url.lastIndexOf('/');
		int point0 = url.lastIndexOf('.');
		String filePure = url.substring(slashIndex + 1, point0);
		sb.append(filePure);
		sb.append(".xebt");
		return sb.toString();
	}

	/**
	 * Linear scan of the service's queue by task id; false when the service or its queue is
	 * absent.
	 */
	private boolean existTaskinQueue(String id) {
		if (mDownloadService == null) {
			Log.w("Unexpected IFeedback object null.");
			return false;
		}

		DownloadTaskQueue queue = mDownloadService.getDownloadQueue();
		if (queue == null) {
			Log.w("Unexpected download queue null.");
			return false;
		}
		Iterator iterator = queue.iterator();
		while (iterator.hasNext()) {
			if (((DownloadTask) iterator.next()).getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Without a recorded view it shows the trade failure dialog; otherwise it starts the 2-second
	 * query, disables the view and shows success. The view is cleared either way.
	 */
	private void tradeSuccess() {
		if (currentTradeBtn == null) {
			showDialog(4);
		} else {
			Log.d("----trade success----");
			queryCount = 0;
			timer.schedule(new QueryDownloadTimerTask(), 2000L);
			currentTradeBtn.setEnabled(false);
			showDialog(3);
		}
		currentTradeBtn = null;
	}

	/**
	 * Results for a finishing activity are dropped. Content lists are told apart from info pages
	 * by cache name; failures go to InitAppParams.
	 */
	@Override
	public void handleResult(AsyncTaskResult result) {
		if (isFinishing()) {
			Log.w(getClass().getName() + " is finishing.");
		} else {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (result != null) {
				if (result.isSuccess()) {
					String cacheName = result.getCacheFileName();
					Log.d("-----------cache file name = " + cacheName);
					if (result.getXmlObject() != null) {
						XmlPage xmlPage = (XmlPage) result.getXmlObject();
						if (cacheName.contains(CACHE_NAME_CONTENT_LIST)) {
							renderContentList(xmlPage, cacheName);
						} else {
							renderView(xmlPage);
						}
					}
				} else {
					new InitAppParams(getApplicationContext())
							.handleExceptionResult(result);
				}
				// Hidden only after rendering, because renderView reads the visible label to
				// decide between appending and replacing the list.
				if (isInLoadMore()) {
					m_tvLoadMore.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Rebuilds the grid from blocks of type 23. Example: cache name
	 * "mag_content_list_fee_type=2.xml" gives key "2", the text between the first '=' and the
	 * first '.'; an empty name keeps key "-1".
	 */
	private void renderContentList(XmlPage xmlPage, String cacheName) {
		if (xmlPage == null) {
			Log.w("Unexpected XmlPage is null.");
			return;
		}

		String key = "-1";
		if (!TextUtils.isEmpty(cacheName)) {
			String temp = cacheName.substring(cacheName.indexOf("=") + 1,
					cacheName.indexOf("."));
			key = temp;
			Log.d("------type = " + key);
			Log.d("cls = " + mapFeeClass.get(key));
		}
		List elements = xmlPage.getElements();
		for (int i = 0; i < elements.size(); i++) {
			Log.d("content list list = " + elements.get(i));
			XmlBlock block = (XmlBlock) elements.get(i);
			if (block.getBlockType() != 23) {
				Log.w("The block type is not expected in paper info xml");
				continue;
			}

			List blockItems = block.getElements();
			if (blockItems == null) {
				continue;
			}
			List temp = new ArrayList();

			// Each entry's price is fee_factor times fee_price of the class's first element when
			// it is an XmlCanal; example factor 0.5 and price 8 gives 4.0. With no class the price
			// is 0.
			XmlClass xmlClass = (XmlClass) mapFeeClass.get(key);
			float value = 0;
			if (xmlClass != null) {
				List xmlBlockElements = xmlClass.getElements();
				if (xmlBlockElements != null && xmlBlockElements.size() > 0) {
					XmlObject clObject = (XmlObject) xmlBlockElements.get(0);
					if (clObject instanceof XmlCanal) {
						XmlCanal canal = (XmlCanal) clObject;
						value = canal.getFee_factor() * canal.getFee_price();
					}
				}
			}

			for (int p = 0; p < blockItems.size(); p++) {
				XmlObject clElement = (XmlObject) blockItems.get(p);
				Log.d("content list block item = " + clElement);
				XmlItem cIItem = (XmlItem) clElement;

				String url = conn.buildHttpParams(cIItem.getImg());
				Magazine entity = new Magazine();
				Log.d("Prodcut Name = " + cIItem.getName());
				entity.setvType(cIItem.getvType());
				entity.setProductName(cIItem.getName());
				entity.setCoverPath(url);
				entity.setId(cIItem.getId());

				entity.setXmlClass(xmlClass);
				if (xmlClass == null) {
					entity.setPrice(0);
				} else {
					entity.setPrice(value);
				}
				entity.setClassificationId(cIItem.getClassificationId());
				entity.setClassificationName(cIItem.getClassificationName());
				temp.add(entity);
			}

			if (magContentGridAdapter == null) {
				magContentGridAdapter = new MagazineGridAdapter(this, mDownloadService);
			}
			// Every type 23 block replaces the adapter's list instead of appending, so the last
			// such block is what the grid shows.
			magContentGridAdapter.init(temp, mImageLoader, mOptions);
			magContentGridAdapter.updateTaskList(mDownloadService.getDownloadQueue());
			mMagContentGrid.setAdapter(magContentGridAdapter);
			mMagContentGrid.setOnItemClickListener(new MagGridItemOnClickListener());
		}
	}

	/**
	 * Any positive price counts as paid content.
	 */
	private boolean isThisMagazineNeedPay() {
		return mMagazinePrice > 0;
	}

	/**
	 * Login is required only for paid content while the user is offline.
	 */
	final boolean isNeedLogin() {
		Log.d(TAG_MGIA, "isNeedLogin()  isThisMagazineNeedPay() = " + isThisMagazineNeedPay());
		Log.d(TAG_MGIA, "isNeedLogin()  AccountManager.isOnline(MagazineInfoActivity.this) = "
				+ AccountManager.isOnline(MagazineGridInfoActivity.this));
		if (isThisMagazineNeedPay() && !AccountManager.isOnline(this)) {
			return true;
		} else {
			return false;
		}
	}

	private void launchToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, AccountManagementActivity.class);
		startActivity(intent);
	}

	/**
	 * A successful login rebuilds the views; the data reload comes from loadMagInfo on the next
	 * resume.
	 */
	@Override
	public void onAccountLoginSuccees(UserInfo userInfo) {
		getIntent().getExtras();
		initUI();
	}

	@Override
	public void onTokenLoginSuccess(UserInfo userInfo) {
		Bundle bundle = getIntent().getExtras();
		initUI();
		Log.d("Mag info bundle data = " + bundle);
	}

	/**
	 * Every error code except 6 sends the user to account management.
	 */
	@Override
	public void onAccountLoginFail(int errCode, Object tag) {
		if (errCode != 6) {
			launchToLogin();
		}
	}

	@Override
	public void onTokenLoginFail(int errCode, Object tag) {
		if (errCode != 6) {
			launchToLogin();
		}
	}

	/**
	 * When opened from a notification, MainActivity is started before this screen closes.
	 */
	@Override
	public void onBackPressed() {
		if (flag == 1) {
			startActivity(new Intent(this, MainActivity.class));
		}
		super.onBackPressed();
	}

	/**
	 * 处理订阅/退订结果
	 */
	final void handleSubscribleResult(int status) {
		// Codes come from SubscribeTask's mapping: 100 and -101 for unsubscribing, 200 and 201 for
		// order type 1; any other value shows the exit failure text. Success also reloads without
		// the clear flag.
		String messageText;
		switch (status) {
		case -101:
			messageText = getResources().getString(2131296564);
			break;
		case 100:
			messageText = getResources().getString(R.string.exit_success);
			// 重新加载刊物信息
			loadMagInfo(false);
			break;
		case 200:
			messageText = getResources().getString(2131296550);
			break;
		case 201:
			messageText = getResources().getString(2131296551);
			break;
		default:
			messageText = getResources().getString(R.string.exit_fail);
		}
		ToastUtil.ToastLong(getBaseContext(), messageText);
	}

	private boolean isLogined(){
		return AccountManager.isOnline(MagazineGridInfoActivity.this);
	}
	private void goLoginView() {
		startActivity(new Intent(this,
				AccountManagementActivity.class));
	}

    /**
     * Sends the clicked server button's href, with the phone number added, and reads the response
     * code from the XML reply; a missing button, empty href, null stream or any exception yields
     * -1.
     */
    static class SubscribeTask extends AsyncTask<String, Void, Integer> {
        /**
         * Held strongly, so the activity stays reachable until the task finishes; onPostExecute
         * checks isFinishing before touching it.
         */
        final MagazineGridInfoActivity activity;
        private XmlItem mItem = null;
        // 0: normal order, 1: self view
        private int orderType = 0;

        public SubscribeTask(MagazineGridInfoActivity activity, 
                XmlItem item,
                int type) {
            this.activity = activity;
            mItem = item;
            orderType = type;
        }

        @Override
        protected void onPreExecute() {
            // Order type 1 shows the self-view waiting text; every other type shows the default
            // waiting text.
            if (activity.mProgressDialog != null) {
                if (orderType == 1) {
                    activity.mProgressDialog.setMessage(activity.getResources().getString(
                            R.string.self_view_waiting));
                } else {
                    activity.mProgressDialog.setMessage(activity.getResources().getString(
                            2131296359));
                }

                activity.mProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            if (activity.m_clickXmlBtn == null) {
                return -1;
            }

            NetConnection netConnection = new NetConnection(activity);
            InputStream inputStream = null;
            int result = -1;
            String url = activity.m_clickXmlBtn.getHref();
            if (TextUtils.isEmpty(url)) {
                return result;
            }

            // add phone number.
            url = Utils.addPhoneNumber(activity, url);

            // The stream is passed through Common.printInputStream before parsing; a null stream
            // after that returns -1 without parsing.
            try {
                inputStream = netConnection.requestGetInputStream(url);
                inputStream = Common.printInputStream(inputStream);
                IXmlParser parser = new ResponseTypeXmlParser();
                if (inputStream == null) {
                    return result;
                } else {
                    XmlResponse response = (XmlResponse) parser
                            .parse(inputStream);
                    result = response.getResponse_code();
                }
            } catch (ConnectionException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("----------------subscribe response code = " + result);
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (activity.isFinishing()) {
                Log.w(getClass().getName() + " is finishing.");
                return;
            }

            if (activity.mProgressDialog != null
                    && activity.mProgressDialog.isShowing()) {
                activity.mProgressDialog.dismiss();
            }

            // Response code 0 becomes 100 for order type 0 or 200 for type 1, anything else -101
            // or 201; other order types pass the raw code through.
            if (orderType == 0) {
                if (result == 0) {
                    result = 100;
                } else {
                    result = -101;
                }
            } else if (orderType == 1) {
                if (result == 0) {
                    result = 200;
                } else {
                    result = 201;
                }
            }

            activity.handleSubscribleResult(result);
        }
    }
}
