/*
 * Shows the user's ordered magazines in a pull-to-refresh list and falls back to a recommendation
 * grid when that list comes back empty. onCreate starts LoadMagazineListTask, and fetched pages
 * arrive in handleResult, which routes by cache file name to renderView or renderRecommendView.
 * renderView turns type-22 blocks into OrderItems and calls loadRecommend when none result.
 * Ordering goes through showDialog and SubscribeTask, whose outcome ends in
 * handleSubscribleResult, where success codes reload the list. mProgressDialog and mMagPrefs are
 * shared with the tasks, and all three task fields are cancelled in onStop.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.obvirio.epaper.cache.OrderItem;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.OnOrderListAdapter;
import com.obvirio.epaper.magazine.adapter.OrderRecommendAdapter;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.MyHost;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlButton;
import com.obvirio.epaper.magazine.xmlparser.data.XmlImage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewMagazineOrderedActivity extends BaseActivity implements
		IAsyncTaskHandler {
	private static final String TAG_MOA = "moa";
	/**
	 * onStart reloads the order list once while this flag is true and then clears it.
	 */
	public static boolean isrefresh = false;

	public final static int TYPE_ONELINE_PAPER = 0;
	public final static int TYPE_ORDER_PAPER = 1;
	private GridView mGridView = null;
	private LinearLayout mRecommendLayout = null;
	private String mUrl;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	OnOrderListAdapter mOnOrderListAdapter;
	private LoadMagazineListTask mLoadMagazineListTask;
	/**
	 * Created by LoadMagazineRecommendTask and reused by SubscribeTask; while it is still null,
	 * SubscribeTask shows no dialog.
	 */
	ProgressDialog mProgressDialog;
	private PullToRefreshListView mListView;
	protected DisplayImageOptions mOptions;
	MagPrefs mMagPrefs;
	/**
	 * Member level of the last block parsed by renderView, inserted twice into the buy dialog
	 * message.
	 */
	private String m_memLevel = null;
	private boolean mToLoginPage = false;

	@SuppressLint("NewApi")
	private void doLoadMagazineListTask(String url) {
		// Cancelling first keeps at most one list task alive, so a pull-to-refresh during a load
		// replaces the running one.
		stopLoadMagazineListTask();
		mLoadMagazineListTask = new LoadMagazineListTask(this, getParent());

		if (Utils.isHoneycombOrHigher()) {
			mLoadMagazineListTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url,
							"orders.xml" });
		} else {
			mLoadMagazineListTask
					.execute(new String[] { url,
							"orders.xml" });
		}
	}

	/**
	 * Maps codes from SubscribeTask to a long toast. Example: a successful buy arrives as 200 and
	 * reloads the order list, while 101 finishes the screen after the toast. Any code not listed
	 * gets the generic error text.
	 */
	final void handleSubscribleResult(int code) {
		String toast = null;
		Resources res = getResources();
		switch (code) {
		case 1000:
			toast = res.getString(2131296347);
			break;
		case 102:
			toast = res.getString(2131296364);
			break;
		case 101:
			toast = res.getString(R.string.net_connection_close);
			finish();
			break;
		case 100:
			toast = res.getString(R.string.singleorderitem_order_success);
			loadMagazineOrderList();
			break;
		case 200:
			toast = res.getString(R.string.singleorderitem_buy_success);
			loadMagazineOrderList();
			break;
		case -101:
			toast = res.getString(R.string.subscrible_error);
			break;
		case 201:
			toast = res.getString(R.string.singleorderitem_buy_error);
			break;
		default:
			toast = res.getString(R.string.subscrible_other_error);
			break;
		}
		ToastUtil.ToastLong(this.getBaseContext(), toast);
	}

	private void initData() {
		// The launching intent must carry extras with a "url", since getExtras() is dereferenced
		// directly.
		mUrl = getIntent().getExtras().getString("url");
	}

	private void initUI() {
		setContentView(R.layout.order_papers);
		// Loading, empty-URI and failure cases all show the default cover; RGB_565 uses half the
		// memory per pixel of ARGB_8888.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.book_default_cover)
				.showImageForEmptyUri(R.drawable.book_default_cover)
				.showImageOnFail(R.drawable.book_default_cover).resetViewBeforeLoading(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();

		mListView = (PullToRefreshListView) findViewById(R.id.order_listview);
		mOnOrderListAdapter = new OnOrderListAdapter(this);
		((ListView) mListView.getRefreshableView())
				.setAdapter(mOnOrderListAdapter);
		TextView centerIndicator = new TextView(this);
		centerIndicator.setGravity(Gravity.CENTER);
		centerIndicator.setText(R.string.loading_center_indicator);
		// Shown whenever the adapter has no rows, including before the first load finishes.
		mListView.setEmptyView(centerIndicator);
		mGridView = (GridView) this.findViewById(R.id.recommend_page);
		mRecommendLayout = (LinearLayout) findViewById(R.id.order_recommend_layout);
		// Must exist before any load starts, because both load tasks and renderRecommendView read
		// it.
		mMagPrefs = new MagPrefs(this);

		mListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						loadMagazineOrderList();

					}
				});

	}

	private boolean isTaskInLoading(AsyncTask<?, ?, ?> task) {
		// PENDING and RUNNING both count as loading; a null task counts as idle.
		return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
	}

	final void loadMagazineOrderList() {
		Log.d(TAG_MOA, "loadMagazineOrderList()");
		// Switching visibility here brings the list back even when the recommendation grid was
		// showing.
		mListView.setVisibility(View.VISIBLE);
		mRecommendLayout.setVisibility(View.GONE);
		doLoadMagazineListTask(mUrl);
	}

	private void loadRecommend() {
		// Recommendations are requested only when a UID is stored; otherwise the empty list stays
		// as it is.
		if (!TextUtils.isEmpty(mMagPrefs.getUID())) {
			mListView.setVisibility(View.GONE);
			mRecommendLayout.setVisibility(View.VISIBLE);
			stopLoadingMagazineRecommendTask();
			// The constructor shows the progress dialog straight away.
			mRecommendTask = new LoadMagazineRecommendTask(this, this);
			if (Utils.isHoneycombOrHigher()) {
				mRecommendTask
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new String[] {
										"http://magazine.example:881/ossnaif/naif/recommend.do?show_id=986",
										"orders_recommend.xml" });
			} else {
				mRecommendTask
						.execute(new String[] {
								"http://magazine.example:881/ossnaif/naif/recommend.do?show_id=986",
								"orders_recommend.xml" });
			}
		}
	}

	final void renderRecommendView(XmlPage xmlPage) {
		if (xmlPage == null) {
			return;
		}
		// Stores the page's last-modify value, which LoadMagazineRecommendTask compares with the
		// saved order version to decide whether its cache is current.
		mMagPrefs.setOrderListLastModify(xmlPage.getLastModify());

		@SuppressWarnings("unchecked")
		List<XmlBlock> blocks = xmlPage.getElements();
		List<XmlItem> items = new ArrayList<XmlItem>();
		NetConnection conn = new NetConnection(this);
		// Only the first block is used; a null or empty block list, a null first block or a null
		// element list leaves the grid unchanged.
		if (blocks != null && !blocks.isEmpty() && blocks.size() > 0) {
			XmlBlock block1 = blocks.get(0);
			if (block1 != null) {
				@SuppressWarnings("unchecked")
				List<XmlItem> elements = block1.getElements();
				if (elements != null) {
					for (int i = 0; i < elements.size(); i++) {
						XmlItem xmlItem = elements.get(i);

						String iconUrl = xmlItem.getCover_img();
						// Cover URLs are rewritten through buildHttpParams before the adapter
						// loads them.
						iconUrl = conn.buildHttpParams(iconUrl);

						xmlItem.setCover_img(iconUrl);
						items.add(xmlItem);
					}
				} else {
					return;
				}
			} else {
				return;
			}
		} else {
			return;
		}
		OrderRecommendAdapter adapter = (OrderRecommendAdapter) mGridView
				.getAdapter();
		// An existing adapter is reused and re-initialised with the new items.
		if (adapter == null) {
			adapter = new OrderRecommendAdapter(this);
		}
		adapter.init(items, mImageLoader, mOptions);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new MagazineRecommendOnItemClickListener(this));

	}

	final void renderView(XmlPage xmlPage) {

		// Completes the pull-to-refresh before the null check, so the indicator stops even when
		// nothing is rendered.
		if (mListView != null) {
			mListView.onRefreshComplete();
		}

		if (xmlPage == null) {
			return;
		}

		List<OrderItem> orderItemList = new ArrayList<OrderItem>();
		@SuppressWarnings("unchecked")
		List<XmlBlock> blocks = xmlPage.getElements();

		NetConnection conn = new NetConnection(this);
		if (blocks != null && !blocks.isEmpty() && blocks.size() > 0) {
			for (int i = 0; i < blocks.size(); i++) {

				XmlBlock block = blocks.get(i);
				// Overwritten for each block, so the last block's level is the one showDialog
				// uses.
				m_memLevel = block.getMemberlevel();
				int type = block.getBlockType();
				switch (type) {
				// Type 22 is the only block layout handled, and its title becomes the screen
				// title.
				case 22: {
					String title = block.getTitle();
					setTitle(title);
					int num = block.getNum();
					@SuppressWarnings("unchecked")
					List<XmlItem> items = block.getElements();
					// Rows are capped by the block's declared num. Example: num 5 with 3 items
					// gives 3 rows, and num 10 with 12 items gives 10.
					int count = items == null ? 0 : Math.min(num, items.size());
					for (int j = 0; j < count; j++) {
						XmlItem item = items.get(j);
						String iconUrl = item.getHref();
						@SuppressWarnings("unchecked")
						List<XmlObject> objects = item.getElements();
						OrderItem orderItem = new OrderItem();
						orderItem.setTitle(item.getTitle());
						orderItem.setUrl(iconUrl);
						orderItem.setPrice(item.getPrice());
						// Text objects with the fixed name give the info, and images give the
						// cover. The first button matching either order label sets the button URL
						// and type, then breaks out so later objects are skipped.
						for (int k = 0; k < objects.size(); k++) {
							XmlObject object = objects.get(k);
							if (object instanceof XmlText) {
								String textName = ((XmlText) object).getName();

								if (textName != null
										&& textName.equals("简介")) {
									String info = ((XmlText) object).getText();
									orderItem.setInfo(info);
								}
							} else if (object instanceof XmlImage) {
								String imgParams = ((XmlImage) object)
										.getSrc();
								imgParams = conn.buildHttpParams(imgParams);
								orderItem.setImg(imgParams);
							} else if (object instanceof XmlButton) {
								String name = ((XmlButton) object).getName();
								if (name != null) {
									if (name.equals(getResources().getString(
											R.string.order_one_item))) {
										orderItem.setName(name);
										orderItem.setXmlBtnUrl(((XmlButton) object)
												.getHref());
										orderItem.setType(TYPE_ONELINE_PAPER);
										break;
									} else if (name.equals(getResources()
											.getString(R.string.order_buy_item))) {
										orderItem.setName(name);
										orderItem.setXmlBtnUrl(((XmlButton) object)
												.getHref());
										orderItem.setType(TYPE_ORDER_PAPER);
										// For buy buttons, the button's price replaces the item
										// price set above.
										orderItem.setPrice(((XmlButton) object)
												.getPrice());

										break;
									}
								}
							}
						}
						orderItemList.add(orderItem);
					}
				}
					break;
				default: {
					Log.w("The paper list xml template is not supported,no type fits.");
					break;
				}
				}
			}
		} else {
			Log.w("The paper list xml template is not supported");
		}

		// An empty result, including pages with no blocks or no supported block type, switches to
		// the recommendation grid instead of rendering.
		if (orderItemList.size() <= 0) {
			loadRecommend();
			return;
		}
		if (mOnOrderListAdapter != null) {
			mOnOrderListAdapter.init(orderItemList, mImageLoader, mOptions);
			// The click listener is set again on every render, which replaces the earlier one.
			mListView.setOnItemClickListener(new MagazineOnItemClickListener(this));
			mOnOrderListAdapter.notifyDataSetChanged();
		}
		
	}

	private LoadMagazineRecommendTask mRecommendTask;

	private void stopAllLoadingTask() {
		stopLoadMagazineListTask();
		stopLoadingMagazineRecommendTask();
		stopSubscribeTask();
	}

	private void stopLoadMagazineListTask() {
		if (mLoadMagazineListTask != null) {
			// cancel(true) interrupts the worker, and a cancelled AsyncTask skips onPostExecute,
			// so a stale result never renders after onStop.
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

	SubscribeTask mSubscribeTask;

	final void stopSubscribeTask() {
		if (mSubscribeTask != null) {
			mSubscribeTask.cancel(true);
			mSubscribeTask = null;
		}
	}

	@Override
	public void handleResult(AsyncTaskResult result) {
		// A finishing activity is left alone before any dialog or view is touched.
		if (isFinishing()) {
			Log.w(getClass().getName() + " is finishing.");
			return;
		}

		// Dismissed on both success and failure, which closes the dialog opened by
		// LoadMagazineRecommendTask.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		if (result == null) {
			return;
		}

		if (result.isSuccess()) {
			Log.d(TAG_MOA, "handleResult() result.getCacheFileName() = "
					+ result.getCacheFileName());
			if (result.getXmlObject() != null) {
				// Routing relies on the cache file name: orders_recommend.xml is the
				// recommendation page and any other name is the order list. Setting the version
				// equal to last-modify lets the next LoadMagazineRecommendTask render from cache.
				if (result.getCacheFileName().equals(
						"orders_recommend.xml")) {
					renderRecommendView((XmlPage) result.getXmlObject());
					mMagPrefs.setOrderVersion(mMagPrefs.getOrderListLastModify());
				} else {
					// Clearing the flag stops updateActivity from reloading a list that was just
					// rendered.
					MyHost.getInstance().setUpdateOrderList(false);
					renderView((XmlPage) result.getXmlObject());
				}
			}
		} else {
			if (isFinishing()) {
				return;
			}
			((App) getApplication()).handleExceptionResult(result);
		}
	}

	public boolean isFinishRefresh() {
		// True only when none of the three tasks is pending or running.
		return !isTaskInLoading(mLoadMagazineListTask)
				&& !isTaskInLoading(mRecommendTask)
				&& !isTaskInLoading(mSubscribeTask);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(this);
		Log.d(TAG_MOA, "MagazineOrderedActivity onCreate()");
		initData();
		initUI();
		// initData and initUI must run first, because the load needs mUrl, mListView and
		// mRecommendLayout.
		loadMagazineOrderList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// The reload is started before super.onStart, and the flag is cleared so it happens only
		// once.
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
		// Every task is cancelled once the screen is no longer visible; a later onStart reloads
		// only when isrefresh is set.
		stopAllLoadingTask();
	}

	/**
	 * Does nothing for a null item. Buy items show the member level twice, the title and the
	 * price; other items show only the title.
	 */
	public void showDialog(final OrderItem item) {

		if (item != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			Resources res = getResources();

			String message = null;
			if (item.getType() == TYPE_ORDER_PAPER) {
				message = String
						.format(res
								.getString(R.string.singleorderitem_orderdialog_message),
								m_memLevel, item.getTitle(), m_memLevel,
								item.getPrice());
			} else {
				message = String
						.format(res
								.getString(R.string.singleorderitem_onelinedialog_message),
								item.getTitle());
			}

			builder.setMessage(message);
			builder.setNegativeButton(R.string.btn_msg_positive,
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The button set with setNegativeButton starts the subscription; any
							// earlier SubscribeTask is cancelled first, so only one runs at a
							// time.
							stopSubscribeTask();
							mSubscribeTask = new SubscribeTask(
									NewMagazineOrderedActivity.this, item);
							if (Utils.isHoneycombOrHigher()) {
								mSubscribeTask.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new String[] {});
							} else {
								mSubscribeTask.execute(new String[] {});
							}
						}
					});

			builder.setPositiveButton(R.string.btn_msg_negative,
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The other button only closes the dialog and sends no request.
							dialog.cancel();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public void updateActivity() {
		Log.d(TAG_MOA, "updateActivity isUpdateOrderList() boolean = "
				+ MyHost.getInstance().isUpdateOrderList());

		// Reloads only when MyHost marks the order list for update; handleResult clears that mark
		// after an order-list load.
		if (MyHost.getInstance().isUpdateOrderList()) {
			loadMagazineOrderList();
		}
	}
}
