package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.magazine.InitAppParams;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.HomeRecommendAddapter;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlImage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid Layout sub category activity.
 * 
 *
 */
public class MagazineCategoryItemActivity extends BaseActivity
		implements View.OnClickListener, IAsyncTaskHandler {

	private static final String TAG_SMCA = "smca";

	// the category grid view, used to display all the sub category
	private GridView categoryGrid;

	// account manager, used to fetch the account info
	private AccountManager mAccountManager;

	// dialog to display the message to user
	ProgressDialog mProgressDialog;
	
	// the sub category name
	private String title;
	
	// the sub category url
	private String url;
	
	// the cache file name for sub category
	String cacheFileName = "subCategory_";

	//magazine poster image options
	protected DisplayImageOptions mOptions;

	protected ImageLoader mImageLoader = ImageLoader
			.getInstance();
	
	/*
	 * the last time modify of the XmlPage, used as a cache controller.
	 */
	private String mStrLastmodify = "";

	/**
	 * Magazine list gridview on item click listener.
	 */
	private AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			final Magazine mag = (Magazine) parent.getAdapter().getItem(position);
			Log.d("grid item click mag = " + mag);
			//start the magazine info activity.
			startMagazineInfo(mag);
		}
	};


	/**
	 * Fetch the text value from the XmlItem.
	 * 
	 * @param item
	 * @return The text value.
	 */
	private String fetchTextValue(XmlItem item) {
		if (item == null) {
			Log.w("Fetch the text value error 1");
			return "";
		}
		List<XmlObject> lists = item.getElements();
		if (lists == null || lists.size() <= 0) {
			Log.w("Fetch the text value error 2");
			return "";
		}
		// The text is taken from the second element, after the image; renderView calls this only
		// once it has checked that the item has at least two elements.
		XmlObject tmpObj = lists.get(1);
		if (!(tmpObj instanceof XmlText)) {
			Log.w("Fetch the text value error 3");
			return "";
		}
		String tmpValue = ((XmlText) tmpObj).getText();
		if (tmpValue == null) {
			Log.w("Fetch the text value error 4");
			return "";
		}
		return tmpValue;
	}

	/**
	 * load the sub category from the remote server or the local cache file.
	 * 
	 * @param isRefresh
	 *            if the request is come from user's want refresh trigger.
	 */
	@SuppressLint("NewApi")
	private void loadCategory(boolean isRefresh) {

		// load the XmlPage from cache file first.
		boolean isNeedToRequestNetwork = true;
		if (!isRefresh) {
			// This branch runs only from onCreate, once per instance, so the name becomes e.g.
			// "subCategory_" + "Sports" = "subCategory_Sports". Refresh calls reuse that name, so
			// onCreate must run this branch before onResume refreshes.
			cacheFileName = cacheFileName + title;
			XmlPage tmpXmlPage = Common.loadFileFromCache(this,
					cacheFileName);
			Log.d(TAG_SMCA, "loadCategory() xmlPage = " + tmpXmlPage);
			if (tmpXmlPage != null) {
				// A cache hit renders at once and passes false to the task, which then dismisses
				// the dialog. The task still goes on to fetch the page.
				isNeedToRequestNetwork = false;
				renderView(tmpXmlPage);
			}
		} else {
			// show the load dialog box.
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			isNeedToRequestNetwork = true;
		}
		StringBuffer buf = new StringBuffer();
		buf.append(url);
		LoadCategoryTask mTask = new LoadCategoryTask(this, getParent(),
				isNeedToRequestNetwork);
		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool is used
		// to let this load run alongside other tasks.
		if (Utils.isHoneycombOrHigher()) {
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, buf.toString());
		} else {
			mTask.execute(buf.toString());
		}
	}

	/**
	 * render the view, if the xmlPage is null, then log a warning; if the render xml page is the same with the old page, then
	 * don't render it; otherwise parser and render the xml page.
	 * 
	 * @param xmlPage the xml page data model
	 */
	@SuppressWarnings("unchecked")
	private void renderView(XmlPage xmlPage) {

		if (xmlPage == null) {
			Log.w( "Unexpected XmlPage is null.");
			return;
		}
		//dismiss the dialog box.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Line 193 may store a null stamp, so it is reset here before equals() is called on it.
		if (mStrLastmodify == null) {
			mStrLastmodify = "";
		}
		// Skip rendering when the page has the same non-empty stamp as the last render. For
		// example, a cached page stamped "X" followed by a network page stamped "X" renders once.
		// A null or empty stamp always renders.
		if (!mStrLastmodify.equals(xmlPage.getLastModify())
				|| xmlPage.getLastModify() == null
				|| xmlPage.getLastModify().equals("")) {
			mStrLastmodify = xmlPage.getLastModify();
		} else {
			return;
		}
		List<XmlObject> xmlObjects = xmlPage.getElements();
		List<Magazine> mags = new ArrayList<Magazine>();
		if (xmlObjects != null && !xmlObjects.isEmpty()) {
			// Only a page with exactly one block is shown; any other count leaves the grid as it
			// was.
			if(xmlObjects.size() != 1){
				return;
			}
			
			NetConnection conn = new NetConnection(this);
			XmlBlock tmpBlock = (XmlBlock) xmlObjects.get(0);
			switch (tmpBlock.getBlockType()) {
			case XmlBlock.BLOCK_TYPE_COVER_LIST:
				int num = tmpBlock.getNum();
				List<XmlObject> itemLists = tmpBlock.getElements();
				// The loop runs to the block's declared num, which must not exceed the size of
				// itemLists.
				for (int i = 0; i < num; ++i) {
					XmlItem item = (XmlItem) itemLists.get(i);
					List<XmlObject> xmlObjs = item.getElements();
					// One malformed item stops the whole render, leaving the old grid. The stamp
					// has already been stored, so a later page with the same stamp is skipped as
					// well.
					if (xmlObjs == null || xmlObjs.isEmpty()
							|| xmlObjs.size() < 2) {
						Log.w("The paper list xml template is not supported");
						return;
					}
					// Get the image.
					XmlImage xmlImage;
					if ((xmlObjs.get(0) instanceof XmlImage)) {
						xmlImage = ((XmlImage) xmlObjs.get(0));
					} else {
						Log.w("The paper list xml template is not supported");
						return;
					}
					String strDes = fetchTextValue(item);
					String coverPath = conn.buildHttpParams(xmlImage.getSrc());
					
					Magazine mag = new Magazine();
					mag.setId(item.getPid());
					mag.setProductName(item.getTitle());
					mag.setUrl(item.getHref());
					mag.setCoverPath(coverPath);
					mag.setDescription(strDes);
					mag.setSubcribed(item.getSubcribed());
					mags.add(mag);
				}
				// The adapter is reused on refresh, so the grid keeps its scroll position and only
				// its data changes.
				HomeRecommendAddapter adapter = (HomeRecommendAddapter) categoryGrid.getAdapter();
				if(adapter == null){
					adapter = new HomeRecommendAddapter(this);
					adapter.init(mags, mImageLoader, mOptions);
					categoryGrid.setAdapter(adapter);
				}else{
					adapter.init(mags, mImageLoader, mOptions);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				Log.w("The subscribe entry category xml template is not supported");
				return;
			}
		} else {
			return;
		}
	}

	/**
	 * start the magazine information activity. Each magazine response a special information
	 * activity which describe the magazine detail.
	 * 
	 * @param mag The magazine.
	 */
	final void startMagazineInfo(Magazine mag){
		String cacheDir = this.getCacheDir().getAbsolutePath();
		StringBuilder builder = new StringBuilder();
		// Gives e.g. <cacheDir>/mag_img_subCategory_Sports_<id>, so the path depends on the
		// category as well as the magazine.
		builder.append(cacheDir).append(File.separator).append("mag_img_")
				.append(cacheFileName).append("_").append(mag.getId());
		String strFullPath = builder.toString();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mag", mag);
		bundle.putString("img_path", strFullPath);
		bundle.putString("mode", "mode");
		
		Intent intent = new Intent();
		intent.setClass(MagazineCategoryItemActivity.this, MagazineListInfoActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * start the search result activity.
	 * @param search The search string,  search content.
	 */
	final void startSearch(String search) {
		if(TextUtils.isEmpty(search)){
			return;
		}
		String searchArg = search;
		try {
			// The text is encoded twice. For example, "a b" becomes "a+b" and then "a%2Bb". If
			// encoding throws, the partly encoded value is sent.
			searchArg = URLEncoder.encode(searchArg, "UTF-8");
			searchArg = URLEncoder.encode(searchArg, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//fetch the url parameters.
		int index = url.indexOf("?");
		String params = url.substring(index + 1);
		
		StringBuilder builder = new StringBuilder();
		builder.append("http://catalog.example:881/ossnaif/naif/search.do").append("?search=").append(searchArg)
			.append("&").append(params.toString());
		Log.d( "search url = " + builder);
		Bundle bundle = new Bundle();
		bundle.putString("url", builder.toString());
		bundle.putString("search", search);
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	

	/**
	 * Handle the async task result, render the page on success.
	 */
	@Override
	public void handleResult(AsyncTaskResult result) {
		if(isFinishing()){
			Log.w(getClass().getName() + " is finishing.");
			return;
		}
		// A null result leaves the dialog as it is. Any non-null result dismisses it, on success
		// or failure.
		if (result != null) {
			if (result.isSuccess()) {
				if (result.getXmlObject() != null) {
					// A successful result is assumed to carry an XmlPage.
					XmlPage xmlPage = (XmlPage) result.getXmlObject();
					renderView(xmlPage);
				}
			} else {
				new InitAppParams(getApplicationContext())
				.handleExceptionResult(result);
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Called when user click the button. Two button here, one is return the
	 * parent page, the other is used to reload the sub paper category.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_find_return) {
			finish();
		} else if (v.getId() == R.id.btn_find_refresh) {
			try {
				loadCategory(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called when activity is creating. When first enter this activity,  init the
	 * paper category will be loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_subpapercategory);

		mAccountManager = new AccountManager(this);

		categoryGrid = (GridView) findViewById(R.id.subpapercategory_grid);
		// bind the grid item click listener.
		categoryGrid.setOnItemClickListener(mGridOnItemClickListener);
		Button reloadBtn = (Button) findViewById(R.id.btn_find_return);
		Button retBtn = (Button) findViewById(R.id.btn_find_refresh);
		// reloadBtn holds the return button and retBtn holds the refresh button; onClick goes by
		// view id, not by these names.
		reloadBtn.setVisibility(View.VISIBLE);
		retBtn.setVisibility(View.VISIBLE);
		reloadBtn.setOnClickListener(this);
		retBtn.setOnClickListener(this);
		
		final TextView titleTv = (TextView) findViewById(R.id.title);
		

		// init the dialog box to show the message.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.setMessage(getResources().getString(
				R.string.loading));
		
		Bundle data = getIntent().getExtras();
		if(data != null){
			url = data.getString("url");
			title = data.getString("title");
			titleTv.setText(title);
			// show the load dialog box.
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			Log.d(title + "= title-------------sub category " + url);
		}

		this.mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.dft_bg)
		.showImageForEmptyUri(R.drawable.dft_bg)
		.showImageOnFail(R.drawable.dft_bg)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

		try {
			loadCategory(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final EditText searchEdit = (EditText) findViewById(R.id.main_search_edit);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action starts a search; empty text is ignored by startSearch.
				// Returning true consumes the action.
				String url = searchEdit.getText().toString();
				startSearch(url);
				return true;
			}
		});
	}

	/**
	 * Called when activity is resume. Refresh the sub page category to update 
	 * the sub page status. 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// This runs after onCreate on first start too, so the first open makes two loads. It
			// also reloads each time the user comes back, which updates subscription state.
			loadCategory(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
