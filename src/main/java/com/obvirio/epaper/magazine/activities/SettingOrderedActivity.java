/*
 * Shows the user's magazine subscriptions, and falls back to a recommendation list when there are
 * none. onCreate starts a channel lookup, which stores the href of the first type-22 channel in
 * mUrl and calls loadMagazineOrderList. LoadMagazineListTask builds the request URL and hands the
 * fetch to CacheXmlAsynTask, whose result returns through handleResult. handleResult routes by
 * cache file name: "orders.xml" goes to renderView, and "orders_recommend.xml" goes to
 * renderRecommendView. When renderView finds no subscribed items, loadRecommend starts
 * LoadMagazineRecommendTask, which reuses a cached XML page while the stored order version still
 * equals the stored lastModify. Picking a subscribe button in the confirm dialog runs
 * SubscribeTask, and its mapped code decides the toast and whether the list reloads.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.obvirio.epaper.cache.OrderItem;
import com.obvirio.epaper.file.FileUtil;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.OnOrderListAdapter;
import com.obvirio.epaper.magazine.adapter.OrderRecommendAdapter;
import com.obvirio.epaper.magazine.api.MagazineApi;
import com.obvirio.epaper.magazine.api.entity.MagChannelListResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagChannelListResultInfo.MagChannelResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.CacheXmlAsynTask;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.MyHost;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlButton;
import com.obvirio.epaper.magazine.xmlparser.data.XmlImage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SettingOrderedActivity extends BaseActivity implements IAsyncTaskHandler {
	/**
	 * Log tag passed to the two-argument Log.d calls in the lifecycle and update methods.
	 */
	private static final String TAG_MOA = "moa";
	/**
	 * Public static flag, so any code can set it; onStart reads it, reloads the list when it is
	 * true and clears it, so each setting causes one reload.
	 */
	public static boolean isrefresh = false;

	/**
	 * Stored on OrderItem by renderView for a plain order button; SubscribeTask tests getType()
	 * against the literals 0 and 1, which match these two constants.
	 */
	public static final int TYPE_ONELINE_PAPER = 0;

	public static final int TYPE_ORDER_PAPER = 1;
	private GridView mGridView = null;
	private LinearLayout mRecommendLayout = null;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions mOptions;

	/**
	 * Overwritten for every block renderView walks, so showDialog formats its purchase message
	 * with the level of the last block processed.
	 */
	private String m_memLevel = null; // 作为用户的会员类型

	@SuppressLint("NewApi")
	private void doLoadMagazineListTask(String url) {
		// Cancels any running list load first, so at most one list task is alive and an older
		// response cannot arrive after a newer one.
		stopLoadMagazineListTask();
		mLoadMagazineListTask = new LoadMagazineListTask(this, this);
		if (Utils.isHoneycombOrHigher()) {
			// The second parameter, "orders.xml", becomes the cache file name that handleResult
			// later matches to choose renderView. executeOnExecutor exists only from Honeycomb,
			// and the pool lets this task run beside the other tasks instead of waiting in the
			// default serial queue.
			mLoadMagazineListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, "orders.xml");
		} else {
			mLoadMagazineListTask.execute(url, "orders.xml");
		}
	}

	private void initUI() {
		// setContentView must run before every findViewById below. The mMagPrefs created further
		// down is read by loadRecommend, by both loading tasks and by handleResult.
		setContentView(R.layout.layout_magazine_order_list_activity);
		int resId = R.drawable.magazine_list_cover_default_img;
		// 设置display图片的显示参数
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(resId).showImageForEmptyUri(resId).showImageOnFail(resId).resetViewBeforeLoading(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer())
				.build();

		mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		mOnOrderListAdapter = new OnOrderListAdapter(this);
		((ListView) mListView.getRefreshableView()).setAdapter(mOnOrderListAdapter);

		// Shown by the list whenever its adapter has no rows, for example before the first load
		// finishes or after an empty recommendation page.
		TextView emptyView = new TextView(this);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(R.string.magazine_list_empty_tips);
		mListView.setEmptyView(emptyView);

		mTitle = (TextView) findViewById(R.id.tv_order_magzine_title);

		mGridView = (GridView) findViewById(R.id.magzine_grid_view);
		mRecommendLayout = (LinearLayout) findViewById(R.id.ll_magzine_order_recommend);

		mMagPrefs = new MagPrefs(this);

		// A pull runs the full reload; renderView and renderRecommendView call onRefreshComplete
		// to stop the spinner, while handleResult's failure branch calls neither.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				// 网络获取新数据
				loadMagazineOrderList();
			}
		});

		// 退出时返回
		((Button) findViewById(R.id.btn_order_back_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingOrderedActivity.this.finish();
			}
		});
	}

	private boolean isTaskInLoading(AsyncTask task) {
		// A task that is pending or running counts as loading; a null reference, as left by the
		// stop methods, counts as idle.
		return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
	}

	final void loadMagazineOrderList() {
		// The recommendation grid layout is hidden on every reload. If no type-22 channel has been
		// found yet, mUrl is still null and that null is passed to the task.
		mListView.setVisibility(View.VISIBLE);
		mRecommendLayout.setVisibility(View.GONE);

		doLoadMagazineListTask(mUrl);
	}

	private void loadRecommend() {
		// Runs only when a user id is stored; otherwise nothing loads and the list stays empty
		// under the title renderView already set.
		if (!TextUtils.isEmpty(mMagPrefs.getUID())) {
			// The adapter is put into recommendation mode before the rows arrive; renderView turns
			// this mode off again once subscriptions exist.
			mOnOrderListAdapter.setisRecommend(true);
			stopLoadingMagazineRecommendTask();
			mRecommendTask = new LoadMagazineRecommendTask(this, this);
			if (Utils.isHoneycombOrHigher()) {
				mRecommendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"http://magazine-api.example:881/ossnaif/naif/recommend.do?show_id=986", "orders_recommend.xml");
			} else {
				mRecommendTask.execute("http://magazine-api.example:881/ossnaif/naif/recommend.do?show_id=986",
						"orders_recommend.xml");
			}
		}
	}

	// 处理推荐订阅
	private void renderRecommendView2(XmlPage xmlPage) {
		// Fills the grid rather than the list: only the first block of the page is read, each of
		// its items keeps its XmlItem form with the cover URL passed through buildHttpParams, and
		// a grid click opens the item's href.
		if (null == xmlPage) {
			return;
		}

		// lastModify is stored before the emptiness checks, so a page with no blocks still updates
		// it.
		mMagPrefs.setOrderListLastModify(xmlPage.getLastModify());

		// 获取xmlpage中elements，并取出里面的第一个XmlBlock
		List<XmlObject> xmlBlockObjs = xmlPage.getElements();
		List<XmlItem> items = new ArrayList<XmlItem>();
		NetConnection connection = new NetConnection(this);
		if (xmlBlockObjs == null || xmlBlockObjs.isEmpty()) {
			return;
		}
		if (xmlBlockObjs.size() <= 0) {
			return;
		}

		// The first element is cast to XmlBlock and each child to XmlItem, so the page must have
		// exactly this block-then-item shape.
		XmlBlock xmlBlock = (XmlBlock) xmlBlockObjs.get(0);
		if (null == xmlBlock) {
			return;
		}

		// 获取XmlBlock中elements
		List<XmlObject> xmlItems = xmlBlock.getElements();
		if (xmlItems == null) {
			return;
		}
		for (int j = 0; j < xmlItems.size(); j++) {
			XmlItem xmlItem = (XmlItem) xmlItems.get(j);
			xmlItem.setCover_img(connection.buildHttpParams(xmlItem.getCover_img()));
			items.add(xmlItem);
		}

		// adapter为空则新建，再设置数据
		OrderRecommendAdapter adapter = (OrderRecommendAdapter) mGridView.getAdapter();
		if (null == adapter) {
			adapter = new OrderRecommendAdapter(this);
		}
		adapter.init(items, mImageLoader, mOptions);

		mGridView.setAdapter(adapter);
		// 添加listener去监听栏目点击
		mGridView.setOnItemClickListener(new MagazineRecommendOnItemClickListener(this));
	}

	// 处理推荐订阅
	final void renderRecommendView(XmlPage xmlPage) {
		// 存更新时间
		mMagPrefs.setOrderListLastModify(xmlPage.getLastModify());

		// The lastModify saved just above is the value handleResult copies into the order version
		// after a network load; that copy is what later lets LoadMagazineRecommendTask reuse the
		// cached file.
		if (mListView != null) {
			mListView.onRefreshComplete();
		}

		if (xmlPage == null) {
			return;
		}
		List<OrderItem> orderList = new ArrayList<OrderItem>();
		List<XmlObject> elements = null;
		NetConnection connection = new NetConnection(this);
		elements = xmlPage.getElements();
		// Items from every block are flattened into one list. Unlike renderView, each row takes
		// its URL from getUrl and its cover from getCover_img, and the rows go into the list
		// adapter that loadRecommend switched to recommendation mode.
		if (elements != null && !elements.isEmpty() && elements.size() > 0) {
			for (int i = 0; i < elements.size(); i++) {

				// 获取XmlBlock中elements
				XmlBlock xmlBlock = (XmlBlock) elements.get(i);

				List<XmlObject> xmlItems = xmlBlock.getElements();
				for (int j = 0; j < xmlItems.size(); j++) {
					XmlItem xmlItem = (XmlItem) xmlItems.get(j);
					List<XmlObject> xmlObjects = xmlItem.getElements();
					OrderItem orderItem = new OrderItem();
					orderItem.setTitle(xmlItem.getTitle());
					orderItem.setUrl(xmlItem.getUrl());
					orderItem.setPrice(xmlItem.getPrice());

					String imgUrl = xmlItem.getCover_img();
					String buildImgUrl = connection.buildHttpParams(imgUrl);
					orderItem.setImg(buildImgUrl);
					orderList.add(orderItem);
				}
			}
		} else {
			Log.w("The paper list xml template is not supported");
		}

		if (mOnOrderListAdapter != null) {
			mOnOrderListAdapter.init(orderList, mImageLoader, mOptions);
			mListView.setOnItemClickListener(new MagazineOnItemClickListener(this));
			mOnOrderListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Turns the order-list page into OrderItem rows; when that yields no rows, it switches the
	 * screen to recommendations instead.
	 */
	final void renderView(XmlPage xmlPage) {
		if (mListView != null) {
			mListView.onRefreshComplete();
		}

		if (xmlPage == null) {
			return;
		}
		List<OrderItem> orderList = new ArrayList<OrderItem>();
		List<XmlObject> elements = null;
		NetConnection connection = new NetConnection(this);
		elements = xmlPage.getElements();
		if (elements != null && !elements.isEmpty() && elements.size() > 0) {
			for (int i = 0; i < elements.size(); i++) {
				// 获取XmlBlock中elements
				XmlBlock xmlBlock = (XmlBlock) elements.get(i);
				// Read from every block, whatever its type, so the last block decides the level
				// that showDialog later uses.
				m_memLevel = xmlBlock.getMemberlevel();
				// 判断不同的block类型
				int blockType = xmlBlock.getBlockType();
				switch (blockType) {
				// Type 22 is the same block type loadAccountData matches when it picks the
				// order-list URL.
				case 22:
					setTitle(xmlBlock.getTitle());
					// Exactly num items are read, a count the block declares itself; the size of
					// the element list is not consulted.
					int num = xmlBlock.getNum();
					List<XmlObject> xmlItems = xmlBlock.getElements();
					for (int j = 0; j < num; j++) {
						XmlItem xmlItem = (XmlItem) xmlItems.get(j);
						List<XmlObject> xmlObjects = xmlItem.getElements();
						OrderItem orderItem = new OrderItem();
						orderItem.setTitle(xmlItem.getTitle());
						orderItem.setUrl(xmlItem.getHref());
						orderItem.setPrice(xmlItem.getPrice());
						// Scans the item's children: the text element named "简介" supplies info, an
						// image supplies the cover URL through buildHttpParams, and a button whose
						// name equals one of the two order-button strings sets the type and the
						// button URL.
						for (int k = 0; k < xmlObjects.size(); k++) {
							XmlObject xmlObject = xmlObjects.get(k);
							if (xmlObject instanceof XmlText) {
								String xmlName = ((XmlText) xmlObject).getName();

								// 获取简介
								if (xmlName != null && xmlName.equals("简介")) {
									orderItem.setInfo(((XmlText) xmlObject).getText());
								}
							} else if (xmlObject instanceof XmlImage) {
								String imgUrl = ((XmlImage) xmlObject).getSrc();
								String buildImgUrl = connection.buildHttpParams(imgUrl);
								orderItem.setImg(buildImgUrl);
							} else if (xmlObject instanceof XmlButton) {
								String xmlName = ((XmlButton) xmlObject).getName();
								if (xmlName != null) {
									if (xmlName.equals(getResources().getString(R.string.magazine_item_order_button))) {
										orderItem.setName(xmlName);
										orderItem.setXmlBtnUrl(((XmlButton) xmlObject).getHref());
										// 普通订阅设置为0
										orderItem.setType(TYPE_ONELINE_PAPER);
										// This break leaves the k loop, so the first matching
										// button wins and no later child of the item is read.
										break;
									} else if (xmlName.equals(getResources().getString(
											R.string.magazine_item_order_button_month))) {
										orderItem.setName(xmlName);
										orderItem.setXmlBtnUrl(((XmlButton) xmlObject).getHref());
										// 为1则标记为含有月包月的按钮
										orderItem.setType(TYPE_ORDER_PAPER);
										// 获取价格
										orderItem.setPrice(((XmlButton) xmlObject).getPrice());
										break;

									}
								}
							}
						}
						orderList.add(orderItem);
					}

					break;

				default:
					Log.w("The paper list xml template is not supported,no type fits.");
					break;
				}
			}
		} else {
			Log.w("The paper list xml template is not supported");
		}

		// 判断列表是否为空 如果为空则弹出推荐列表
		if (orderList.size() <= 0) {
			mTitle.setText("杂志推荐");

			loadRecommend();
		} else {
			mTitle.setText("我的订阅");
			if (mOnOrderListAdapter != null) {
				// rows of the order list show their buttons again after a recommendation list
				mOnOrderListAdapter.setisRecommend(false);
				mOnOrderListAdapter.init(orderList, mImageLoader, mOptions);
				mListView.setOnItemClickListener(new MagazineOnItemClickListener(this));
				mOnOrderListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Called from onStop, so none of the three tasks keeps running while the activity is stopped.
	 */
	private void stopAllLoadingTask() {
		stopLoadMagazineListTask();
		stopLoadingMagazineRecommendTask();
		stopSubscribeTask();
	}

	private void stopLoadMagazineListTask() {
		if (mLoadMagazineListTask != null) {
			// cancel(true) also interrupts the background thread. Nulling the field makes a second
			// stop a no-op and lets isTaskInLoading report idle.
			mLoadMagazineListTask.cancel(true);
			mLoadMagazineListTask = null;
		}
	}

	private void stopLoadingMagazineRecommendTask() {
		if (mRecommendTask != null) {
			mRecommendTask.cancel(true);
			mRecommendTask = null;
		}
	}

	final void stopSubscribeTask() {
		if (mSubscribeTask != null) {
			mSubscribeTask.cancel(true);
			mSubscribeTask = null;
		}
	}

	@SuppressLint("NewApi")
	private static class LoadMagazineListTask extends AsyncTask<String, Void, XmlPage> {
		String cacheFileName;
		String url;
		final SettingOrderedActivity activity;

		public LoadMagazineListTask(SettingOrderedActivity activity, Context context) {
			this.activity = activity;
		}

		@Override
		protected XmlPage doInBackground(String... params) {
			url = params[0];
			// The phone number is added first and "&type=1" is appended after it; both fields are
			// written here and read later in onPostExecute.
			url = Utils.addPhoneNumber(activity, url);
			url += "&type=1";
			cacheFileName = params[1];
			return null;
		}

		@Override
		protected void onPostExecute(XmlPage result) {
			// Skips all view work while the activity is closing, so no fetch starts for a screen
			// that is going away.
			if (activity.isFinishing()) {
				Log.w(getClass().getName() + " is finishing.");
			} else {
				if (result != null) {
					activity.renderView(result);
				}
				Log.d("---------refresh = " + cacheFileName);
				// The activity is passed as the IAsyncTaskHandler, so the fetched page comes back
				// through handleResult tagged with cacheFileName ("orders.xml").
				CacheXmlAsynTask task = new CacheXmlAsynTask(activity, activity, cacheFileName, true);
				if (Utils.isHoneycombOrHigher()) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
				} else {
					task.execute(url);
				}
			}
		}
	}

	/**
	 * Loads recommendations from the cache first and falls back to the network through
	 * CacheXmlAsynTask; the progress dialog shown at construction stays up until either path
	 * finishes.
	 */
	private static class LoadMagazineRecommendTask extends AsyncTask<String, Void, XmlPage> {
		private String url;
		private String cacheFileName;
		final SettingOrderedActivity activity;

		/**
		 * Shows the shared progress dialog as soon as the task is built. The dialog is created
		 * once on this activity and later reused by SubscribeTask. Cancelling it closes this
		 * activity.
		 */
		public LoadMagazineRecommendTask(SettingOrderedActivity activity2, Context context) {
			this.activity = activity2;
			if (null == activity.mProgressDialog) {
				activity.mProgressDialog = new ProgressDialog(activity);
				activity.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						activity.finish();
					}
				});
				activity.mProgressDialog.setCancelable(true);
				activity.mProgressDialog.setMessage(activity.getResources().getString(R.string.request_tip));
			}
			activity.mProgressDialog.show();
		}

		@Override
		protected XmlPage doInBackground(String... params) {

			url = params[0];
			cacheFileName = params[1];

			Log.d("----onlinepaper cacheFileName = " + cacheFileName + ", version = "
					+ activity.mMagPrefs.getOrderVersion() + ", lastModify = "
					+ activity.mMagPrefs.getOrderListLastModify());

			InputStream is = null;
			XmlPage xmlPage = null;
			// Looks for cacheDir/orders_recommend.xml. A missing file, or any exception while
			// reading or parsing, leaves xmlPage null, which sends onPostExecute to the network
			// path.
			if (null != cacheFileName) {
				StringBuilder filePathName = new StringBuilder();
				String bkParentPath = activity.getCacheDir().getAbsolutePath();
				filePathName.append(bkParentPath);
				filePathName.append(File.separator);
				filePathName.append(cacheFileName);
				// 如果文件存在则解析文件
				if (FileUtil.isExist(filePathName.toString())) {
					IXmlParser parser = null;
					try {
						is = new FileInputStream(filePathName.toString());
						is = Common.printInputStream(is);
						parser = new PageTypeXmlParser();
						xmlPage = (XmlPage) parser.parse(is);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (ParserException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (null != is) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					Log.i("---------" + cacheFileName + " exist-------");
				}

			}
			return xmlPage;
		}

		@Override
		protected void onPostExecute(XmlPage result) {
			if (activity.isFinishing()) {
				Log.w(getClass().getName() + " is finishing.");
			} else {

				// 如果version和lastmodify相同，则使用之前的cache文件解析
				if (result != null && activity.mMagPrefs.getOrderVersion() != null
						&& activity.mMagPrefs.getOrderVersion().equals(activity.mMagPrefs.getOrderListLastModify())) {
					if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
						activity.mProgressDialog.dismiss();
					}
					activity.renderRecommendView(result);
				} else {
					Log.d("---------refresh = " + cacheFileName);
					CacheXmlAsynTask task = new CacheXmlAsynTask(activity, activity, cacheFileName, true);
					if (Utils.isHoneycombOrHigher()) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
					} else {
						task.execute(url);
					}
				}
			}
		}
	}

	/**
	 * ListView的栏目点击事件
	 */
	private static class MagazineOnItemClickListener implements AdapterView.OnItemClickListener {
		final SettingOrderedActivity activity;

		MagazineOnItemClickListener(SettingOrderedActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 取出具体查看的实例
			Log.e(">>>>>>>>>>>>>>>>" + position);
			// A position at or past the adapter's count is ignored, so getItem is only called with
			// an index inside the adapter.
			if (parent.getAdapter().getCount() <= position) {
				return;
			}
			// The list adapter must hand back OrderItem rows; a null row is logged and ignored.
			OrderItem orderItem = (OrderItem) parent.getAdapter().getItem(position);
			if (null == orderItem) {
				Log.w("Unexcepted click item when click the paper item");
				return;
			}
			// The "url" extra is the row's URL, taken from the href in renderView or from getUrl
			// in renderRecommendView.
			Intent intent = new Intent(activity, MagazineListInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("mode", "mode");
			bundle.putString("url", orderItem.getUrl());
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}

	/**
	 * 推荐GridView的栏目点击事件
	 * 
	 */
	private static class MagazineRecommendOnItemClickListener implements AdapterView.OnItemClickListener {
		final SettingOrderedActivity activity;

		MagazineRecommendOnItemClickListener(SettingOrderedActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 取出具体查看的实例
			if (parent.getAdapter().getCount() <= position) {
				return;
			}
			XmlItem orderItem = (XmlItem) parent.getAdapter().getItem(position);
			if (null == orderItem) {
				Log.w("Unexcepted click item when click the paper item");
				return;
			}
			Intent intent = new Intent(activity, MagazineListInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("mode", "mode");
			bundle.putString("url", orderItem.getHref());
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}

	}

	/**
	 * Inner, non-static task that uses the activity's dialog and resources directly; it sends the
	 * chosen button's URL and maps the response code to a result for handleSubscribleResult.
	 */
	private class SubscribeTask extends AsyncTask<String, Void, Integer> {
		private OrderItem mItem = null;

		public SubscribeTask(OrderItem item) {
			this.mItem = item;
		}

		@Override
		protected void onPreExecute() {
			// The dialog exists only after a LoadMagazineRecommendTask has been built; without
			// one, the subscription runs with no progress shown.
			if (null != mProgressDialog) {
				if (mItem.getType() == 1) {
					mProgressDialog.setMessage(getResources().getString(R.string.request_tip_subscrib));
				} else {
					mProgressDialog.setMessage(getResources().getString(R.string.request_now));
				}
				mProgressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(String... names) {
			NetConnection connection = new NetConnection(SettingOrderedActivity.this);
			// Stays -1 when the button URL is empty, the stream is null, or any exception is
			// thrown while requesting or parsing.
			int respCode = -1;

			String url = mItem.getXmlBtnUrl();
			if (TextUtils.isEmpty(url)) {
				respCode = -1;
			} else {
				url = Utils.addPhoneNumber(SettingOrderedActivity.this, url);
				try {
					InputStream is = connection.requestGetInputStream(url);
					is = Common.printInputStream(is);
					IXmlParser parser = new ResponseTypeXmlParser();
					if (is == null) {
						return -1;
					}
					XmlResponse xmlPage = (XmlResponse) parser.parse(is);
					// The code comes from the parsed response XML; onPostExecute treats 0 as
					// success.
					respCode = xmlPage.getResponse_code();
				} catch (ConnectionException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("----------------subscribe response code = " + respCode);
			}

			return respCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (SettingOrderedActivity.this.isFinishing()) {
				Log.w(getClass().getName() + " is finishing.");
			} else {
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Type 0 maps 0 to 100 and anything else to -101; type 1 maps 0 to 200 and
				// anything else to 201. Other types pass the raw code through, so type 2 with code
				// 0 reaches the default "request_fail" message.
				if (mItem.getType() == 0) {
					// 0为成功，其余都是失败
					result = (result == 0) ? 100 : -101;
				} else if (mItem.getType() == 1) {
					result = (result == 0) ? 200 : 201;
				}

				handleSubscribleResult(result);
			}
		}
	};

	/**
	 * Turns a mapped result into a long toast. Successes 100 and 200 also reload the list, 101
	 * closes the activity, and any unlisted code shows the generic failure text.
	 */
	final void handleSubscribleResult(int result) {
		String msg;
		switch (result) {
		case 101:
			msg = getResources().getString(R.string.magazine_info_pay_close);
			finish();
			break;
		case 201:
			msg = getResources().getString(R.string.magazine_info_pay_month_fail);
			break;
		case 200:
			msg = getResources().getString(R.string.magazine_info_pay_month_success_back);
			loadMagazineOrderList();
			break;
		case 100:
			msg = getResources().getString(R.string.magazine_info_pay_paper_success_back);
			loadMagazineOrderList();
			break;
		case -101:
			msg = getResources().getString(R.string.magazine_info_pay_replace_fail);
			break;
		case 102:
			msg = getResources().getString(R.string.magazine_info_pay_doing);
			break;
		case 1000:
			msg = getResources().getString(R.string.net_unconnected_string);
			break;
		default:
			msg = getResources().getString(R.string.request_fail);
			break;
		}
		// getBaseContext is used here because the 101 branch has already called finish.
		ToastUtil.ToastLong(getBaseContext(), msg);
	}

	/**
	 * Package-private so the static nested tasks can reach it. It is created lazily by
	 * LoadMagazineRecommendTask and shared by the list, subscription and result paths.
	 */
	ProgressDialog mProgressDialog;
	private PullToRefreshListView mListView;
	private TextView mTitle;
	OnOrderListAdapter mOnOrderListAdapter;
	private LoadMagazineListTask mLoadMagazineListTask;
	private LoadMagazineRecommendTask mRecommendTask;
	MagPrefs mMagPrefs;
	/**
	 * The href of the type-22 channel, written in loadAccountData's callback and read by every
	 * list reload.
	 */
	String mUrl;
	SubscribeTask mSubscribeTask;

	private boolean mToLoginPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance in the application's activity map under the class name.
		App.getApp().addMapActivityList(SettingOrderedActivity.class.getName(), this);

		// initData starts the asynchronous channel lookup that eventually fills mUrl and triggers
		// the first list load.
		initData();
		initUI();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// The reload is requested before super.onStart; the static flag is cleared so the next
		// start does not reload again.
		if (isrefresh) {
			loadMagazineOrderList();
			isrefresh = false;
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG_MOA, "MagazineOrderedActivity onStop()");
		// Stopping every task here means a load in progress is dropped when the screen is left,
		// and it comes back only through isrefresh, pull-to-refresh or updateActivity.
		stopAllLoadingTask();
	}

	public void showDialog(final OrderItem item) {
		if (null == item) {
			return;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Resources res = getResources();
		String dialogTitle = null;
		// The monthly purchase text takes four arguments: member level, title, member level again
		// and the button price. Other types use only the title.
		if (item.getType() == TYPE_ORDER_PAPER) {
			dialogTitle = String
					.format(res.getString(R.string.activity_magazine_dialog_tips_buy), m_memLevel, item.getTitle(),
							m_memLevel, item.getPrice());
		} else {
			dialogTitle = String.format(res.getString(R.string.activity_magazine_dialog_tips), item.getTitle());
		}
		builder.setMessage(dialogTitle);

		// The confirm label is on the negative button. It cancels any earlier SubscribeTask and
		// then starts a new one for this item.
		builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				stopSubscribeTask();
				mSubscribeTask = new SubscribeTask(item);
				if (Utils.isHoneycombOrHigher()) {
					mSubscribeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					mSubscribeTask.execute();
				}
			}
		});

		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Reloads only while MyHost's update flag is set; handleResult clears that flag after a
	 * successful order-list result.
	 */
	public void updateActivity() {
		Log.d(TAG_MOA, "updateActivity isUpdateOrderList() boolean = " + MyHost.getInstance().isUpdateOrderList());
		if (MyHost.getInstance().isUpdateOrderList()) {
			loadMagazineOrderList();
		}
	}

	/**
	 * Repeats the channel lookup, which in turn reloads the order list.
	 */
	public void UpdateData() {
		loadAccountData();

	}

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
					Log.d(TAG_MOA, "handleResult() result.getCacheFileName() = " + result.getCacheFileName());
					if (result.getXmlObject() != null) {
						if (result.getCacheFileName().equals("orders_recommend.xml")) {
							renderRecommendView((XmlPage) result.getXmlObject());
							// 成功后保存版本号
							mMagPrefs.setOrderVersion(mMagPrefs.getOrderListLastModify());
						} else {
							// Clearing the flag stops updateActivity from reloading again until
							// other code sets it.
							MyHost.getInstance().setUpdateOrderList(false);
							renderView((XmlPage) result.getXmlObject());
						}
					}
				} else {
					// Failed results are handed to App's shared handler, but only while the
					// activity is not finishing.
					if (!isFinishing()) {
						((App) getApplication()).handleExceptionResult(result);
					}
				}
			}
		}
	}

	/**
	 * 加载数据
	 */
	public void initData() {
		loadAccountData();
	}

	/**
	 * 判断列表是否已经加载完成
	 * 
	 * @return boolean true 已经加载完成，false则没有
	 */
	public boolean isFinishRefresh() {
		// Tasks nulled by the stop methods count as finished, so after onStop this returns true.
		return !isTaskInLoading(mLoadMagazineListTask) && !isTaskInLoading(mRecommendTask)
				&& !isTaskInLoading(mSubscribeTask);
	}

	/**
	 * 获取杂志频道列表，取出订阅列表地址后加载订阅列表
	 */
	protected void loadAccountData() {
		// The list loads only when the result is successful and marked refresh. The first channel
		// with block type 22 supplies mUrl, and the list reloads whenever the channel list is
		// non-empty, even with no match, in which case mUrl keeps its earlier value.
		new MagazineApi().getMagazineChannel(this, new LoadDataBaseRequest(this, false, "") {

			@Override
			public void onFinish(AsyncResult result) {
				super.onFinish(result);
				if (result != null && result.isSuccess() && result.isRefresh()) {
					MagChannelListResultInfo resultInfo = (MagChannelListResultInfo) result.getObj();
					if (resultInfo != null) {
						if (resultInfo.mList != null && resultInfo.mList.size() > 0) {
							for (MagChannelResultInfo info : resultInfo.mList) {
								if (info != null) {
									// blocktype为22的是订阅列表
									if (info.getBlocktype() == 22) {
										mUrl = info.getHref();
										break;
									}
								}
							}
							loadMagazineOrderList();
						} else {
							Log.w("The mList is null.");
						}
					}
				}
			}

		});
	}
}
