/*
 * Shows the user's subscribed magazines in a pull-to-refresh list, shows recommended magazines in
 * the same list when there are no subscriptions, and sends subscribe requests. loadAccountData
 * gets the order-list URL from the channel API and then calls loadMagazineOrderList. The list and
 * recommendation tasks pass the fetch to CacheXmlAsynTask with this activity as IAsyncTaskHandler,
 * and handleResult sends each parsed XmlPage to renderView or renderRecommendView according to its
 * cache file name. renderView calls loadRecommend when it builds no items. The tasks share one
 * ProgressDialog, reloads are also triggered by the static isrefresh flag and MyHost's update
 * flag, and onStop cancels the three tasks held in fields.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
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

/**
 * 我的订阅栏目
 */
public class MagazineOrderedActivity extends Activity implements
		IAsyncTaskHandler {
	private static final String TAG_MOA = "moa";
	private PullToRefreshListView mListView;
	private LoadMagazineListTask mLoadMagazineListTask;
	private LoadMagazineRecommendTask mRecommendTask;
	private GridView mGridView = null;
	private LinearLayout mRecommendLayout = null;
	MagPrefs mMagPrefs;
	OnOrderListAdapter mOnOrderListAdapter;
	/**
	 * Href of the first channel with block type 22, set by loadAccountData; every order-list load
	 * reads it.
	 */
	String mUrl;
	/**
	 * Shared by the recommendation task, SubscribeTask and handleResult. Only
	 * LoadMagazineRecommendTask's constructor creates it, so SubscribeTask shows no dialog until a
	 * recommendation load has run once.
	 */
	ProgressDialog mProgressDialog;
	private TextView mTitle;
	SubscribeTask mSubscribeTask;
	/**
	 * Values of OrderItem type set in renderView from the button name; they select both the dialog
	 * text and how SubscribeTask maps the server code.
	 */
	public static final int TYPE_ONELINE_PAPER = 0;
	public static final int TYPE_ORDER_PAPER = 1;
	/**
	 * Read and cleared in onStart, so setting it makes the next start of this activity reload the
	 * order list once.
	 */
	public static boolean isrefresh = false;// 是否更新列表

	protected DisplayImageOptions mOptions;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private boolean mToLoginPage = false;

	/**
	 * 加载杂志列表的任务（新的列表样式），包装到另外一个线程池中。
	 * 
	 * @param url
	 */
	@SuppressLint("NewApi")
	private void doLoadMagazineListTask(String url) {
		// Cancels any earlier list load first, so only one list task is held in the field and
		// tracked by isFinishRefresh.
		stopLoadMagazineListTask();
		mLoadMagazineListTask = new LoadMagazineListTask(this, getParent());
		// From Honeycomb on, plain execute() runs tasks one after another on a single thread;
		// executeOnExecutor lets this load run alongside the other tasks.
		if (Utils.isHoneycombOrHigher()) {
			mLoadMagazineListTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url,
							"orders.xml" });
		} else {
			mLoadMagazineListTask.execute(new String[] { url,
					"orders.xml" });
		}
	}

	/**
	 * 停止加载杂志列表的任务。
	 */
	private void stopLoadMagazineListTask() {
		if (mLoadMagazineListTask != null) {
			mLoadMagazineListTask.cancel(true);
			mLoadMagazineListTask = null;
		}
	}

	/**
	 * 加载“我的订阅”列表。
	 */
	final void loadMagazineOrderList() {
		// Shows the order list and hides the recommendation grid layout before fetching from the
		// server.
		mListView.setVisibility(View.VISIBLE);
		mRecommendLayout.setVisibility(View.GONE);
		// from server.
		doLoadMagazineListTask(mUrl);
	}

	/**
	 * Turns a code from SubscribeTask into a long toast. 100 and 200 (success for the free and
	 * paid kinds) reload the order list, and 101 closes the activity. Any code not listed here,
	 * such as a raw -1, shows the generic load-failure text.
	 */
	final void handleSubscribleResult(int code) {
		String msg = "";
		switch (code) {
		case 100:
			msg = getResources().getString(R.string.msg_subscribe_order_success);
			// 更新杂志栏目列表
			loadMagazineOrderList();
			break;
		case 101:// 登录过期code
			msg = getResources().getString(R.string.msg_subscribe_order_past);
			finish();
			break;
		case 102:
			msg = getResources().getString(
					R.string.msg_subscribe_order_param_null);
			break;
		case 200:
			msg = getResources().getString(
					R.string.msg_subscribe_issuesale_success);
			// 更新杂志栏目列表
			loadMagazineOrderList();
			break;
		case 201:
			msg = getResources().getString(
					R.string.msg_subscribe_issuesale_fail);
			break;
		// 未订阅状态
		case -101:
			msg = getResources().getString(R.string.msg_subscribe_order_fail);
			break;
		case 1000:
			msg = getResources().getString(R.string.msg_server_error);
			break;
		default:
			msg = getResources().getString(R.string.load_data_failed);
			break;
		}

		ToastUtil.ToastLong(getBaseContext(), msg);
	}

	/**
	 * 初始化界面。
	 */
	private void initUI() {
		setContentView(R.layout.activity_magazine_ordered_ui);
		// The same placeholder icon is used while loading, for an empty URI and on failure. Images
		// are cached in memory and decoded as RGB_565.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.subscrip_default_icon)
				.showImageForEmptyUri(R.drawable.subscrip_default_icon)
				.showImageOnFail(R.drawable.subscrip_default_icon).resetViewBeforeLoading(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		mListView = (PullToRefreshListView) findViewById(R.id.lv_home_list);
		mOnOrderListAdapter = new OnOrderListAdapter(this);
		mListView.getRefreshableView().setAdapter(mOnOrderListAdapter);
		// Shown by the pull-to-refresh list whenever the adapter has no rows.
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(R.string.ordered_list_null_tips);
		mListView.setEmptyView(tv);
		mTitle = (TextView) findViewById(R.id.tv_title_hint);
		mGridView = (GridView) findViewById(R.id.grid_recommend);
		mRecommendLayout = (LinearLayout) findViewById(R.id.recommend_content);

		mMagPrefs = new MagPrefs(this);
		// 设置上拉下拉的监听事件
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshBase refreshView) {
						// Pulling the list down repeats the full server load from mUrl.
						loadMagazineOrderList();
					}
				});
		// 设置按钮事件
		Button shezhi = (Button) findViewById(R.id.shezhi);
		shezhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MagazineOrderedActivity.this,
						SettingFullscreenActivity.class);
				startActivity(intent);

			}
		});
		Button btnBuy = (Button) findViewById(R.id.buy_magazine);
		btnBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MagazineOrderedActivity.this,
						MagazineCategoryShowActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载杂志列表的任务（新的列表样式）。
	 * 
	 */
	@SuppressLint("NewApi")
	static class LoadMagazineListTask extends
			AsyncTask<String, Void, XmlPage> {
		final MagazineOrderedActivity activity;
		String url;
		String cacheFileName;

		/**
		 * The second argument is not stored; the task keeps only the activity.
		 */
		public LoadMagazineListTask(MagazineOrderedActivity ctx, Context context) {
			activity = ctx;
		}

		@Override
		protected XmlPage doInBackground(String... arg0) {
			// Appends the phone number and then "&type=1" to the URL. It keeps the cache name for
			// onPostExecute and returns null on both paths, so the actual fetch happens in
			// onPostExecute.
			url = arg0[0];
			url = Utils.addPhoneNumber(activity, url);
			url = url + "&type=1";
			cacheFileName = arg0[1];
			if (cacheFileName == null) {
				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(XmlPage result) {
			if (activity.isFinishing()) {
				Log.w(getClass().getName() + " is finishing.");
				return;
			}

			// With the null result from doInBackground, nothing is rendered here; the page arrives
			// later through the cache task.
			if (result != null) {
				activity.renderView(result);
			}
			Log.d("---------refresh = " + cacheFileName);
			// Passes the activity as IAsyncTaskHandler, whose handleResult tells results apart by
			// cache file name; "orders.xml" takes its order-list branch. This cache task is not
			// stored in any field, so stopAllLoadingTask cannot cancel it.
			CacheXmlAsynTask cacheTask = new CacheXmlAsynTask(activity,
					activity, cacheFileName, true);
			if (Utils.isHoneycombOrHigher()) {
				cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { url });
			} else {
				cacheTask.execute(new String[] { url });
			}
		}

	}

	static class LoadMagazineRecommendTask extends
			AsyncTask<String, Void, XmlPage> {
		final MagazineOrderedActivity activity;
		private String url;
		private String cacheFileName;

		/**
		 * Creates the shared dialog lazily with the parent activity as its window context.
		 * Cancelling the dialog closes this activity, and the dialog is shown as soon as the task
		 * is constructed, before it executes.
		 */
		public LoadMagazineRecommendTask(MagazineOrderedActivity ctx,
				Context context) {
			activity = ctx;

			if (activity.mProgressDialog == null) {
				activity.mProgressDialog = new ProgressDialog(
						activity.getParent());
				activity.mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								activity.finish();
							}

						});
				activity.mProgressDialog.setCancelable(true);
				activity.mProgressDialog
						.setMessage(activity.getResources().getString(
								R.string.string_xlistview_header_hint_loading));
			}

			activity.mProgressDialog.show();
		}

		@Override
		protected XmlPage doInBackground(String... arg0) {
			url = arg0[0];
			cacheFileName = arg0[1];
			Log.d("----onlinepaper cacheFileName = " + cacheFileName
					+ ", version = " + activity.mMagPrefs.getOrderVersion()
					+ ", lastModify = "
					+ activity.mMagPrefs.getOrderListLastModify());
			// Reads only the local cache here. If the file is missing it returns null, and
			// onPostExecute then goes to the server.
			if (cacheFileName == null) {
				return null;
			}

			StringBuilder cacheFilePath = new StringBuilder();
			cacheFilePath.append(activity.getCacheDir().getAbsolutePath());
			cacheFilePath.append(File.separator);
			cacheFilePath.append(cacheFileName);
			if (FileUtil.isExist(cacheFilePath.toString())) {
				XmlPage page = parserXml(cacheFilePath.toString());
				Log.i("---------" + cacheFileName + " exist-------");
				return page;
			}
			return null;
		}

		/**
		 * Parses a cached file as a page XML. Any failure is printed and gives null, and the
		 * stream is closed on every path.
		 */
		private XmlPage parserXml(String file) {
			XmlPage result = null;
			InputStream is = null;
			try {
				is = new FileInputStream(file);
				is = Common.printInputStream(is);
				result = (XmlPage) new PageTypeXmlParser().parse(is);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ParserException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(XmlPage result) {
			if (activity.isFinishing()) {
				Log.w(getClass().getName() + " is finishing.");
				return;
			}

			// The cached page is used only when the stored order version equals the stored
			// last-modify value. After a network fetch, renderRecommendView saves the page's
			// last-modify (say "B") and handleResult copies it into the version, so the next run
			// finds "B" equal to "B" and reads the cache. Otherwise the cache task refetches and
			// the dialog stays up until handleResult dismisses it.
			if (result != null && activity.mMagPrefs.getOrderVersion() != null
					&& activity.mMagPrefs.getOrderVersion().equals(
							activity.mMagPrefs.getOrderListLastModify())) {
				if (activity.mProgressDialog != null
						&& activity.mProgressDialog.isShowing()) {
					activity.mProgressDialog.dismiss();
				}
				activity.renderRecommendView(result);
			} else {
				Log.d("---------refresh = " + cacheFileName);
				CacheXmlAsynTask cacheTask = new CacheXmlAsynTask(activity,
						activity, cacheFileName, true);
				if (Utils.isHoneycombOrHigher()) {
					cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { url });
				} else {
					cacheTask.execute(new String[] { url });
				}
			}
		}

	}

	/**
	 * 停止加载推荐杂志的任务。
	 */
	private void stopLoadingMagazineRecommendTask() {
		if (mRecommendTask != null) {
			mRecommendTask.cancel(true);
			mRecommendTask = null;
		}
	}

	/**
	 * Opens MagazineListInfoActivity with the row's OrderItem URL. The count check ignores
	 * positions beyond the adapter's rows.
	 */
	static class MagazineOnItemClickListener implements AdapterView.OnItemClickListener {
		final MagazineOrderedActivity activity;

		MagazineOnItemClickListener(MagazineOrderedActivity ctx) {
			activity = ctx;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.e(">>>>>>>>>>>>>>>>" + position);
			if (parent.getAdapter().getCount() > position) {
				OrderItem item = (OrderItem) parent.getAdapter().getItem(
						position);

				if (item == null) {
					Log.w("Unexcepted click item when click the paper item");
					return;
				}
				Intent intent = new Intent(activity,
						MagazineListInfoActivity.class);
				Bundle b = new Bundle();
				b.putString("mode", "mode");
				b.putString("url", item.getUrl());
				intent.putExtras(b);
				activity.startActivity(intent);
			}

		}

	}

	/**
	 * Works like MagazineOnItemClickListener but for XmlItem rows, and uses getHref rather than an
	 * OrderItem URL.
	 */
	static class MagazineRecommendOnItemClickListener implements
			AdapterView.OnItemClickListener {
		final MagazineOrderedActivity activity;

		MagazineRecommendOnItemClickListener(MagazineOrderedActivity ctx) {
			activity = ctx;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent.getAdapter().getCount() > position) {
				XmlItem item = (XmlItem) parent.getAdapter()
						.getItem(position);
				if (item == null) {
					Log.w("Unexcepted click item when click the paper item");
					return;
				}

				Intent intent = new Intent(activity,
						MagazineListInfoActivity.class);
				Bundle b = new Bundle();
				b.putString("mode", "mode");
				b.putString("url", item.getHref());
				intent.putExtras(b);
				activity.startActivity(intent);
			}

		}

	}

	@SuppressWarnings("unchecked")
	private void loadRecommend() {
		// Runs only for a logged-in user; with an empty UID nothing is loaded and the list stays
		// empty.
		if (!TextUtils.isEmpty(mMagPrefs.getUID())) {
			// Puts the shared list adapter into recommendation mode; renderView switches it back
			// once subscriptions exist.
			mOnOrderListAdapter.setisRecommend(true);
			stopLoadingMagazineRecommendTask();
			mRecommendTask = new LoadMagazineRecommendTask(this, this);
			if (Utils.isHoneycombOrHigher()) {
				mRecommendTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
								"http://recommend.example:881/ossnaif/naif/recommend.do?show_id=986",
								"orders_recommend.xml" });
			} else {
				mRecommendTask.execute(new String[] { "http://recommend.example:881/ossnaif/naif/recommend.do?show_id=986",
						"orders_recommend.xml" });
			}
		}
	}

	/**
	 * Fills the order list adapter with recommended magazines from every block and item. Each
	 * OrderItem takes its URL from getUrl and its image from the cover image, with buildHttpParams
	 * applied. The page's last-modify is stored first, which handleResult relies on when it copies
	 * it into the order version.
	 */
	final void renderRecommendView(XmlPage page) {
		mMagPrefs.setOrderListLastModify(page.getLastModify());
		if (mListView != null) {
			mListView.onRefreshComplete();
		}

		if (page != null) {
			List<OrderItem> orderItems = new ArrayList<OrderItem>();
			NetConnection netConn = new NetConnection(this);
			List list = page.getElements();
			if (list != null && list.isEmpty() == false && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					XmlBlock block = (XmlBlock) list.get(i);
					List subItems = block.getElements();
					for (int j = 0; j < subItems.size(); j++) {
						XmlItem xmlItem = (XmlItem) subItems.get(j);
						xmlItem.getElements();
						OrderItem item = new OrderItem();
						item.setTitle(xmlItem.getTitle());
						item.setUrl(xmlItem.getUrl());
						item.setPrice(xmlItem.getPrice());
						// 通过网址读取图片
						String xmlNetImgUrl = xmlItem.getCover_img();

						String httpsrc = netConn.buildHttpParams(xmlNetImgUrl);
						item.setImg(httpsrc);

						orderItems.add(item);
					}

				}
			} else {
				Log.w("The paper list xml template is not supported");
			}

			if (mOnOrderListAdapter != null) {
				mOnOrderListAdapter.init(orderItems, mImageLoader,
						mOptions);
				mListView
						.setOnItemClickListener(new MagazineOnItemClickListener(
								this));
				mOnOrderListAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Grid variant for recommendations. It reads only the first block, rewrites each item's cover
	 * URL in place with buildHttpParams, and reuses the grid's adapter if it already has one.
	 */
	private void renderRecommendView2(XmlPage page) {
		if (page != null) {

			List xmlItemList = null;
			mMagPrefs.setOrderListLastModify(page.getLastModify());

			List list = page.getElements();
			xmlItemList = new ArrayList<XmlItem>();
			NetConnection netConn = new NetConnection(this);
			if (list != null && list.isEmpty() == false && list.size() > 0) {
				XmlBlock block = (XmlBlock) list.get(0);
				if (block != null && block.getElements() != null) {
					list = block.getElements();
					for (int i = 0; i < list.size(); i++) {
						XmlItem xmlItem = (XmlItem) list.get(i);

						String httpsrc = netConn.buildHttpParams(xmlItem.getCover_img());
						xmlItem.setCover_img(httpsrc);
						xmlItemList.add(xmlItem);
					}
					OrderRecommendAdapter recAdp = (OrderRecommendAdapter) mGridView
							.getAdapter();
					if (recAdp == null) {
						recAdp = new OrderRecommendAdapter(
								this);
					}
					recAdp.init(xmlItemList, mImageLoader, mOptions);
					mGridView.setAdapter(recAdp);
					mGridView
							.setOnItemClickListener(new MagazineRecommendOnItemClickListener(
									this));
				}

			}

		}

	}

	/**
	 * Builds OrderItems from blocks of type 22 and logs any other type. For each item, a text
	 * named "简介" becomes the info, an image becomes the cover, and a recognised button sets the
	 * item's kind and action URL.
	 */
	final void renderView(XmlPage page) {
		if (mListView != null) {
			mListView.onRefreshComplete();
		}

		if (page != null) {
			List<OrderItem> orderItems = new ArrayList<OrderItem>();
			NetConnection netConn = new NetConnection(this);
			List list = page.getElements();
			// 判断xml中是否有元素
			if (list != null && list.isEmpty() == false && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {// 解析页面的block
					XmlBlock block = (XmlBlock) list.get(i);
					// Set for every block, so the last block's member level is the one showDialog
					// later puts into the paid-subscription message.
					m_memLevel = block.getMemberlevel();
					switch (block.getBlockType()) {
					case 22:
						setTitle(block.getTitle());
						// The loop runs to num, not to the list size, so the block must hold at
						// least num items; with num 3, items 0 to 2 are read.
						int num = block.getNum();// 将要显示的内容条数
						List blocksubItems = block.getElements();// 杂志的每条内容
						for (int j = 0; j < num; j++) {// 解析block中的元素
							XmlItem xmlItem = (XmlItem) blocksubItems.get(j);
							List subItems = xmlItem.getElements();
							OrderItem item = new OrderItem();
							item.setTitle(xmlItem.getTitle());
							item.setUrl(xmlItem.getHref());
							item.setPrice(xmlItem.getPrice());
							// The breaks below leave this loop only, not the switch: once the
							// free-read or subscribe button matches, any text or image after it in
							// the item is skipped.
							for (int k = 0; k < subItems.size(); k++) {
								XmlObject xmlObj = (XmlObject) subItems.get(k);
								if (xmlObj instanceof XmlText) {
									String name = ((XmlText) xmlObj).getName();
									if (name != null && name.equals("简介")) {
										item.setInfo(((XmlText) xmlObj)
												.getText());
									}
								} else if (xmlObj instanceof XmlImage) {
									// 通过网址读取图片
									String xmlNetImgUrl = ((XmlImage) xmlObj)
											.getSrc();

									String httpsrc = netConn.buildHttpParams(xmlNetImgUrl);

									item.setImg(httpsrc);
								} else if (xmlObj instanceof XmlButton) {
									String name = ((XmlButton) xmlObj)
											.getName();
									if (name != null) {
										if (name.equals(getResources()
												.getString(R.string.button_magazine_getFree))) {
											item.setName(name);
											item.setXmlBtnUrl(((XmlButton) xmlObj)
													.getHref());
											item.setType(TYPE_ONELINE_PAPER);
											break;
										}
										if (name.equals(getResources()
												.getString(R.string.button_magazine_order))) {
											item.setName(name);
											item.setXmlBtnUrl(((XmlButton) xmlObj)
													.getHref());
											item.setType(TYPE_ORDER_PAPER);
											// For subscribe buttons the button's price replaces
											// the item price set above.
											item.setPrice(((XmlButton) xmlObj)
													.getPrice());
											break;
										}
									}
								}
							}

							orderItems.add(item);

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

			// No subscription items means the title changes and recommendations are loaded into
			// the same list.
			if (orderItems.size()<=0) {
				mTitle.setText("杂志推荐");
				loadRecommend();
			} else {
				mTitle.setText("我的订阅");
				if (mOnOrderListAdapter != null) {
					// rows of the order list show their buttons again after a recommendation list
					mOnOrderListAdapter.setisRecommend(false);
					mOnOrderListAdapter.init(orderItems, mImageLoader,
							mOptions);
					mListView
							.setOnItemClickListener(new MagazineOnItemClickListener(
									this));
					mOnOrderListAdapter.notifyDataSetChanged();
				}
			}

		}

	}

	/**
	 * 是否已经在加载中了
	 * 
	 * @param task
	 * @return
	 */
	private boolean isTaskInLoading(AsyncTask task) {
		// True only for a task that exists and has not finished; the stop methods set fields to
		// null, which counts as not loading.
		return !(task == null || task.getStatus() == AsyncTask.Status.FINISHED);
	}

	/**
	 * Member level from the last parsed block, or null before renderView has run.
	 */
	private String m_memLevel = null;

	/**
	 * Same as initData: both reload the account channel and then the order list.
	 */
	public void UpdateData() {
		loadAccountData();
	}

	/**
	 * Callback for the cache tasks. A finishing activity ignores the result, and the shared dialog
	 * is closed before the result is routed.
	 */
	@Override
	public void handleResult(AsyncTaskResult taskResult) {
		if (isFinishing()) {
			Log.w(getClass().getName() + " is finishing.");
			return;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (taskResult != null) {
			if (taskResult.isSuccess()) {
				Log.d(TAG_MOA, "handleResult() result.getCacheFileName() = " +taskResult.getCacheFileName());
				Object obj = taskResult.getXmlObject();
				if (obj != null) {
					// "orders_recommend.xml" is the name loadRecommend passes; any other name,
					// including "orders.xml", is treated as the order list.
					if (taskResult.getCacheFileName().equals(
							"orders_recommend.xml")) {
						renderRecommendView((XmlPage) obj);
						// Runs after renderRecommendView has stored the page's last-modify, so
						// version and last-modify now match and the next recommendation load can
						// use the cache.
						mMagPrefs.setOrderVersion(mMagPrefs
								.getOrderListLastModify());
					} else {
                        // Clears the host flag that updateActivity checks, so a rendered order
                        // list is not reloaded again.
                        MyHost.getInstance().setUpdateOrderList(false);
                        renderView((XmlPage) obj);
					}
				}
			} else {
				// Failures are passed to the App-level handler unless the activity is closing.
				if (!isFinishing()) {
					((App) getApplication()).handleExceptionResult(taskResult);
				}

			}
		}
	}

	public void initData() {
		loadAccountData();
	}

	/**
	 * True only when none of the three tracked tasks is pending or running.
	 */
	public boolean isFinishRefresh() {
		return !isTaskInLoading(mLoadMagazineListTask)
				&& !isTaskInLoading(mRecommendTask)
				&& !isTaskInLoading(mSubscribeTask);
	}

	/**
	 * 读取账号信息
	 */
	protected void loadAccountData() {
		MagazineApi mag = new MagazineApi();
		mag.getMagazineChannel(this, new LoadDataBaseRequest(this, false, "") {

			@Override
			public void onFinish(AsyncResult result) {
				super.onFinish(result);
				// Acts only on a successful result that also reports a refresh; any other result
				// leaves mUrl and the list unchanged.
				if (result != null && result.isSuccess() && result.isRefresh()) {
					MagChannelListResultInfo rinfo = (MagChannelListResultInfo) result
							.getObj();
					if (rinfo != null) {
						ArrayList<MagChannelListResultInfo.MagChannelResultInfo> mList = rinfo.mList;
						if (mList != null && mList.size() > 0) {
							for (MagChannelListResultInfo.MagChannelResultInfo magInfo : mList) {
								// The first channel of block type 22 wins. If none matches, mUrl
								// keeps its earlier value and the list is still reloaded below.
								if (magInfo != null
										&& magInfo.getBlocktype() == 22) {
									mUrl = magInfo.getHref();
									break;
								}
							}
							loadMagazineOrderList();
						} else {
							Log.w("The mList is null.");
							return;
						}
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the App by its class name.
		App.getApp().addMapActivityList(MagazineOrderedActivity.class.getName(), this);
		// Starts the asynchronous channel request before the views exist; the list reload happens
		// in the request callback.
		initData();
		initUI();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Runs before super.onStart and clears the flag, so one flag set gives one reload.
		if (isrefresh) {
			loadMagazineOrderList();
			isrefresh=false;
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("moa", "MagazineOrderedActivity onStop()");
		// Cancelled tasks do not call onPostExecute, so no stale result is rendered after the
		// activity stops.
		stopAllLoadingTask();
	}

	/**
	 * 停止所有的加载任务。
	 */
	private void stopAllLoadingTask() {
		stopLoadMagazineListTask();
		stopLoadingMagazineRecommendTask();
		stopSubscribeTask();
	}

	public void showDialog(final OrderItem item) {
		if (item != null) {
			// Built on the parent activity's context, as the progress dialog is.
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			String msg = "";
			Resources res = getResources();
			// Any kind other than subscribe, including the free-read kind, gets the trial-read
			// message with only the title. The subscribe message receives the member level twice,
			// plus the title and the price.
			if (item.getType() != TYPE_ORDER_PAPER) {// 杂志点击了试读
				msg = String.format(
						res.getString(R.string.string_magazine_msg_online),
						item.getTitle());
			} else {
				msg = String.format(
						res.getString(R.string.string_magazine_msg), m_memLevel,
						item.getTitle(), m_memLevel, item.getPrice());
			}

			builder.setMessage(msg);
			// The button labelled ok sits in the negative slot and starts the subscription,
			// replacing any subscribe task already running.
			builder.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							stopSubscribeTask();
							mSubscribeTask = new SubscribeTask(
									MagazineOrderedActivity.this, item);
							if (Utils.isHoneycombOrHigher()) {
								mSubscribeTask.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new String[0]);
							} else {
								mSubscribeTask.execute(new String[0]);
							}
						}
					});
			// The button labelled cancel sits in the positive slot and only dismisses the dialog.
			builder.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * 停止订阅的任务。
	 */
	final void stopSubscribeTask() {
		if (mSubscribeTask != null) {
			mSubscribeTask.cancel(true);
			mSubscribeTask = null;
		}
	}

	/**
	 * 订阅杂志的任务。
	 * 
	 */
	static class SubscribeTask extends AsyncTask<String, Void, Integer> {
		final MagazineOrderedActivity activity;
		private OrderItem mItem = null;

		public SubscribeTask(MagazineOrderedActivity ctx, OrderItem item) {
			activity = ctx;
			mItem = item;
		}

		@Override
		protected void onPreExecute() {
			// Shows the shared dialog only if a recommendation load created it earlier, with text
			// that depends on the item's kind.
			if (activity.mProgressDialog != null) {
				if (mItem.getType() == TYPE_ORDER_PAPER) {
					activity.mProgressDialog
							.setMessage(activity
									.getResources()
									.getString(
											R.string.button_request_subscribe_issesale_progressdialog));
				} else {
					activity.mProgressDialog.setMessage(activity.getResources()
							.getString(R.string.button_request_dialog));
				}
				activity.mProgressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			// -1 is returned when the button URL is empty, the stream is null, the request or
			// parsing throws, or no response is parsed.
			int responseCode = -1;
			NetConnection netConnection = new NetConnection(
					activity.getParent());
			InputStream is = null;
			String url = mItem.getXmlBtnUrl();
			if (TextUtils.isEmpty(url)) {
				return responseCode;
			}
			url = Utils.addPhoneNumber(activity, url);
			try {
				is = netConnection.requestGetInputStream(url);
				is = Common.printInputStream(is);
				IXmlParser xmlParser = new ResponseTypeXmlParser();
				if (is == null) {
					return responseCode;
				}
				XmlResponse response = (XmlResponse) xmlParser.parse(is);
				if (response != null) {
					responseCode = response.getResponse_code();
				}
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("----------------subscribe response code = " + responseCode);
			return responseCode;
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
			// Maps the server's code to the codes handleSubscribleResult knows. For the free kind,
			// 0 gives 100 and anything else gives -101; for the subscribe kind, 0 gives 200 and
			// anything else gives 201. Other kinds pass the raw value through, so -1 reaches the
			// generic failure text.
			int code = result;
			if (mItem.getType() == TYPE_ONELINE_PAPER) {
				if (result == 0) {
					code = 100;
				} else {
					code = -101;
				}
			} else if (mItem.getType() == TYPE_ORDER_PAPER) {
				if (result == 0) {
					code = 200;
				} else {
					code = 201;
				}
			}
			activity.handleSubscribleResult(code);
		}
	}

	public void updateActivity() {
        Log.d(TAG_MOA, "updateActivity isUpdateOrderList() boolean = " + MyHost.getInstance().isUpdateOrderList());
        // Reloads only when the shared host flag is set; handleResult clears it after the order
        // list is rendered.
        if (MyHost.getInstance().isUpdateOrderList()) {
            loadMagazineOrderList();
        }
	}
}
