/*
 * Shows recommended magazines as an auto-rotating banner at the top and a paged grid of covers
 * below it, filled from cached XML files, a local database and background tasks. updateActivity
 * starts a load of the root block page through loadData, which can first render a cached copy and
 * then starts a task whose result returns to handleResult. handleResult renders the banner and
 * passes the block page to parserRecommendBlock, which calls loadData again for each listed item:
 * exhibit items feed the banner and cover-list items feed the grid. Grid rows are written to the
 * database by writeRecommendToDatabase and read back page by page in handleGridRecommend, and
 * scrolling to the bottom requests the next page. onStop and cancelling the progress dialog stop
 * all pending tasks, so onResume can reload.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.InitAppParams;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.HomeRecommendAddapter;
import com.obvirio.epaper.magazine.adapter.ViewFlowAdapter;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.CacheXmlAsynTask;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
import com.obvirio.epaper.magazine.db.DatabaseHelper.RecommendColumns;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.RecommendManager;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.AccountManager.OnUserLoginLisenter;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlImage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;
import com.obvirio.epaper.widget.AutoLoadCallBack;
import com.obvirio.epaper.widget.CustomScrollView;
import com.obvirio.epaper.widget.viewflow.CircleFlowIndicator;
import com.obvirio.epaper.widget.viewflow.ViewFlow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives task results through handleResult, account callbacks through the login listener, and
 * bottom-of-scroll events through onScrollBottom.
 */
public class MagazineRecommendActivity extends BaseActivityGroup implements IAsyncTaskHandler,
	OnUserLoginLisenter, AutoLoadCallBack 
{
	/**
	 * The three cache names also choose the route in loadData and handleResult. Cache keys are the
	 * url hash followed by one of these names.
	 */
	public static final String CACHE_NAME_RECOMMEND_BLOCK = "reommend_block.xml";
	public static final String CACHE_NAME_RECOMMEND_NEWS_IMG = "recommend_news_img.xml";
	public static final String CACHE_NAME_RECOMMEND_SPECIAL = "recommend_special.xml";
	/**
	 * Length of the hash prefix that makePath puts in front of a cache file name; restorePath
	 * removes exactly this many characters.
	 */
	private static final int MD5_LEN = 32;
	private static final String TAG_MRA = "mra";
	
	/**
	 * Page size shared by the paging query string, the database read limit and the page-number
	 * calculation in onScrollBottom.
	 */
	private final int RECOMMEND_LIST_NUM_MAX = 30;

	private static final int REQ_CODE_SUB_MAGAZINE_INFO = 1;

	/**
	 * Task references are kept so a newer load can cancel an older one and isFinishRefresh can
	 * check whether any is still running.
	 */
	private MagazineRecommendActivity$LoadGridRecommendTask mLoadGridRecommendTask;
	private MagazineRecommendActivity$LoadRecommendDataTask mLoadRecommendDataTask;
	CacheXmlAsynTask mCacheXmlAsynTask;
	/**
	 * Root url of the block page, taken from the intent extras or from updateActivity(boolean,
	 * String).
	 */
	private String url;

	boolean isFresh = true;

	/**
	 * When true, loadData renders whatever is already cached before it starts a network task.
	 * updateActivity(boolean) clears it; the two-argument form sets it.
	 */
	private boolean m_bEntry = true;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	AccountManager mAccountManager;

	RecommendManager m_dataManager = null;
	ProgressDialog mProgressDialog;
	private GridView mRecommendGrid;
	protected DisplayImageOptions mOptions;
	protected DisplayImageOptions mPagerOptions;
	private TextView m_tvLoadMore = null;
	/**
	 * Base url of the cover grid list, set by loadData when the grid is loaded. Paging in
	 * onScrollBottom builds on it.
	 */
	private String mUrlRecommendList = null;
	/**
	 * Total grid size reported by the server, used to decide whether another page exists.
	 */
	private int m_totalItemNum = 0;

	private LinearLayout  mImgIndicator;
	private LinearLayout viewFlowHeader, indicatorLayout;
	private ViewFlow viewFlow;
	private CircleFlowIndicator indic;
	private final int DIALOG_FIRST_ENTER = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(this);
		
		setContentView(R.layout.activity_magazine_recommend);
		
		// The account manager and the dialogs below are built on the parent activity, the one that
		// hosts this one.
		mAccountManager = new AccountManager(getParent());
		mAccountManager.setOnUserLoginListener(this);
		
		m_dataManager = new RecommendManager(this);

		int defImgId = R.drawable.load_padding_img;
		// Grid options show a padding image while loading, for an empty uri and on failure.
		// RGB_565 uses half the memory of ARGB_8888.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(defImgId)
		.showImageForEmptyUri(defImgId)
		.showImageOnFail(defImgId)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		// Banner options have no placeholder and scale images exactly to the view size.
		mPagerOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		m_bEntry = true;
		mProgressDialog = new ProgressDialog(getParent());
		// Cancelling the dialog, for example with back, cancels every task so nothing delivers
		// into a screen the user gave up on.
		mProgressDialog.setOnCancelListener(new OnCancelListener() 
		{
			public void onCancel(DialogInterface dialog) {
				stopAllLoadingTask();
			}
		});
		mProgressDialog.setMessage(this.getResources().getString(R.string.loading_tip_text));
		Bundle extras = this.getIntent().getExtras();
		// Only the dialog is shown here; the load itself starts in onResume through
		// updateActivity(true).
		if (extras != null) 
		{
			url = extras.getString("url");
			isFresh = extras.getBoolean("isFresh");
			
			if (mProgressDialog!=null && !mProgressDialog.isShowing()) 
			{
				mProgressDialog.show();
			}
			Log.d("-------------sub recommend " + url);
		}

		mRecommendGrid = (GridView) findViewById(R.id.tv_recommend_pubs);
		mRecommendGrid.setOnItemClickListener(mGridOnItemClickListener);
		m_tvLoadMore = (TextView) findViewById(R.id.tv_load_more);
		
		CustomScrollView cScrollView = (CustomScrollView) findViewById(R.id.cScv_recomennd);
		// Reaching the bottom of the scroll view calls onScrollBottom, which loads the next grid
		// page.
		cScrollView.setScrollBottomListener(this);
		
		viewFlowHeader = (LinearLayout) findViewById(R.id.viewflow_header);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator_content);
		indic = (CircleFlowIndicator) findViewById(R.id.viewflow_indicator);
		// The banner advances on its own every 4000 ms, starting at the first page.
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4000L);
		viewFlow.setSelection(0);
		viewFlow.startAutoFlowTimer();
	}

	/**
	 * Keeps the dot indicator in step with the selected banner page.
	 */
	private OnPageChangeListener imgPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

        	setCurrentIndicator(position);

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            
        }
    };
    
	/**
	 * Returns the text of the item's second element and never returns null: "" comes back for a
	 * null item, a missing element list, a non-text element or null text.
	 */
	private String fetchTextValue(XmlItem item)
	{
		String txt = "";
	    if (item == null) 
	    {
	        Log.w(TAG_MRA, "fetchTextValue() Fetch the text value error 1");
	        return txt;
	    }

	    List<XmlObject> list = item.getElements();
	    if (list == null || list.size() <= 0) 
	    {
	        Log.w(TAG_MRA, "fetchTextValue() Fetch the text value error 2");
	    } else {
		    XmlObject obj = list.get(1);
		    if (!(obj instanceof XmlText)) 
		    {
		        Log.w(TAG_MRA, "fetchTextValue() Fetch the text value error 3");
		        return txt;
		    }

		    txt = ((XmlText) obj).getText();
		    if (txt == null) 
		    {
		        Log.w(TAG_MRA, "fetchTextValue() Fetch the text value error 4");
		        txt = "";
		    }
	    }
	    return txt;
	}

	/*
	 * 获取分页显示信息
	 */
	private String getPageInfoUrl(String baseUrl, int currNum)
	{
		// Appends paging to the url with & if it already has a query and with ? otherwise. For
		// example, "list?type=2" with currNum 0 becomes "list?type=2&pageSize=30&pageNum=1".
		// currNum is zero-based, while the server's page number starts at 1. A '?' at index 0 is
		// treated as no query.
		StringBuilder builder = new StringBuilder();
		builder.append(baseUrl);
		if (baseUrl.indexOf("?")>0)
		{
			builder.append("&");
		} else {
			builder.append("?");
		}
		
		int pageSize = RECOMMEND_LIST_NUM_MAX;
		builder.append("pageSize=").append(pageSize).append("&");
		builder.append("pageNum=").append(currNum+1);
		
		return builder.toString();
	}
	
	/**
	 * The task result only signals success. The rows themselves are read back from the database
	 * starting at currentRows, so the task must have stored them before this runs. On failure a
	 * toast is shown and the load-more view is hidden.
	 */
	final void handleGridRecommend(AsyncTaskResult result, String url, int currentRows)
	{
		if (this.isFinishing()) {
			return;
		}

		if (result != null && result.isSuccess()) 
		{
			int size = RECOMMEND_LIST_NUM_MAX;
			List list = loadRecommendFromDatabase(url, currentRows, size);

			// A read from offset 0 replaces the grid contents. Any later offset, such as 30 for
			// the second page, appends.
			boolean append = currentRows != 0;
			renderGridRecommend(list, append);

			if (mRecommendGrid != null) 
			{
				mRecommendGrid.requestLayout();
			}
		} else {
			// Hiding the load-more view also lets onScrollBottom try again on the next scroll to
			// the bottom.
			m_tvLoadMore.setVisibility(View.GONE);
			ToastUtil.ToastShort(this, R.string.tip_get_recommend_magazine_error);
		}
	}

	/**
	 * Packs a task outcome into the result object that handleResult and handleGridRecommend read.
	 */
	final AsyncTaskResult handlexcetionResult(boolean isSuccess, String cacheFileName, XmlObject obj ,Exception exception) 
	{
		AsyncTaskResult result = new AsyncTaskResult(isSuccess);
		result.setCacheFileName(cacheFileName);
		result.setXmlObject(obj);
		result.setException(exception);
		return result;
	}

	private boolean isTaskInLoading(AsyncTask task) 
	{
		// A null task counts as idle, as does a finished one; any other status counts as loading.
		return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
	}

	// 启动登录
	private void launchToLogin() 
	{
		// Opens the account screen as a new activity. The login callbacks call this.
		Intent intent = new Intent();
		intent.setClass(this, AccountManagementActivity.class);
		startActivity(intent);
	}
	
	private void loadData(String url, String cacheFileName) 
	{
		// First phase: render from local data without waiting for the network. The grid reads page
		// 0 from the database; other pages read the cached XML under the hashed key. The dialog is
		// dismissed only if something was found.
		if (m_bEntry) 
		{
			if (CACHE_NAME_RECOMMEND_SPECIAL.equals(cacheFileName))
			{
				int page = 0;
				int size = RECOMMEND_LIST_NUM_MAX;
				List list = loadRecommendFromDatabase(url, page, size);
				if (list!=null && list.size()>0) 
				{
					boolean append = page != 0;
					renderGridRecommend(list, append);

					if (mProgressDialog!=null && mProgressDialog.isShowing()) 
					{
						mProgressDialog.dismiss();
					}
				}
			} else {
				XmlPage xmlPage = Common.loadFileFromCache(this, makePath(url, cacheFileName));
				Log.d(TAG_MRA, "loadData() xmlPage = " + xmlPage);
				if (xmlPage != null) 
				{
					Log.d(TAG_MRA, "loadData() CACHE_NAME_RECOMMEND_BLOCK.equals(cacheFileName)() = " + CACHE_NAME_RECOMMEND_BLOCK.equals(cacheFileName));
					if (CACHE_NAME_RECOMMEND_BLOCK.equals(cacheFileName)) 
					{
						parserRecommendBlock(xmlPage);
					} else {
						renderRecommend(xmlPage, cacheFileName);
					}

					if (mProgressDialog!=null && mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}
				}
			}
		}
		
		Log.d(TAG_MRA, "loadData() (CACHE_NAME_RECOMMEND_SPECIAL.equals(cacheFileName)) = " + CACHE_NAME_RECOMMEND_SPECIAL.equals(cacheFileName));
		// Second phase, always run: refresh from the network. The grid path records the list url
		// for paging and fetches page 1 into row offset 0; other paths fetch the url into the
		// named cache file. In both paths an earlier task of the same kind is cancelled first.
		if (CACHE_NAME_RECOMMEND_SPECIAL.equals(cacheFileName)) 
		{
			mUrlRecommendList = url;
			String pageUrl = getPageInfoUrl(mUrlRecommendList, 0);
			
			if (mLoadGridRecommendTask != null) 
			{
				mLoadGridRecommendTask.cancel(true);
				mLoadGridRecommendTask = null;
			}
			
			mLoadGridRecommendTask = new MagazineRecommendActivity$LoadGridRecommendTask(this, this, mUrlRecommendList, 0);
			// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets
			// the banner and grid loads run in parallel.
			if (Utils.isHoneycombOrHigher()) 
			{
				mLoadGridRecommendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageUrl);
			} else {
				mLoadGridRecommendTask.execute(pageUrl);
			}
		} else {
			if (mLoadRecommendDataTask != null) 
			{
				mLoadRecommendDataTask.cancel(true);
				mLoadRecommendDataTask = null;
			}
			
			mLoadRecommendDataTask = new MagazineRecommendActivity$LoadRecommendDataTask(this, this.getParent());
			if (Utils.isHoneycombOrHigher()) 
			{
				mLoadRecommendDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, cacheFileName);
			} else {
				mLoadRecommendDataTask.execute(url, cacheFileName);
			}
		}
	}

	/**
	 * Selects stored rows whose type column equals the list url, reading from offset start and
	 * returning at most limit rows.
	 */
	private List loadRecommendFromDatabase(String url, int start, int limit) {
		List result = new ArrayList();
		String typeColum = String.valueOf(RecommendColumns.type);
		// escape quotes so the url cannot break out of the SQL literal
		String typeValue = url == null ? null : url.replace("'", "''");
		result = m_dataManager.queryRecommendItems(typeColum + "='" + typeValue + "'", start, limit);
		return result;
	}

	/**
	 * Cache key is the url's hash followed by the file name, so each url keeps its own copy of
	 * each file. If hashing throws, the result is null.
	 */
	final String makePath(String url, String fileName) 
	{
		String cacheKey = null;
		try {
			cacheKey = Common.md5(url);
			cacheKey = cacheKey + fileName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cacheKey;
	}

	/**
	 * The page must hold exactly one container block. Each of its first getNum items is sent back
	 * into loadData with a cache name chosen by its block type: an exhibit item loads the banner
	 * and a cover-list item loads the grid. Other types are only logged.
	 */
	private void parserRecommendBlock(XmlPage page) 
	{
		if (page == null)
		{
			Log.w(TAG_MRA, "parserRecommendBlock() Unexpteced parser recommend block.");
			return;
		}

		List<XmlObject> list = page.getElements();

		if (list == null || list.isEmpty() || list.size() != 1)
		{
			Log.w(TAG_MRA, "parserRecommendBlock() list empty");
			return;
		}

		XmlObject object = list.get(0);
		XmlBlock xmlBlock = (XmlBlock) object;
		if (xmlBlock.getBlockType() != XmlBlock.BLOCK_TYPE_CONTAINER)
		{
			Log.w(TAG_MRA, "parserRecommendBlock() block type invalid");
			return;
		}

		int itemNum = xmlBlock.getNum();
		List<XmlObject> items = xmlBlock.getElements();
		Log.d(TAG_MRA, "parserRecommendBlock() nums = " + itemNum);
		int count = 0;
		XmlItem xmlItem;
		while (count < itemNum)
		{
			xmlItem = (XmlItem) items.get(count);
			Log.e(TAG_MRA, "parserRecommendBlock() parser recommend block id = " + xmlItem.getId() + ", blocktype = " + xmlItem.getBlocktype() + ", href = " + xmlItem.getHref());
			if (xmlItem.getBlocktype() == XmlBlock.BLOCK_TYPE_EXHIBIT) 
			{
				loadData(xmlItem.getHref(), CACHE_NAME_RECOMMEND_NEWS_IMG);
			} else if (xmlItem.getBlocktype() == XmlBlock.BLOCK_TYPE_COVER_LIST) {
				loadData(xmlItem.getHref(), CACHE_NAME_RECOMMEND_SPECIAL);
			} else {
				Log.w(TAG_MRA, "parserRecommendBlock() Unknow type");
			}

			count++;
		}
	}
	
	

	/**
	 * The first call creates and attaches the adapter; later calls replace or append its list and
	 * refresh it. The load-more view is always hidden afterwards, which onScrollBottom treats as
	 * "no page request pending".
	 */
	private void renderGridRecommend(List list, boolean append) 
	{
		HomeRecommendAddapter adapter = (HomeRecommendAddapter) mRecommendGrid.getAdapter();

		if (adapter == null) 
		{
			adapter = new HomeRecommendAddapter(this);
			adapter.init(list, mImageLoader, mOptions);
			mRecommendGrid.setAdapter(adapter);
		} else {
			if (append) 
			{
				adapter.addList(list);
			} else {
				adapter.setList(list);
			}
			adapter.notifyDataSetChanged();
		}

		m_tvLoadMore.setVisibility(View.GONE);
	}
	
	/**
	 * Only a single exhibit block coming from the banner cache file builds anything. A cover-list
	 * block is skipped here because the grid is filled from the database.
	 */
	private void renderRecommend(XmlPage page, String cacheFileName) 
	{
		if (page == null) 
		{
			Log.w("Unexpected XmlPage is null.");
			return;
		}

		List<XmlObject> list = page.getElements();

		if (list == null || list.isEmpty() || list.size() != 1) 
		{
			Log.w("The subscribe entry category xml template is not supported");
			return;
		}
		
		NetConnection conn = new NetConnection(this);
		XmlObject obj = null;
		obj = list.get(0);
		XmlBlock blockType = (XmlBlock) obj;
		int type = blockType.getBlockType();
		XmlBlock xmlBlock = blockType;
		switch (type) 
		{
			case XmlBlock.BLOCK_TYPE_COVER_LIST:
				break;
			case XmlBlock.BLOCK_TYPE_EXHIBIT:
				int itemNum = xmlBlock.getNum();
				List<XmlObject> items = xmlBlock.getElements();
				//Home banner
				if (CACHE_NAME_RECOMMEND_NEWS_IMG.equals(cacheFileName))
				{
					// Each banner entry takes its title and link from the item, and its image url
					// after the connection adds its HTTP parameters.
					List<OnlineNewsInfo> urlList = new ArrayList<OnlineNewsInfo>();

					int count = 0;
					XmlItem item;
					while (count < itemNum) 
					{
						item = (XmlItem) items.get(count);
						String url = conn.buildHttpParams(item.getImg());
						OnlineNewsInfo newsInfo = new OnlineNewsInfo();
						newsInfo.setTitle(item.getTitle());
						newsInfo.setTopImg(url);
						newsInfo.setUrl(item.getHref());
						urlList.add(newsInfo);
						count++;
					}
					
					ViewFlowAdapter viewFlowAdapter = new ViewFlowAdapter(MagazineRecommendActivity.this);
					viewFlowAdapter.setImgOnClickListener(new ViewFlowImgOnClickListener(this, urlList));
					viewFlowAdapter.init(urlList, mImageLoader, mPagerOptions);
					viewFlowAdapter.notifyDataSetChanged();
					
					// The side buffer is set to the item count, and the indicator is attached
					// again for the new adapter.
					viewFlow.setAdapter(viewFlowAdapter);
					viewFlow.setmSideBuffer(itemNum);
					viewFlow.setFlowIndicator(indic);
				}

				break;
			default: 
				Log.w("The subscribe entry category xml template is not supported");
				break;
		}
	}
	
	/**
	 * Turns a cache key back into its plain file name by dropping the hash prefix, so handleResult
	 * can compare it with the cache name constants. Names no longer than the prefix are returned
	 * unchanged.
	 */
	private String restorePath(String cacheFileName) 
	{
		if (cacheFileName.length() > MD5_LEN) 
		{
			cacheFileName = cacheFileName.substring(MD5_LEN);
		}

		return cacheFileName;
	}

	
	//显示滚动广告的指示标识
	final void setCurrentIndicator(int position) {
		// Marks the child at position as selected and every other child as unselected; a position
		// outside the range leaves all of them unselected. Missing children are skipped.
		for (int i=0; i<mImgIndicator.getChildCount(); i++)
		{
			ImageView imageView = (ImageView) mImgIndicator.getChildAt(i);
			if (imageView == null) 
			{
				continue;
			}
			if (i == position)
			{
				imageView.setImageResource(R.drawable.ad_select_icon);
			} else {
				imageView.setImageResource(R.drawable.ad_unselect_icon);
			}
		}
	}

	/**
	 * Opens NoticeActivity for a banner link, passing the url in the extras.
	 */
	final void showNoticeView(String url)
	{
		Bundle bundle = new Bundle();
		bundle.putString("url", url);

		Intent intent = new Intent(this, NoticeActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	//打开订阅分册列表
	final void startMagazineInfo(Magazine magazine) 
	{
		// The image path is built from the cache directory, a fixed prefix, the grid cache name
		// and the magazine id; for id "42" it ends in "mag_img_recommend_special.xml_42".
		String cacheDir = this.getCacheDir().getAbsolutePath();
		String fileCacheDir = cacheDir + File.separator;
		String uri = magazine.getId();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mag", magazine);
		bundle.putString("img_path", fileCacheDir + "mag_img_" + CACHE_NAME_RECOMMEND_SPECIAL + "_" + uri);
		bundle.putString("mode", "mode");

		Intent intent = new Intent();
		intent.setClass(this, MagazineListInfoActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Each reference is cancelled and then cleared, so isFinishRefresh sees every task as idle
	 * afterwards.
	 */
	private void stopAllLoadingTask() 
	{
		Log.d(TAG_MRA, "stopAllLoadingTask() ");

		if (mCacheXmlAsynTask != null) 
		{
			mCacheXmlAsynTask.cancel(true);
			mCacheXmlAsynTask = null;
		}

		if (mLoadRecommendDataTask != null) 
		{
			mLoadRecommendDataTask.cancel(true);
			mLoadRecommendDataTask = null;
		}

		if (mLoadGridRecommendTask != null) 
		{
			mLoadGridRecommendTask.cancel(true);
			mLoadGridRecommendTask = null;
		}
	}

	/**
	 * Stores one cover-list page in the database. The server total is recorded first, even for
	 * pages of another type. Each item needs at least two elements with an image first; the first
	 * item that breaks this ends the loop, and items already stored stay stored.
	 */
	final void writeRecommendToDatabase(XmlPage page, String url) 
	{
		if (page == null) 
		{
			Log.w(TAG_MRA, "writeRecommendToDatabase() Unexpected XmlPage is null.");
			return;
		}

		List<XmlObject> list = page.getElements();

		if (list == null || list.isEmpty() || list.size() != 1) 
		{
			return;
		}

		NetConnection conn = new NetConnection(this);
		XmlObject obj = null;
		XmlImage xmlImage = null;
		obj = list.get(0);
		XmlBlock blockType = (XmlBlock) obj;
		int type = blockType.getBlockType();
		XmlBlock xmlBlock = blockType;
		m_totalItemNum = xmlBlock.getTotalnum();
		int itemNum = 0;
		switch (type) 
		{
			case XmlBlock.BLOCK_TYPE_COVER_LIST:
				itemNum = xmlBlock.getNum();
				List items = xmlBlock.getElements();
				int index = 0;
				XmlItem item = null;
				while (index < itemNum) 
				{
					item = (XmlItem) items.get(index);
					List list2 = item.getElements();
					if (list2 == null || list2.isEmpty() || list2.size() < 2) 
					{
						Log.w(TAG_MRA, "writeRecommendToDatabase() The paper list xml template is not supported");
						break;
					}
					obj = (XmlObject) list2.get(0);
					if (!(obj instanceof XmlImage)) 
					{
						Log.w(TAG_MRA, "writeRecommendToDatabase()  The paper list xml template is not supported");
						break;
					}

					xmlImage = (XmlImage) obj;

					String txt = fetchTextValue(item);

					// The description comes from the item's second element, and the list url is
					// stored as the magazine name, grouping rows under that list.
					String url2 = conn.buildHttpParams(xmlImage.getSrc());
					Magazine magazine = new Magazine();
					magazine.setId(item.getPid());
					magazine.setProductName(item.getTitle());
					magazine.setUrl(item.getHref());
					magazine.setCoverPath(url2);
					magazine.setDescription(txt);
					magazine.setSubcribed(item.getSubcribed());

					magazine.setMagazineName(url);
					m_dataManager.addRecommendItem(magazine);
					index++;
				}

				break;
			default: 
				Log.w(TAG_MRA, "writeRecommendToDatabase() The subscribe entry category xml template is not supported");
				break;
		}
	}
	
	@Override
	public void handleResult(AsyncTaskResult result) 
	{
		if (isFinishing()) 
		{
			Log.w(getClass().getName() + " is finishing.");
			return;
		}
		if (result != null) 
		{
			// A result that carries a bitmap leaves the dialog open; any other result closes it.
			if (result.getBitmap()==null && mProgressDialog!=null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}

			if (result.isSuccess()) 
			{
				XmlPage page = (XmlPage) result.getXmlObject();
				if (result.getXmlObject() != null) 
				{
					String cacheFileName = result.getCacheFileName();
					Log.d(TAG_MRA, "handleResult() cacheFileName = " + cacheFileName);
					// The banner is rendered from every successful page. A page loaded under the
					// block cache name is also parsed, which starts the follow-up banner and grid
					// loads.
					renderRecommend(page, restorePath(cacheFileName));
					if (cacheFileName.contains(CACHE_NAME_RECOMMEND_BLOCK))
					{
						Log.d(TAG_MRA, "------------paraser recommend block------------");
						parserRecommendBlock(page);
					}
				}
			} else {
				// Failures are handed to the application's shared exception handling.
				InitAppParams params = new InitAppParams(getApplicationContext());
				params.handleExceptionResult(result);
			}
			
			if (mRecommendGrid != null) 
			{
				mRecommendGrid.requestLayout();
			}
		}
	}

	/**
	 * True only when none of the three tasks is pending. onResume uses this so it does not start a
	 * second load on top of a running one.
	 */
	public boolean isFinishRefresh() 
	{
		return !isTaskInLoading(mLoadRecommendDataTask)
				&& !isTaskInLoading(mCacheXmlAsynTask) && !isTaskInLoading(mLoadGridRecommendTask);
	}

	@Override
	public void onAccountLoginFail(int errorCode, Object result) {
		// Error codes other than 6 send the user to the login screen; code 6 is ignored.
		if (errorCode != 6) {
			launchToLogin();
		}
	}

	@Override
	public void onAccountLoginSuccees(UserInfo mUserInfo) 
	{
		
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		switch (id) 
		{
			case DIALOG_FIRST_ENTER:
				// The first-entry tip dialog is built from a custom layout, with a tip text and a
				// checkbox, and uses the parent activity as its context. OK only dismisses it.
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.dialog_tip, (ViewGroup) findViewById(R.id.dialog_tip_root));
				CheckBox checkBox = (CheckBox) layout.findViewById(R.id.dialog_tip_check);
				((TextView) layout.findViewById(R.id.dialog_tip_text)).setText(R.string.recommend_first_enter_tip);
				dialog = new AlertDialog.Builder(getParent())
						.setTitle(R.string.dialog_title_prompt)
						.setView(layout)
						.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						})
						.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Empties the grid adapter and stops the banner timer so it does not keep firing after the
		// screen is gone.
		HomeRecommendAddapter adapter = (HomeRecommendAddapter) mRecommendGrid.getAdapter();
		if (adapter != null)
			adapter.clear();
		if (viewFlow != null) {
			viewFlow.stopAutoFlowTimer();
			viewFlow = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG_MRA, "onPause() ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG_MRA, "onResume() ");

		// Every time the screen resumes with nothing loading, the block page is fetched again.
		// updateActivity(true) clears the cached-first flag, so this reload skips the cached
		// render.
		if (isFinishRefresh()) {
			updateActivity(true);
		}
	}
	
	@Override
	public void onScrollBottom() 
	{
		// A visible load-more view means a page request is still pending, so repeated bottom
		// events are ignored until it is hidden.
		if (!m_tvLoadMore.isShown()) 
		{
			HomeRecommendAddapter adapter = (HomeRecommendAddapter) mRecommendGrid.getAdapter();

			if (adapter != null) 
			{
				if (m_totalItemNum <= adapter.getCount()) 
				{
					m_tvLoadMore.setVisibility(View.GONE);
				} else {
					m_tvLoadMore.setVisibility(View.VISIBLE);
					// The next page comes from the number of rows already shown. For example, 60
					// rows gives currPage 2, which requests pageNum=3 and later reads the database
					// from offset 60. Nothing more is requested once the adapter holds the server
					// total.
					int currPage = adapter.getCount() / RECOMMEND_LIST_NUM_MAX;
					String pageUrl = getPageInfoUrl(mUrlRecommendList, currPage);
					
					mLoadGridRecommendTask = new MagazineRecommendActivity$LoadGridRecommendTask(this, this, mUrlRecommendList, adapter.getCount());
					if (Utils.isHoneycombOrHigher()) 
					{
						mLoadGridRecommendTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, pageUrl);
					} else {
						mLoadGridRecommendTask.execute(pageUrl);
					}
				}
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG_MRA, "onStop() ");
		// Tasks are cancelled whenever the screen stops, which lets the next onResume start a
		// fresh load.
		stopAllLoadingTask();
	}

	@Override
	public void onTokenLoginFail(int errorCode, Object result) {
		if (errorCode != 6) {
			launchToLogin();
		}
	}

	@Override
	public void onTokenLoginSuccess(UserInfo mUserInfo) 
	{
		
	}

	/**
	 * Reloads the current url without rendering from cache first. The dialog stays up until a
	 * result arrives.
	 */
	public void updateActivity(boolean isFresh) 
	{
		this.isFresh = isFresh;
		m_bEntry = false;
		if (mProgressDialog!=null && !mProgressDialog.isShowing()) 
		{
			mProgressDialog.show();
		}
		loadData(url, CACHE_NAME_RECOMMEND_BLOCK);
	}

	/**
	 * Switches to a new root url, renders its cached copy first, and empties the grid so rows from
	 * the previous url do not stay on screen.
	 */
	public void updateActivity(boolean isFresh, String url) 
	{
		this.isFresh = isFresh;
		m_bEntry = true;
		if (mProgressDialog!=null && !mProgressDialog.isShowing()) 
		{
			mProgressDialog.show();
			Log.e("------------progress bar showing");
		}
		this.url = url;

		HomeRecommendAddapter adapter = (HomeRecommendAddapter) mRecommendGrid.getAdapter();
		if (adapter != null) 
		{
			adapter.setList(null);
		}

		loadData(url, CACHE_NAME_RECOMMEND_BLOCK);
	}

	/**
	 * Opens the detail list for the magazine at the tapped grid position.
	 */
	private AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			HomeRecommendAddapter adapter = (HomeRecommendAddapter) parent.getAdapter();
			Magazine mag = (Magazine) adapter.getItem(position);
			startMagazineInfo(mag);
		}
	};
	
	/**
	 * Opens the detail list for the Magazine stored in the clicked view's tag; a view without one
	 * does nothing.
	 */
	private View.OnClickListener mImgOnClickListener = new View.OnClickListener() 
    {
		public void onClick(View view)
		{
			Magazine mag = (Magazine) view.getTag();
			if (mag != null) 
			{
				startMagazineInfo(mag);
			}
		}
	};

	// 显示顶部滚动的广告;
    private class ViewFlowImgOnClickListener implements View.OnClickListener 
    {
    	private List<OnlineNewsInfo> list;
    	private MagazineRecommendActivity activity;
    	
    	public ViewFlowImgOnClickListener (MagazineRecommendActivity activity, List<OnlineNewsInfo> list)
    	{
    		this.list = list;
    		this.activity = activity;
    	}
    	
		@Override
		public void onClick (View view) 
		{
			// The clicked banner view's tag gives the news entry whose url is opened; a view
			// without one is ignored.
			OnlineNewsInfo info = (OnlineNewsInfo) view.getTag();
			
			if ( info != null ) 
			{
		      	activity.showNoticeView(info.getUrl());
				return;
			}
		}    	
    }
}
