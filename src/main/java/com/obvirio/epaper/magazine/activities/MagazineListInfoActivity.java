/*
 * Shows one magazine's detail page (title, cover, update frequency, price and a paged list of
 * issues) and lets the user subscribe, renew, unsubscribe, download an issue or read it online.
 * onResume calls loadMagInfo, which starts a LoadMagInfoTask; that task passes the URL and a cache
 * file name to CacheXmlAsynTask, and the parsed XmlPage comes back through handleResult, which
 * sends content-list cache names to renderContentList and every other page to renderView.
 * renderView fills shared fields (magInfoItem, mapFeeClass, mMagazinePrice, cuttentPayXmlClass,
 * m_clistTotalNum) that the click listeners, the dialogs built in onCreateDialog and the download
 * helpers read later, so those actions rely on a page having been rendered first. Downloads go
 * through buildDownloadTaskList into mDownloadService, and payment calls go through PayUpdater,
 * whose Handler messages end in handleSubscribleResult.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.Data;
import com.obvirio.epaper.magazine.InitAppParams;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.MagazineListAdapter;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.CacheXmlAsynTask;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
import com.obvirio.epaper.magazine.core.OnItemChildClickListener;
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
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.net.PayUpdater;
import com.obvirio.epaper.magazine.service.DownloadTaskQueue;
import com.obvirio.epaper.magazine.service.IBinderService;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.AccountManager.OnUserLoginLisenter;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Executor;

/**
 * Acts as its own scroll listener (paging), async result handler (rendering), list child click
 * listener (download and online read) and login listener (re-running initUI after a login).
 */
public class MagazineListInfoActivity extends AbstractMagazineActivity
		implements
			OnScrollListener,
			IAsyncTaskHandler,
			OnItemChildClickListener, OnUserLoginLisenter {
	private static final String TAG_SUB = "sub";
	private static final String TAG_MLIA = "mlia";
	private static final String TAG_UNSUB = "unsub";
	/**
	 * File-name prefixes for cached pages; handleResult checks for CACHE_NAME_CONTENT_LIST inside
	 * the returned cache name to choose between renderContentList and renderView, so the two
	 * prefixes must stay distinct.
	 */
	public static final String CACHE_NAME_MAG_INFO = "mag_info_";
	public static final String CACHE_NAME_CONTENT_LIST = "mag_content_list_";
	private TextView headText;
	private ImageView imgIcon;
	private TextView magUpdateTime;
	private TextView magPrice;
	private TextView magIntro;
	/**
	 * Fee classes from the page's XmlOrder, keyed by String.valueOf(fee type); renderContentList
	 * looks up the same key that it parses out of the cache file name, so both sides must format
	 * the fee type the same way.
	 */
	private Map mapFeeClass;
	private ListView mListView;
	private MagazineListAdapter magContentListAdapter;

	MagPrefs prefs;
	private LocalFileManager mLocalFileManager;
	private SimpleDateFormat sdf;
	private NetConnection conn;
	/**
	 * Page size sent as pageSize, and also the divisor that loadMore uses to turn the adapter's
	 * item count into the next page index.
	 */
	private final int MAGINFO_LIST_NUM_MAX = 30;
	ProgressDialog mProgressDialog;
	Timer timer;
	MagazineShelfManager mMagazineShelfManager;

	/**
	 * Base price of the last fee class parsed by renderView; it stays 0 until a page with an
	 * XmlOrder arrives, so isNeedLogin returns false before then.
	 */
	private float mMagazinePrice = 0;
	private String  mMagazinePriceTypeShow = "";
	/**
	 * Magazine passed in through the Intent, or one built from the "url" extra; loadMagInfo
	 * finishes the activity when this is null.
	 */
	Magazine item = null;
	int queryCount = 0;
	private boolean selfCall = true;
	protected DisplayImageOptions mOptions;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Issue kept for the subscription-note dialog, whose positive button downloads it.
	 */
	Magazine mPendingDownloadMag;
	XmlButton m_clickXmlBtn = null;	

	/**
	 * Footer view whose visibility also marks a paging request in progress: isInLoadMore reads it,
	 * loadMore shows it and handleResult hides it again.
	 */
	private TextView m_tvLoadMore = null;


	/**
	 * Total issue count from the XmlCList; loadMore requests another page only while this is
	 * larger than the adapter's count.
	 */
	private int  m_clistTotalNum = 0;
	private BtnOnClickLinstener m_privilegeListener = null;

	/**
	 * Click handler for the cover image, attached by renderView for an XmlButton of type 1002; it
	 * holds that button so the click can record it in m_clickXmlBtn.
	 */
	class BtnOnClickLinstener implements View.OnClickListener {
		XmlButton xmlBtn = null;
		BtnOnClickLinstener(XmlButton btn) {
			super();
			xmlBtn = btn;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
					
				case R.id.img_book_icon:{
					// Without a UID nothing else is checked; with one, the clicked button is
					// recorded before the network check, so it is kept even when the click ends in
					// a network dialog.
					if(prefs.getUID() == null){
						ToastUtil.ToastShort(MagazineListInfoActivity.this, "无效的UserID");
						
					}else{
						m_clickXmlBtn = xmlBtn;
						if(!Utils.checkNetwork()) {
							
							// With no network, the dialog shown depends on whether a user id is
							// already stored; both dialogs retry by broadcasting
							// Data.ACTION_QUERY_UID.
							if(Utils.existUserId(MagazineListInfoActivity.this)){
								showDialog(DIALOG_NETWORK_INVALID_AND_UID_NULL);
							}else{
								showDialog(DIALOG_NETWORK_GET_UID_FAIL);
							}
							
						  
						} else {

							if(item == null){
								return;
							}

							// The continue-subscribe dialog reads magInfoItem and mMagazinePrice,
							// which renderView fills from the page.
							showDialog(DIALOG_CONTINUE_SUBSCRIBE);

						}
					}
					
				}
				
				break;
				
			}

		}

	}
	
	
	
	
	/**
	 * Static, so it holds the activity only through its field, not as an implicit outer reference.
	 * Each run ends by starting a CacheXmlAsynTask, whose result reaches the activity's
	 * handleResult.
	 */
	static class LoadMagInfoTask extends AsyncTask<String, Void, XmlPage>
	{
	  String cacheFileName;
	  String url;
	  final MagazineListInfoActivity activity;

	  /**
	   * The progress dialog is skipped during a load-more request, so paging does not cover the
	   * list with a modal spinner.
	   */
	  public LoadMagInfoTask(MagazineListInfoActivity activity, Context context, boolean showProgress)
	  {
	    this.activity = activity;
	    if ((showProgress) && (!activity.isInLoadMore()) && (activity.mProgressDialog != null))
	    {
	      activity.mProgressDialog.setMessage(activity.getResources().getString(R.string.loading_waiting));
	      activity.mProgressDialog.show();
	    }
	  }

	  /**
	   * params[0] is the page URL and params[1] the cache file name; both are stored for
	   * onPostExecute. page stays null on every path, so this method returns null.
	   */
	  protected XmlPage doInBackground(String... params)
	  {
	    this.url = params[0];
	    this.cacheFileName = params[1];
	    XmlPage page = null;
	    if (TextUtils.isEmpty(this.cacheFileName))
	    {
	      Log.w("Unexpected cacheName is empty.");
	    }
	    else
	    {
	      // the cached page is not read here; the refresh in onPostExecute loads it
	      String cachePath = this.activity.getCacheDir().getAbsolutePath() + File.separator + this.cacheFileName;
	    }
	    return page;
	  }

	  /**
	   * Because doInBackground returns null, the render-and-dismiss branch is not reached from
	   * this class's own result; the progress dialog is dismissed in handleResult once the
	   * CacheXmlAsynTask result arrives.
	   */
	  protected void onPostExecute(XmlPage page)
	  {
	    // A finishing activity gets no further request, so the cache task is started only while
	    // the activity is alive.
	    if (this.activity.isFinishing())
	    {
	      Log.w(getClass().getName() + " is finishing.");
	      return;
	    }
	    if (page != null)
	    {
	      this.activity.renderView(page);
	      if ((this.activity.mProgressDialog != null) && (this.activity.mProgressDialog.isShowing()))
	        this.activity.mProgressDialog.dismiss();
	    }
	    Log.d("---------refresh = " + this.cacheFileName);
	    // The activity is passed as both context and handler; the final flag and the URL go to the
	    // cache task, which reports its AsyncTaskResult, carrying cacheFileName, back to
	    // handleResult.
	    CacheXmlAsynTask cacheXmlAsynTask = new CacheXmlAsynTask(this.activity, this.activity, this.cacheFileName, true);
	    // From Honeycomb on, AsyncTask.execute runs tasks one after another, so the thread pool
	    // executor lets several content-list loads run at the same time; older versions use plain
	    // execute.
	    if (Utils.isHoneycombOrHigher())
	    {
	      Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
	      String[] params = new String[1];
	      params[0] = this.url;
	      cacheXmlAsynTask.executeOnExecutor(executor, params);
	      return;
	    }
	    cacheXmlAsynTask.execute(new String[] { this.url });
	  }
	}

	/**
	 * SUBSCRIBE_TYPE_UNORDERED is compared with XmlItem.getSubcribed() in the continue-subscribe
	 * dialog to choose a new subscription over a renewal.
	 */
	private final int SUBSCRIBE_TYPE_ORDERED = 0;
	private final int SUBSCRIBE_TYPE_UNORDERED = 1;
	private final int SUBSCRIBE_TYPE_CONTINUE_ORDER = 9;
	private int flag = 0;
	/**
	 * Ids given to showDialog and matched in onCreateDialog; each value must be unique within this
	 * activity.
	 */
	private final int DIALOG_FREE_REQUEST_OK = 1;
	private final int DIALOG_FREE_REQUEST_FAIL = 2;
	private final int DIALOG_TRAD_SUCCESS =3;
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
	 * Internal order kinds for the continue-subscribe dialog, chosen from the item's subscription
	 * state rather than taken from the dialog button.
	 */
	private final int ORDER_TYPE_UNSUBSCRIBE = 0;
	private final int ORDER_TYPE_CONTINUE_SUBSCRIBE = 1;

	/**
	 * Current subscription target shared by the dialogs; set by renderView from the page's XmlItem
	 * or built by MagGridItemOnClickListener when a list row is clicked.
	 */
	XmlItem magInfoItem;
	/**
	 * Fee class used for payment requests: the last class seen in renderView, or the clicked paid
	 * magazine's class.
	 */
	XmlClass cuttentPayXmlClass;
	AccountManager mAccountManager;
    /**
     * Opens the clicked issue in MagezineMenuActivity through onlineReadMag; the shelf query's
     * result is not used here.
     */
    private void onlineReadmagazineByPosition(int position) {

		// 获取被点击对象
		MagazineListAdapter adapter = (MagazineListAdapter) mListView
				.getAdapter();
		Magazine magazine = (Magazine) adapter.getItem(position);
		mMagazineShelfManager.queryMagazineById(magazine
				.getId());

		onlineReadMag(magazine);

	}
 /**
  * Paid magazines (mMagazinePrice > 0) need an online account; otherwise autoLogin is started and
  * the download waits for the user to act again.
  */
 final void downloadMagazineByPosition(int position) {
		if(isNeedLogin()){
			mAccountManager.autoLogin(0, true);
			return;
		}
		// 获取被点击对象
		MagazineListAdapter adapter = (MagazineListAdapter) mListView
				.getAdapter();
		Magazine magazine = (Magazine) adapter.getItem(position);
		// An issue already on the local shelf is not downloaded again; the toast shows that it
		// exists.
		Magazine query_mag = mMagazineShelfManager.queryMagazineById(magazine
				.getId());

		if (query_mag != null) {
			ToastUtil.ToastShort(this, R.string.mag_notice_download_magazine_exist);
		} else {

			Log.d(TAG_MLIA, "onItemClick() magInfoItem.getSubcribed() = "
					+ magInfoItem.getSubcribed());

			// getSubcribed() == 0 downloads at once; any other value keeps the issue in
			// mPendingDownloadMag and shows DIALOG_SUBSCRIBLE_NOTE, whose positive button
			// downloads it. magInfoItem must already be set by renderView or a row click.
			if (magInfoItem.getSubcribed() == 0) {
				downloadSubscribedMag(magazine);

			} else {
				mPendingDownloadMag = magazine;
				showDialog(DIALOG_SUBSCRIBLE_NOTE);
			}
		}

	}
	/**
	 * Builds the task list (zero or one task), reports its size to the service with code 1013, or
	 * 0 with code 1012 when empty, and then adds the list.
	 */
	final void downloadSubscribedMag(Magazine magInfo){
		
		List<DownloadTask> downloadTasks = buildDownloadTaskList(magInfo);

		if (mDownloadService != null) {
			if (downloadTasks.size() > 0) {
				mDownloadService.notifyQueryResult(downloadTasks.size(),
						false, 1013);
			} else {
				// An empty list means the issue is already stored locally or queued; failed queued
				// tasks are restarted and the toast says which case applies.
				mDownloadService.notifyQueryResult(0, false,
						1012);
				mDownloadService.reStartErrorTaskInQueue();
				if (existTaskinQueue(magInfo.getId())) {
					ToastUtil.ToastShort(this,
							R.string.mag_notice_download_magazine_exist);
				} else {
					ToastUtil.ToastShort(this,
							R.string.mag_notice_error_add_download_magazine);
				}

			}
			// Runs for an empty list too, so it adds nothing then; Utils.isManual is set in both
			// cases.
			mDownloadService.addTaskList(downloadTasks);
			Utils.isManual = true;
		} else {
				Log.w("callback object is null, can't add task list.");
			ToastUtil.ToastShort(this, R.string.mag_notice_error_add_download_magazine);
		}
		
	}

	

	

	/**
	 * False until initUI has bound the footer view.
	 */
	final boolean isInLoadMore() {
		return m_tvLoadMore == null ? false : m_tvLoadMore.isShown();
	}

 final boolean isNeedLogin() {
		return isThisMagazineNeedPay()&& !AccountManager.isOnline(this);
	}

	/**
	 * 判断当前订阅的杂志是否需要付费
	 * 
	 * @return 需要付费true,其余false
	 */
	private boolean isThisMagazineNeedPay() {
		return mMagazinePrice > 0;
	}
	/**
	 * Returns one waiting MagazineXebTask only when the local database has no row with this id and
	 * the download queue has no task with it; otherwise the list is empty. The persistence object
	 * is opened and closed inside this call.
	 */
	private List<DownloadTask> buildDownloadTaskList(Magazine magInfo) {
		List<DownloadTask> downloadTaskList = new ArrayList<DownloadTask>();

		LocalMagazinePersistence mLocalPersistence = new LocalMagazinePersistence(MagazineListInfoActivity.this);
		mLocalPersistence.open();


		Expression expression = new Expression();
		expression.eq(DatabaseHelper.MagazineTaskColumns.id.toString(),
				magInfo.getId());
		List<?> res = mLocalPersistence.query(expression);
		if (res == null || res.isEmpty()) {


			if (existTaskinQueue(magInfo.getId())) { 
				Log.w("Task id = " + magInfo.getId()
						+ " has already exist in download queue.");
			} else {

				// New tasks start with status WAITING, zero failures, zero speed, zero range and
				// price 0; the product date is the current time formatted by sdf.
				MagazineXebTask task = new MagazineXebTask();
				task.setId(magInfo.getId());
				task.setUrl(magInfo.getUrl());
				task.setStatus(ITaskStatus.STATUS_WAITING);
				task.setCreateTaskTime(System.currentTimeMillis());
				task.setFailureTimes(0);
				task.setSpeed(0);
				// The save path comes from the issue URL's file name, see
				// buildDownloadSaveFilePath.
				task.setFilePath(buildDownloadSaveFilePath(magInfo.getUrl()));
				task.setMagazineName(magInfo.getProductName());
				
				task.setProductName(magInfo.getProductName());
				task.setProductId(magInfo.getProductId());
				
				task.setProductDate(sdf.format(new Date()));
				task.setDescription("");
				task.setRange(0);
				task.setFileSize(magInfo.getFileSize());
				task.setLock(false);
				task.setPrice(0);
				task.setPt(magInfo.getPt());
				task.setPoint(magInfo.getPoint());
				
				task.setRepeat(magInfo.getRepeat());
				task.setvType(magInfo.getvType());
				task.setPubTime(magInfo.getPubTime());
				task.setClassificationId(magInfo.getClassificationId());
				task.setClassificationName(magInfo.getClassificationName());
				
				downloadTaskList.add(task);
			}
		} else {
			Log.w("Task id = " + magInfo.getId()
					+ " has already a local magazine. Don't need download again.");
		}
		mLocalPersistence.close();
		return downloadTaskList;
	}

	/**
	 * Keeps the URL text between its last '/' and last '.' and adds ".xebt" in the download
	 * folder. Example: ".../issues/may12.zip" gives "<download dir>/may12.xebt". The URL must
	 * contain a '.' after its last '/', otherwise substring throws
	 * StringIndexOutOfBoundsException.
	 */
	private String buildDownloadSaveFilePath(String url) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(mLocalFileManager.getPath("key_download"));
		sBuilder.append(File.separatorChar);
		sBuilder.append(url.substring(url.lastIndexOf('/') + 1,
				url.lastIndexOf('.')));
		sBuilder.append(".xebt");
		return sBuilder.toString();
	}


	/**
	 * Linear scan of the service's queue by id equality; returns false when the service or the
	 * queue is null, so callers treat "unknown" as "not queued".
	 */
	private boolean existTaskinQueue(String trackID) {
		if (mDownloadService == null) {
			Log.w("Unexpected IFeedback object null.");
			return false;
		}
		DownloadTaskQueue queue = mDownloadService.getDownloadQueue();
		if (queue != null) {
			Iterator<DownloadTask> it = queue.iterator();
			while (it.hasNext()) {
				DownloadTask tmpTask = it.next();
				if (tmpTask.getId().equals(trackID)) {
					return true;
				}
			}
		} else {
			Log.w("Unexpected download queue null.");
		}

		return false;
	}

	/**
	 * Broadcasts the download-start action to whatever receiver listens for it; no extras are
	 * sent.
	 */
	final void sendQueryDownloadCmd() {
		Intent intent = new Intent();
		intent.setAction("com.obvirio.epaper.magazine.action.download.start");

		sendBroadcast(intent);
	}


	/**
	 * loadCache only controls whether LoadMagInfoTask shows the progress dialog; onResume passes
	 * true, handleSubscribleResult false.
	 */
	@SuppressLint("NewApi")
	final void loadMagInfo(Boolean loadCache) {
    	
    	if(item == null){
    		Log.w("The magazine info params exception.");
    		finish();
    		return;
    	}
    	
    	// Without a UID the header is left as it is and no request is made.
    	if(TextUtils.isEmpty(prefs.getUID())){
    		return;
    	}
    	headText.setText(item.getProductName());
    	magIntro.setText(item.getDescription());
    	
    	// Builds the base URL with cs and, when online, mbe, then adds the first page: page 0
    	// becomes pageNum=1.
    	String buildHttpParams = buildMagInfoUrl(item);
    	String getPageInfoUrl = getPageInfoUrl(buildHttpParams, 0);
    	
    	Log.d(TAG_MLIA, "mag info url = "+ getPageInfoUrl);    	
    	LoadMagInfoTask loadMagInfoTask = new LoadMagInfoTask(this, this,loadCache);
    	// Cache name "mag_info_<id>.xml"; loadMore reuses the same name, so paged results also go
    	// to renderView.
    	String saveXmlName = CACHE_NAME_MAG_INFO + item.getId()+".xml";
    	if(Utils.isHoneycombOrHigher()){
    		loadMagInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {getPageInfoUrl,saveXmlName});
    	}else{
    		loadMagInfoTask.execute(new String[] {getPageInfoUrl,saveXmlName});
    	}
    	
	}
	 private String buildMagInfoUrl(Magazine aItem){
		 String magInfoUrl = "";
	    	if (aItem == null) {
			return magInfoUrl;
		}
		   StringBuilder sb = new StringBuilder();
		   sb.append(aItem.getUrl());
		    int indexOflast = sb.indexOf("?");
			if (indexOflast == -1) {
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
			magInfoUrl = sb.toString();

			return magInfoUrl;
		}

	/**
	 * Opens the matching reader with the magazine id under "key_read_mag_ID", for a result under
	 * request code 99.
	 */
	private void readerMagById(Magazine magazine) {
		Intent intent = new Intent();
		intent.setClass(this, XebMagazineReaderActivity.class);
		// vType "1" opens the magazine reader, anything else the paper reader
		if ("1".equals(magazine.getvType())) {
			intent.setClass(this, XebMagazineReaderActivity.class);
		} else {
			intent.setClass(this, XebPaperReaderActivity.class);
		}
		Bundle bundle = new Bundle();
		bundle.putString("key_read_mag_ID", magazine.getId());
		intent.putExtras(bundle);
		startActivityForResult(intent, 99);
	}

	 /**
	  * Row click handler. A free row (no fee class or base price <= 0) needs a UID and network, a
	  * paid row needs login; both build a fresh magInfoItem from the row and show the
	  * continue-subscribe dialog.
	  */
	 class MagGridItemOnClickListener implements OnItemClickListener {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Magazine magazine = (Magazine)parent.getAdapter().getItem(position);
				
					XmlClass magazineClass = magazine.getXmlClass();
					// Free means no XmlClass or a base price of 0 or less; any positive base price
					// takes the paid branch.
					if (magazineClass == null || magazineClass.getBase_price() <= 0) { // 免费杂志
					if(prefs.getUID() == null){
						ToastUtil.ToastLong(MagazineListInfoActivity.this,
								"无效的UID");
						
					}else{
						if(!Utils.checkNetwork()) {
							
							if(Utils.existUserId(MagazineListInfoActivity.this)){
								showDialog(DIALOG_NETWORK_INVALID_AND_UID_NULL);
							}else{
								showDialog(DIALOG_NETWORK_GET_UID_FAIL);
							}
							
						  
						} else {
							 // magInfoItem is replaced with the clicked row, so later dialogs act
							 // on this issue and not on the page's own item.
							 magInfoItem = new XmlItem();
							magInfoItem.setPid(magazine.getId());
							magInfoItem.setTitle(magazine.getProductName());
							magInfoItem.setId(magazine.getId());
							magInfoItem.setDl(magazine.getUrl());
							magInfoItem.setvType(magazine.getvType());
							
							
							
							if(magazineClass!= null){
								magInfoItem.setPrice(String.valueOf(magazineClass.getBase_price()));
								
							}else{
								magInfoItem.setPrice("0");
								
							}
							
							// Subscribed is set to 0, so the dialog's paid path treats this row as
							// a renewal rather than a new subscription.
							magInfoItem.setSubscribed(0);
							magInfoItem.setClassificationId(magazine.getClassificationId());
							magInfoItem.setClassificationName(magazine.getClassificationName());
								showDialog(DIALOG_CONTINUE_SUBSCRIBE);
						}
					
					}
					
					
				} else {
					// A paid row with no online account starts autoLogin and leaves magInfoItem
					// and cuttentPayXmlClass unchanged.
					if(isNeedLogin()){
						mAccountManager.autoLogin(0, true);
						return;
					}
					// The row's fee class becomes the one used for the payment request.
					cuttentPayXmlClass = magazineClass;
					 magInfoItem = new XmlItem();
					magInfoItem.setPrice(String.valueOf(magazineClass.getBase_price()));
					magInfoItem.setPid(magazine.getId());
					magInfoItem.setTitle(magazine.getProductName());
					magInfoItem.setId(magazine.getId());
					magInfoItem.setDl(magazine.getUrl());
					magInfoItem.setvType(magazine.getvType());
					magInfoItem.setSubscribed(0);
					
					magInfoItem.setClassificationId(magazine.getClassificationId());
					magInfoItem.setClassificationName(magazine.getClassificationName());
					
					
					
					
					// The dialog's text shows mMagazinePrice from the page, while the request uses
					// the row's base price stored in magInfoItem.
					showDialog(DIALOG_CONTINUE_SUBSCRIBE);
				}
			}
		}
	 
	/**
	 * Renders one content list loaded for one fee class. The fee type is parsed out of the cache
	 * file name, its XmlClass gives the price for every row, and each block of type 23 replaces
	 * the adapter's list.
	 */
	private void renderContentList(XmlPage page, String cacheFileName){
		if(page == null){
			Log.w("Unexpected XmlPage is null.");
			return;
		}
		String type = "-1";
		if(!TextUtils.isEmpty(cacheFileName)){
			// Takes the text between the first '=' and the first '.'. Example:
			// "mag_content_list_fee_type=2.xml" gives "2", the key that renderView used in
			// mapFeeClass.
			type = cacheFileName.substring(cacheFileName.indexOf("=")+1, cacheFileName.indexOf("."));
			Log.d("------type = "+type);
			Log.d("cls = "+mapFeeClass.get(type));
		}
		
		
		List<XmlObject> list = page.getElements();
		
		for(int i=0;i<list.size();i++){
			Log.d("content list list = "+list.get(i));
			XmlBlock block = (XmlBlock) list.get(i);
			// Blocks of any other type are logged and skipped.
			if(block.getBlockType() != 23){
				Log.w("The block type is not expected in paper info xml");
			}else{
					List<XmlObject> magContentList = block.getElements();
					if(magContentList == null)
						continue;
					List<Magazine> magList = new ArrayList<Magazine>();
					XmlClass cls = (XmlClass) mapFeeClass.get(type);
					//如果计费方式为免费(cls为null)，则杂志价格为0，否则将价格设置为计费方式(cls)的第一个价格
					float cost = 0;
					// Price = fee_factor * fee_price of the class's first element when that
					// element is an XmlCanal. Example: factor 0.8 and price 10 give 8.0; no class
					// or a non-XmlCanal first element leaves 0.
					if(cls != null && cls.getElements() != null && cls.getElements().size()>0){
						XmlObject xmlObject = cls.getElements().get(0);
						if(xmlObject instanceof XmlCanal){
							XmlCanal ct = (XmlCanal) xmlObject;
							cost = ct.getFee_factor()*ct.getFee_price();
						}
					}
					
					for(int j=0;j<magContentList.size();j++){
						XmlObject xmlObject = magContentList.get(j);
						Log.d("content list block item = "+xmlObject);
						
						XmlItem xmlItem = (XmlItem) xmlObject;
						// Cover URLs pass through NetConnection.buildHttpParams before the image
						// loader uses them.
						String imageUrl = conn.buildHttpParams(xmlItem.getImg());
						Magazine mag = new Magazine();
						Log.d("Prodcut Name = "+xmlItem.getName());
						mag.setvType(xmlItem.getvType());
						mag.setProductName(xmlItem.getName());
						mag.setCoverPath(imageUrl);
						mag.setId(xmlItem.getId());
						mag.setUrl(xmlItem.getDl());
						mag.setXmlClass(cls);
						
						if(cls == null)
							mag.setPrice(0);
						else
							
							mag.setPrice(cost);
						
						mag.setClassificationId(xmlItem.getClassificationId());
						mag.setClassificationName(xmlItem.getClassificationName());
						
						mag.setOnlineurl(xmlItem.getOnline());
						
						List<XmlObject> wordList = xmlItem.getElements();
						if(wordList != null && wordList.size() >0 ){
							XmlObject wordObject = wordList.get(0);
							String popularize_words = wordObject.getElementText();
							// Strips a CDATA wrapper: "![CDATA[" is 8 characters and the closing
							// "]]" is 2. Example: "![CDATA[New issue]]" becomes "New issue".
							if(popularize_words != null && popularize_words.startsWith("![CDATA[")){
								popularize_words = popularize_words.substring(8,popularize_words.length()-2);
								
							}
							mag.setPopularize_word(popularize_words);
						}
						
						magList.add(mag);
					
					}

					// The adapter is created once and reused; init replaces its contents, so with
					// several matching blocks the last one is what the list shows.
					if(magContentListAdapter == null){
						magContentListAdapter = new MagazineListAdapter(this,mDownloadService);
					}
					magContentListAdapter.init(magList, mImageLoader, mOptions);
					magContentListAdapter.updateTaskList(mDownloadService.getDownloadQueue());
					mListView.setAdapter(magContentListAdapter);
					mListView.setOnItemClickListener(new MagGridItemOnClickListener());
				}
		}			
		
	}
 /**
  * Renders the detail page: a type 1002 button wires the cover click, and a block of type 6
  * supplies the item details, fee classes (which start the content-list loads), recommendations, a
  * paged content list and product ids. Other element types are logged and skipped.
  */
 final void renderView(XmlPage page) {
		if(page == null){
			Log.w("Unexpected XmlPage is null.");
			return;
		}
		List<XmlObject> list = page.getElements();
		
		Log.e("list = "+list);
		if(list == null){
			Log.w("The page list null");
			return;
		}
		for(int i=0;i<list.size();i++){
			Log.d("list = "+list.get(i));
			XmlObject xmlObject = list.get(i);
			if(xmlObject instanceof XmlButton){
				XmlButton xmlButton = (XmlButton)xmlObject;
				Log.d("XmlButton = "+xmlButton.getButtonType()+", href = "+ xmlButton.getHref()+", name="+xmlButton.getName());
				if(1002 == xmlButton.getButtonType()){//订阅
					
					imgIcon.setOnClickListener(new BtnOnClickLinstener(xmlButton));
					
				}
			
			}else if (xmlObject instanceof XmlBlock) {
				XmlBlock xmlBlock = (XmlBlock) xmlObject;
				// Only block type 6 is read; its children are handled by their runtime class.
				if (xmlBlock.getBlockType() != 6) {
					Log.w(TAG_MLIA, "XmlBlock is not XmlBlock.BLOCK_TYPE_BOOK_DETAI");
				}else{
					List<XmlObject> magInfoList = xmlBlock.getElements();
					List<Magazine> listRecomendMags = new ArrayList<Magazine>();
					for (int j = 0; j < magInfoList.size(); j++) {
						XmlObject xmlObj = magInfoList.get(j);
						Log.d(TAG_MLIA, "XmlBlock Position = " + j + " xmlObj = "+ xmlObj);
						if (xmlObj instanceof XmlItem) {
							Log.d(TAG_MLIA, "XmlBlock PxmlObj instanceof XmlItem");
							
							// The page's item becomes magInfoItem, so subscription dialogs opened
							// after this act on it.
							magInfoItem = (XmlItem) xmlObj;
							List<XmlObject> magInfolist = magInfoItem.getElements();
							this.item.setProductName(magInfoItem.getTitle());
							for (int x = 0; x < magInfolist.size(); x++) {
								XmlObject xmlMagInfoObj = magInfolist.get(x);	
								if(xmlMagInfoObj instanceof XmlImage){
									XmlImage xmlImage = (XmlImage)xmlMagInfoObj;
									String imageUrl =  conn.buildHttpParams(xmlImage.getSrc());
									mImageLoader.displayImage(imageUrl, imgIcon, mOptions);
								}else if(xmlMagInfoObj instanceof XmlText){
									
									XmlText xmlText = (XmlText) xmlMagInfoObj;
									String name =xmlText.getName();
									
									Log.d("name = "+xmlText.getName()+", value = "+xmlText.getText());
									// Text fields are matched by comparing their name with
									// resource strings: one fills the description and one the
									// frequency; other names are ignored.
									if( name.equals(getResources().getString(R.string.mag_info_vector_name))){
										this.item.setDescription(xmlText.getText());	
									}else if(name.equals(getResources().getString(R.string.mag_info_front_name))){
										this.item.setFrequency(xmlText.getText());
									}
								}
								
								
								// Refreshes the header on every child element, so the last pass
								// shows all text gathered so far.
								headText.setText(this.item.getProductName());
								magUpdateTime.setText(getResources().getString(R.string.mag_info_update_name)+ this.item.getFrequency());
								magIntro.setText(this.item.getDescription());
							}

						} else if (xmlObj instanceof XmlOrder) {
							Log.d(TAG_MLIA, "XmlBlock PxmlObj instanceof XmlOrder");
							// b 分类名称，价格，按钮
							XmlOrder xmlOrderItem = (XmlOrder) xmlObj;
							// Each fee class is stored by fee type and, when it has a content list
							// URL, starts its own load under
							// "mag_content_list_fee_type=<type>.xml". Example: classes of type 1
							// and 2 give two loads and leave price, type label and
							// cuttentPayXmlClass from class 2.
							List<XmlObject> xmlOrderList = xmlOrderItem.getElements();
							if(xmlOrderItem != null && xmlOrderList != null){
								for(int k=0;k<xmlOrderList.size();k++){
									XmlClass xmlClass = (XmlClass)xmlOrderList.get(k);
									mapFeeClass.put(String.valueOf(xmlClass.getFee_type()), xmlClass);
									cuttentPayXmlClass = xmlClass;
									String contentListUrl = xmlClass.getContent_list_url();
									Log.e("content list url = "+contentListUrl);
									if(!TextUtils.isEmpty(contentListUrl)){
										String pageInfoUrl = getPageInfoUrl(contentListUrl, 0);
								    	
								    	LoadMagInfoTask loadContentDataTask = new LoadMagInfoTask(this, this,true);
								    	String saveXmlName = CACHE_NAME_CONTENT_LIST + "fee_type="+xmlClass.getFee_type()+".xml";
								    	if(Utils.isHoneycombOrHigher()){
								    		loadContentDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {pageInfoUrl,saveXmlName});
								    	}else{
								    		loadContentDataTask.execute(new String[] {pageInfoUrl,saveXmlName});
								    	}
									}
									
									
									
									mMagazinePrice = xmlClass.getBase_price();
									mMagazinePriceTypeShow = xmlClass.getTypeShow();
								}
							}	
							// The price label is set once after all classes, so it shows the last
							// class's values.
							magPrice.setText(createDisplayPriceInfo());

						} else if (xmlObj instanceof XmlRecommend) {
							Log.d(TAG_MLIA, "XmlBlock PxmlObj instanceof XmlRecommend");
							// c 推荐列表

							XmlRecommend xmlReomend = (XmlRecommend) xmlObj;
							// Recommended items go into the same list as the content items below;
							// that list reaches the adapter only in the XmlCList branch.
							List<XmlObject> listRecomendItems = xmlReomend.getElements();
							if(listRecomendItems != null){
								for (int k = 0; k < listRecomendItems.size(); k++) {
									XmlItem recItem = (XmlItem) listRecomendItems.get(k);
									String cover = conn.buildHttpParams(recItem.getImg());
									Magazine magazine = new Magazine();
									magazine.setId(recItem.getId());
									magazine.setProductName(recItem.getTitle());
									magazine.setUrl(recItem.getHref());
									magazine.setCoverPath(cover);
									magazine.setClassificationId(recItem.getClassificationId());
									magazine.setClassificationName(recItem.getClassificationName());
									listRecomendMags.add(magazine);
								
								}
								
							}
						} else if (xmlObj instanceof XmlCList) {
							Log.d(TAG_MLIA, "XmlBlock PxmlObj instanceof XmlCList");
							XmlCList xmlContentList = (XmlCList) xmlObj;
							// The total count saved here limits how far loadMore pages.
							m_clistTotalNum = xmlContentList.getTotalNum();
							List<XmlObject> listContentItems = xmlContentList.getElements();
							
							if(listContentItems != null){
								for (int k = 0; k < listContentItems.size(); k++) {
									XmlItem contentItem = (XmlItem) listContentItems.get(k);
									String imageUrl = conn.buildHttpParams(contentItem.getImg());
									Magazine mag = new Magazine();
									Log.d("Prodcut Name = "+contentItem.getName());
									String name = contentItem.getName();
									// A name shorter than three characters is split at 0 and stays
									// whole. Rejoining the two parts yields the same text.
									String nStr = name.substring(0, Math.max(0, name.length()-3));
									String endlStr = name.substring(Math.max(0, name.length()-3));
									String reNameStr = nStr+endlStr;
									Log.d("reName = "+reNameStr);
									mag.setProductName(reNameStr);
									mag.setCoverPath(imageUrl);
									mag.setId(contentItem.getId());
									
									mag.setProductId(contentItem.getPid());
									mag.setUrl(contentItem.getDl());
									mag.setvType(contentItem.getvType());
									mag.setClassificationId(contentItem.getClassificationId());
									mag.setClassificationName(contentItem.getClassificationName());
									
									mag.setOnlineurl(contentItem.getOnline());
									
									List<XmlObject> wordList = contentItem.getElements();
									if(wordList != null && wordList.size() >0 ){
										XmlObject wordObject = wordList.get(0);
										String popularize_words = wordObject.getElementText();
										if(popularize_words != null && popularize_words.startsWith("![CDATA[")){
											popularize_words = popularize_words.substring(8,popularize_words.length()-2);
											
										}
										mag.setPopularize_word(popularize_words);
									}
									listRecomendMags.add(mag);
									Log.e("url = "+imageUrl);


									
								}
								

								// On the first page the adapter is created and wired to the child
								// click, row click and scroll listeners; later pages are appended
								// during load-more and replace the list otherwise.
								if(magContentListAdapter == null){
									magContentListAdapter = new MagazineListAdapter(this,mDownloadService);
									magContentListAdapter.init(listRecomendMags, mImageLoader, mOptions);	
									magContentListAdapter.setOnItemChildClickListener(this);
									mListView.setAdapter(magContentListAdapter);
									mListView.setOnItemClickListener(new MagGridItemOnClickListener());
									mListView.setOnScrollListener(this);
								}else{
									if(isInLoadMore()){
										magContentListAdapter.addList(listRecomendMags);
									}else{
										magContentListAdapter.setList(listRecomendMags);
										
									}
									
								}
								// Refreshes each row's download state from the queue and asks the
								// service to broadcast an update.
								magContentListAdapter.updateTaskList(mDownloadService.getDownloadQueue());
								mDownloadService.notifyDataChanged(IBinderService.MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
							}								
						
						}else if(xmlObj instanceof XmlEntity){
							// Stores the entity ids on the magazine as its product id.
							XmlEntity xmlEntity = (XmlEntity)xmlObj;
							String ids = xmlEntity.getIds();
							this.item.setProductId(ids);
							
							
						}else{
							Log.w("The mag info xml block template is not supported");
						}
						


					}



					
				}
			
			}else{
				Log.w("The mag info xml page template is not supported");
			}
			
					
				
		}
	}
	
	

	/**
	 * IAsyncTaskHandler callback for the cache tasks. It drops results for a finishing activity,
	 * dismisses the progress dialog, routes a successful page by its cache file name, passes
	 * failures to InitAppParams, and ends any load-more state.
	 */
	@Override
	public void handleResult(AsyncTaskResult result) {
		if(isFinishing())
			return;
		
		if(mProgressDialog != null &&  mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		if (result != null) {
			if (result.isSuccess()) {
				String cacheFileName = result.getCacheFileName();
				Log.d("-----------cache file name = "+cacheFileName);
				if (result.getXmlObject() != null){
					XmlPage page = (XmlPage)result.getXmlObject();
					// Pages under CACHE_NAME_CONTENT_LIST go to renderContentList; this needs a
					// non-null cache file name on every successful result.
					if(cacheFileName.contains(CACHE_NAME_CONTENT_LIST)){
						renderContentList(page,cacheFileName);
					}else{
						renderView(page);
					}
				}
			} else {
				new InitAppParams(getApplicationContext()).handleExceptionResult(result);
			}
			
			// Hiding the footer clears isInLoadMore, after success or failure, so a later scroll
			// can ask for the next page.
			if(isInLoadMore()){
				m_tvLoadMore.setVisibility(View.GONE);
			}
		}		
		
	}
	private String getPageInfoUrl(String baseUrl, int page){
    	StringBuilder sb = new StringBuilder();
    	sb.append(baseUrl);
    	if(baseUrl.indexOf("?") > 0){
    		sb.append("&");
    	}else{
    		sb.append("?");
    	}
    	sb.append("pageSize=").append(MAGINFO_LIST_NUM_MAX).append("&pageNum=")
    	.append(page+1);
    	
		return sb.toString();
    
    }
	/**
	 * Guarded by the footer's visibility, so a second scroll event does not start a second
	 * request.
	 */
	private void loadMore(){
		if(isInLoadMore())
			return;
		
		m_tvLoadMore.setVisibility(View.VISIBLE);
		String urlTmp =buildMagInfoUrl(item);
		Log.e("mag info url = "+urlTmp );
		int offset = 0;
		if(magContentListAdapter != null){
			// Integer division: 30 items give offset 1 (pageNum=2), and 45 items also give offset
			// 1.
			offset = magContentListAdapter.getCount()/MAGINFO_LIST_NUM_MAX;
		}
		// When every item is already loaded, the footer is hidden again with no request.
		if(m_clistTotalNum > magContentListAdapter.getCount()){
			String pageInfoUrl = getPageInfoUrl(urlTmp, offset);
	    	LoadMagInfoTask loadContentDataTask = new LoadMagInfoTask(this, this,true);
	    	// Uses the detail-page cache name, so the result is rendered by renderView, whose
	    	// XmlCList branch appends while the footer is visible.
	    	String saveXmlName = CACHE_NAME_MAG_INFO + item.getId()+".xml";
	    	if(Utils.isHoneycombOrHigher()){
	    		loadContentDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {pageInfoUrl,saveXmlName});
	    	}else{
	    		loadContentDataTask.execute(new String[] {pageInfoUrl,saveXmlName});
	    	}
		}else{
			m_tvLoadMore.setVisibility(View.GONE);
			
		}
		
	}

	/**
	 * Maps a server response code to a toast: 100 selects order_success and reloads the page
	 * without a spinner, 200 and 201 select the payment messages, -101 the network error, and any
	 * other code "unsubscribled".
	 */
	final void handleSubscribleResult(int code){
		Resources res = getResources();	
	   Log.d(TAG_UNSUB, "unsub handleSubscribleResult respond code  = "+code);
	   Log.d(TAG_SUB, "sub handleSubscribleResult respond code  = "+code);
		String info = "";
		switch (code) {
		case 100:
			info = res.getString(R.string.order_success);

			//重新加载数据
			loadMagInfo(false);
			break;
		case 200:
			info = res.getString(R.string.pay_balance_not_enough);
			break;
		case 201:
			info = res.getString(R.string.pay_user_not_exist);
			break;
		case -101:
			info = res.getString(R.string.network_error);
			break;
		default:
			info = res.getString(R.string.unsubscribled);
			break;
		}
		
		
		ToastUtil.ToastLong(getBaseContext(), info);
	}
	
	/**
	 * update downloading Ui.
	 */
	@Override
	public void updateUI() {
		
		// Runs when download progress changes: refreshes the adapter's task list from the service
		// queue, if an adapter is set.
		if (mListView != null) {
			MagazineListAdapter adapter = (MagazineListAdapter) ((ListView)mListView)
					.getAdapter();
			if (adapter != null)
				adapter.updateTaskList(mDownloadService.getDownloadQueue());
		}
	}
	
	/**
	 * 点击杂志内容列表item中的子按钮
	 */
	@Override
	public void onItemChildClick(View v, int position) {
		Log.d(TAG_MLIA,"onItemChildClick v = "+v);
		Log.d(TAG_MLIA,"onItemChildClick position = "+position);
		// The download button and the cover both start a download; the online-read button opens
		// the online reader.
		switch (v.getId()) {
		case R.id.btn_download:
			downloadMagazineByPosition(position);
			break;
		case R.id.btn_online_read:
			onlineReadmagazineByPosition(position);
			break;
		case R.id.mag_cover:
			downloadMagazineByPosition(position);
			break;
		default:
			break;
			

		}
		
	}
	
	
	/**
	 * Builds "<purchased>" + price + "<finish>", adding the type label when one is set. Example:
	 * price 12.0 with no label gives the two resource strings around "12.0".
	 */
	private String createDisplayPriceInfo() {
		String priceInfo = "";
		if (TextUtils.isEmpty(mMagazinePriceTypeShow)) {
			priceInfo = getResources().getString(
					R.string.mag_shelfmanager_purchased)
					+ mMagazinePrice
					+ getResources().getString(
							R.string.mag_shelfmanager_purchased_finish);//create current show price info
		} else {
			priceInfo = getResources().getString(
					R.string.mag_shelfmanager_purchased)
					+ mMagazinePrice
					+ getResources().getString(
							R.string.mag_shelfmanager_purchased_finish)+mMagazinePriceTypeShow;
		}
	
		
		return priceInfo;
	}
    
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the detail page on every resume, with the progress dialog.
		loadMagInfo(true);
	}

	@Override
	protected void onDestroy() {
		// Cleanup runs only when an adapter was created, so a page that never rendered leaves the
		// shelf manager and timer untouched.
		if (magContentListAdapter != null) {
			magContentListAdapter.recycleAll();
			mMagazineShelfManager.cleanShelf();
			timer.cancel();
		}
		super.onDestroy();
	}
	@Override
	public void finish() {
		super.finish();
	}

    
	/**
	 * Inflates the layout, wires the back button and registers this activity as the login listener
	 * before initUI reads the Intent and binds the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.magazine_list_info);	
		
		Button backButton = (Button) findViewById(R.id.btn_local_header_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mAccountManager = new AccountManager(this);
		mAccountManager.setOnUserLoginListener(this);
		initUI();
	}
	
	/**
	 * Builds helpers, reads the Intent extras and binds views. It also runs again after a login
	 * callback, which recreates these objects and replaces mapFeeClass with an empty map.
	 */
	private void initUI(){
		// Images reset the view before loading, are cached in memory and decoded as RGB_565.
		mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		this.prefs = new MagPrefs(this);
		this.mLocalFileManager = new LocalFileManager(this);
		this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		conn = new NetConnection(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			selfCall = bundle.containsKey("mode"); //Mode can be null
			Log.d("Is self call mode = "+ selfCall);				
			// A serialized Magazine under "mag" is used first; otherwise a Magazine holding only
			// the "url" extra is built, with no id or name.
			item = (Magazine) bundle.getSerializable("mag");
			if(item == null){
				String magUrl = bundle.getString("url");
				item = new Magazine();
				item.setUrl(magUrl);
				
			}
			// key_notify_enter == 1 sends a statistics request here and makes the back action open
			// MainActivity.
			flag = bundle.getInt("key_notify_enter", 0) ;
			if (flag == 1) {
				StatisticsRequest statisticsRequest = new StatisticsRequest(getApplicationContext());
				statisticsRequest.start();
				
				
			}
		}
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dia) {				
			}
		});
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(getResources().getString(R.string.loading_data));		
		// Cancelled in onDestroy only when the list adapter exists.
		timer = new Timer();
		mMagazineShelfManager = new MagazineShelfManager(this);

		headText = (TextView) findViewById(R.id.tv_maglist_title);
		imgIcon = (ImageView) findViewById(R.id.img_book_icon);
		magUpdateTime = (TextView) findViewById(R.id.tv_magupdate_desc);
		magPrice = (TextView) findViewById(R.id.tv_magprice_desc);
		magIntro = (TextView) findViewById(R.id.tv_magintro_desc);
		// Filled by renderView's XmlOrder branch and read by renderContentList.
		mapFeeClass = new HashMap();
		mListView = (ListView)findViewById(R.id.mag_content_list);	
		m_tvLoadMore = (TextView)findViewById(R.id.btn_load_more);
	}
	
	@Override
	public void onBackPressed() {
		// When opened with key_notify_enter == 1, MainActivity is started before the normal back
		// handling.
		if(flag == 1){
			startActivity(new Intent(MagazineListInfoActivity.this,
					MainActivity.class));			
		}
		super.onBackPressed();
	}

	/**
	 * Builds the dialog for each id. Android's managed dialogs call this only the first time an id
	 * is shown, so text taken from magInfoItem and mMagazinePrice keeps its values from that
	 * moment.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;		
		// text put in front of the continue-order note; stays null for dialogs without that note
		String notePrefix = null;
		// Most ids assign dialog directly; the two note ids only set notePrefix, and the block
		// after the switch builds their dialog.
		switch(dialogId){
		case DIALOG_FREE_REQUEST_OK:
			dialog = getSingleButtonDialog(R.string.request, R.string.free_onekey_request_ok, R.string.confirm);			
			break;
		case DIALOG_FREE_REQUEST_FAIL:
			dialog = getSingleButtonDialog(R.string.request, R.string.free_onekey_request_fail, R.string.confirm);
			break;
		case DIALOG_TRAD_SUCCESS:
			dialog = getSingleButtonDialog(R.string.request, R.string.free_onekey_request_ok, R.string.confirm);
			break;
		case DIALOG_TRAD_FAIL:
			dialog = getSingleButtonDialog(R.string.request, R.string.free_onekey_request_fail_net, R.string.confirm);
			break;
		// Not cancelable; the retry broadcasts a UID query and leaves the dialog to close.
		case DIALOG_NETWORK_INVALID_AND_UID_NULL:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.request)
			.setMessage(R.string.network_invalid)
			.setCancelable(false)
			.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendBroadcast(new Intent(Data.ACTION_QUERY_UID));
				}
			}).create();
			break;
		// Also shows the progress dialog while the UID query runs.
		case DIALOG_NETWORK_GET_UID_FAIL:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.request)
			.setMessage(R.string.system_connect_fail_retry)
			.setCancelable(false)
			.setPositiveButton(R.string.f_uid_dialog_regetuid_yes,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					sendBroadcast(new Intent(Data.ACTION_QUERY_UID));
					mProgressDialog.show();
				}
			}).create();
			break;
		case DIALOG_SUBSCRIBLE_FAILURE:
			dialog = getSingleButtonDialog(R.string.mag_dialog_title, R.string.mag_dialog_subscrible_fail, R.string.mag_dialog_confirm);
			break;
		case DIALOG_TRY_READ_PAPER_ING:
			dialog = getSingleButtonDialog(R.string.mag_dialog_title, R.string.mag_dialog_try_read_ing, R.string.mag_dialog_confirm);
			break;
		case DIALOG_SUBSCRIBLE_SUCCESSS:
			dialog = getSingleButtonDialog(R.string.mag_dialog_title, R.string.mag_dialog_subscrible_success, R.string.mag_dialog_confirm);
			break;
		case DIALOG_SUBSCRIBLE_EXIST:
			dialog = getSingleButtonDialog(R.string.mag_dialog_title, R.string.mag_dialog_subscrible_exist, R.string.mag_dialog_confirm);
			break;
		case DIALOG_WAITING_IN_QUEUE:
			dialog = getSingleButtonDialog(R.string.mag_dialog_title, R.string.mag_dialog_waiting_in_queue, R.string.mag_dialog_confirm);
			break;
			
			/**
			 * 点击已订阅列表中的杂志时弹出的
			 */
		case DIALOG_SUBSCRIBLE_NOTE:
			// An empty prefix still counts as non-null, so the note dialog is built with only the
			// note text.
			notePrefix = "";
			break;
			
		case DIALOG_SUBSCRIBLE_TIYAN_AGAIN:
			notePrefix = getResources().getString(R.string.subscrible_liked_note);
			break;	
			
			/**
			 * 特惠续订提示框
			 */
		case DIALOG_KAITONG_TEHUI:
			// The positive button opens NewspaperTeHuiActivity; the negative button only closes.
			dialog = new AlertDialog.Builder(this).setTitle(R.string.mag_dialog_title)
			.setMessage(R.string.tehui_order_note)
			.setNegativeButton(R.string.mag_dialog_confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).setPositiveButton(R.string.order_now, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(MagazineListInfoActivity.this ,NewspaperTeHuiActivity.class);
					startActivity(intent);
					
					
				}
			}).create();
			break;
			
			
		case DIALOG_TUIDING:
			// 退订提示框
			String buff = String.valueOf(magInfoItem.getTitle());
			// The message is built around magInfoItem's title, so magInfoItem must be set before
			// this dialog is first shown.
			String message = getResources().getString(R.string.tuiding_purchased_head)+buff+getResources().getString(R.string.tuiding_purchased_delay);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.mag_dialog_title)
			.setMessage(message)
			.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
				
			}).setPositiveButton(R.string.unsubscribe_confirm, new DialogInterface.OnClickListener() {
				
				@SuppressLint("HandlerLeak")
				Handler handler = new Handler(){
					@Override
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						handleSubscribleResult(msg.arg1);
					}
				};

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes the order for magInfoItem's pid; the response code comes back in
					// arg1.
					PayUpdater updater = new PayUpdater(MagazineListInfoActivity.this);
					updater.updateDeleteOrderInfoAsync(magInfoItem.getPid(), handler);					
				}
			}).create();
			break;
		case DIALOG_CONTINUE_SUBSCRIBE:
			// The format string takes member level, title, member level again, price and type
			// label, in that order.
			String continueInfo = String.format(getResources().getString(R.string.continu_order_note), magInfoItem.getMemLevel(), magInfoItem.getTitle(),magInfoItem.getMemLevel(),mMagazinePrice,mMagazinePriceTypeShow);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.request)
			.setMessage(continueInfo)
			.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.setPositiveButton(R.string.continue_subscribe, new DialogInterface.OnClickListener() {

				@SuppressLint("HandlerLeak")
				Handler handler= new Handler(){
					@Override
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						
						
						// Both pay message types pass arg1 to handleSubscribleResult; any other
						// message type is ignored.
						switch (msg.what) {
						case PayUpdater.MSG_TYPE_RANGE_PAY:
						   handleSubscribleResult(msg.arg1);
							
							break;
						case PayUpdater.MSG_TYPE_CONTINUE_RENEW_PAY:
						   handleSubscribleResult(msg.arg1);
							
							break;
						}
					}
				};

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Reads magInfoItem at click time, so it uses whatever item was set most
					// recently.
					XmlItem xmlItem = magInfoItem;

					if (xmlItem != null) {
						// No price or a price of 0 or less is treated as a successful free order
						// without a network call. Price text must parse as a float, otherwise
						// parseFloat throws NumberFormatException.
						if(xmlItem.getPrice() == null || Float.parseFloat(xmlItem.getPrice()) <= 0.0f){
							handleSubscribleResult(100);
							loadMagInfo(false);
						}else{
							PayUpdater updater = new PayUpdater(MagazineListInfoActivity.this);
						    Resources res = getResources();	
							Calendar c = Calendar.getInstance();
							String  id = String.valueOf(xmlItem.getId());
							String imkey = prefs.getToken();
							// The button passes BUTTON_POSITIVE, not an order type: an unsubscribed
							// magazine is subscribed, any other one renewed.
							int orderKind = xmlItem.getSubcribed() == SUBSCRIBE_TYPE_UNORDERED ? ORDER_TYPE_UNSUBSCRIBE : ORDER_TYPE_CONTINUE_SUBSCRIBE;
							// Renewal runs from now to one year later and needs cuttentPayXmlClass
							// for fee type and base price; without it a toast is shown and nothing
							// is sent.
							if (ORDER_TYPE_CONTINUE_SUBSCRIBE == orderKind) {
								String  classType = "";
								String price = "";
								if(cuttentPayXmlClass != null){
									classType = String.valueOf(cuttentPayXmlClass.getFee_type());
									price = String.valueOf(cuttentPayXmlClass.getBase_price());
								}else{
									ToastUtil.ToastShort(MagazineListInfoActivity.this, getResources().getString(R.string.mag_notice_subscrible_data_error));
									return;
								}
								String  start = String.valueOf(c.getTimeInMillis());
								c.add(Calendar .YEAR, 1);
								String end = String.valueOf(c.getTimeInMillis());
								String consume = String.valueOf(xmlItem.getPrice());
								String aUrl = xmlItem.getDl();
								// The order type is read from a string resource and must hold an
								// integer, otherwise Integer.valueOf throws.
								int orderType = Integer.valueOf(res.getString(R.string.item_type_daily_continue_renew));
								
								updater.updateContinueRangeAmountInfoAsync(id, classType, start, end, consume, imkey,
										aUrl, orderType,price,handler);

							} else if (ORDER_TYPE_UNSUBSCRIBE == orderKind) { // 弹出订阅
								// A new subscription runs one year for vType 1, 3 or 4 and 15 days
								// for any other type; getvType() must not be null here.
								if (xmlItem.getvType().equalsIgnoreCase("1")||xmlItem.getvType().equalsIgnoreCase("3")||xmlItem.getvType().equalsIgnoreCase("4")){
									c.add(Calendar .YEAR, 1);
								}
								else{
									c.add(Calendar .DAY_OF_MONTH, 15);
								}
								String  classType = "";
								String price = "";
								if(cuttentPayXmlClass != null){
									classType = String.valueOf(cuttentPayXmlClass.getFee_type());
									price = String.valueOf(cuttentPayXmlClass.getBase_price());
								}else{
									ToastUtil.ToastShort(MagazineListInfoActivity.this, getResources().getString(R.string.mag_notice_subscrible_data_error));
									return;
								}
								
								String consume = String.valueOf(xmlItem.getPrice());
								// The start is taken from System.currentTimeMillis separately,
								// while the end comes from the shifted Calendar.
								String startDate = String.valueOf(System.currentTimeMillis());
								String endDate = String.valueOf(c.getTimeInMillis());

								int orderType = Integer.valueOf(res.getString(R.string.item_type_daily_normal_subscrible));

								updater.updateRangeAmountInfoAsync(id, startDate, endDate, consume, imkey, classType, price,
										handler, orderType);
							}

						}
					}
				}
			}).create();
			
			break;
		default:
			// Unknown ids fall back to the Activity default.
			dialog = super.onCreateDialog(dialogId);
			break;
			
		}
		// Builds the custom note dialog for DIALOG_SUBSCRIBLE_NOTE and
		// DIALOG_SUBSCRIBLE_TIYAN_AGAIN: notePrefix followed by the same continue-order text.
		if (notePrefix != null) {
			View view = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_continue_order_layout, null);
			TextView tvNote = (TextView) view.findViewById(R.id.continu_order_tv_note);
			String continueInfo = String.format(getResources().getString(R.string.continu_order_note), magInfoItem.getMemLevel(), magInfoItem.getTitle(),magInfoItem.getMemLevel(),mMagazinePrice,mMagazinePriceTypeShow);
			tvNote.setText(notePrefix + continueInfo);
			final CheckBox checkBox = (CheckBox)view.findViewById(R.id.continue_dialog_free_checkbox);
			
			dialog = new AlertDialog.Builder(this).setTitle(R.string.request)		
			.setView(view)
			.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A ticked checkbox, confirmed with the negative button, sets the
					// clear-app-cache preference.
					if (checkBox.isChecked()) {
						MagPrefs prefs = new MagPrefs(MagazineListInfoActivity.this);
						prefs.setWillClearAppCache();
					}
				}
			})
			.setPositiveButton(R.string.continue_subscribe, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The positive button downloads the issue kept by downloadMagazineByPosition;
					// with none kept it does nothing.
					if (mPendingDownloadMag != null) {
						downloadSubscribedMag(mPendingDownloadMag);
					}
				}
			}).create();
		}
		return dialog;
	}
	/**
	 * Builds a one-button AlertDialog whose button only closes it.
	 */
	private Dialog getSingleButtonDialog(int title,int msg,int button) {
		Dialog dialog = null;
		dialog = new AlertDialog.Builder(this)
		.setTitle(title).setMessage(msg)
		.setPositiveButton(button, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				
			}
		}).create();
		return dialog;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last visible row equals the total count only at the bottom of the list; paging also
		// needs the adapter's m_isOpenAllList flag.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& ((ListView)mListView).getAdapter() != null
				&& ((MagazineListAdapter) ((ListView)mListView).getAdapter()).m_isOpenAllList) {
			loadMore();
		}	
		
	}
	/**
	 * Forwards scroll state changes to the adapter.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mListView != null) {
			MagazineListAdapter adapter = (MagazineListAdapter) mListView
					.getAdapter();
			if (adapter != null)
				adapter.onScrollStateChanged(scrollState);
		}
	}

	/**
	 * Same checks as onlineReadMag but opens OnlineReadActivity; magazines with no online URL get
	 * a toast instead.
	 */
	private void onlineReadMag_bak(Magazine magazine ){
		if(magazine == null||TextUtils.isEmpty(magazine.getOnlineurl())){
			ToastUtil.ToastShort(this, "此本杂志暂时不提供在线阅读，请在下载后阅读！");
			return;
		}
		NetConnection conn = new NetConnection(this);
		Intent intent = new Intent(this, OnlineReadActivity.class);  
		Bundle bundle=new Bundle();
		bundle.putString("onlineurl", conn.buildHttpParams(magazine.getOnlineurl()));
		intent.putExtras(bundle);  
		startActivity(intent); 
	}
	
	/**
	 * Passes the online URL, run through buildHttpParams, as "onlineurl" to MagezineMenuActivity.
	 */
	private void onlineReadMag(Magazine magazine ){
		if(magazine == null||TextUtils.isEmpty(magazine.getOnlineurl())){
			ToastUtil.ToastShort(this, "此本杂志暂时不提供在线阅读，请在下载后阅读！");
			return;
		}
		NetConnection conn = new NetConnection(this);
		Intent intent = new Intent(this, MagezineMenuActivity.class);  
		Bundle bundle=new Bundle();
		bundle.putString("onlineurl", conn.buildHttpParams(magazine.getOnlineurl()));
		intent.putExtras(bundle);  
		startActivity(intent); 
	}
	/**
	 * After an account login, initUI rebuilds helpers and clears mapFeeClass; the page itself
	 * reloads on the next onResume.
	 */
	@Override
    public void onAccountLoginSuccees(UserInfo se) {
		initUI();
    }

    @Override
    public void onAccountLoginFail(int code, Object extra) {
    	// Any code other than 6 opens AccountManagementActivity.
    	if(code !=  6)
    		launchToLogin();
    }

    private void launchToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, AccountManagementActivity.class);
		startActivity(intent);
    }

	/**
	 * Reads the Intent extras only to log them, then re-runs initUI as after an account login.
	 */
	@Override
	public void onTokenLoginSuccess(UserInfo sessionInfo) {
		Bundle bundle = getIntent().getExtras();
		initUI();
		Log.d("Mag info bundle data = "+bundle);
	}
	/**
	 * Same rule as onAccountLoginFail: code 6 stays on this page, any other code opens the login
	 * screen.
	 */
	@Override
	public void onTokenLoginFail(int code, Object extra) {
		if(code !=  6)
			launchToLogin();
	
	}

}
