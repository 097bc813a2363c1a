/*
 * Shows a magazine online: it reads an "onlineurl" extra, fetches the reader info through
 * OnlineReaderApi, and passes the catalog list to a category menu controller (on the cover page)
 * and to a content controller (as web page items). Moves between the cover, order, category and
 * content pages are tracked in pageStack: launchPage pushes or unwinds the stack, switchPage flips
 * the two ViewFlippers, and finishPage pops on back. onCreate runs initData, initView and loadData
 * in that order, because loading needs the URL and the controllers. Sharing uses the content
 * controller's current item.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.api.OnlineReaderApi;
import com.obvirio.epaper.magazine.api.entity.OnlineReaderResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineReaderResultInfo.OnlineReaderCatalogItemResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.entity.OnlineReadWebPageInfo;
import com.obvirio.epaper.sharesdk.onekeyshare.ShareManager;
import com.obvirio.epaper.widget.controller.OnlineReadCategoryMenuController;
import com.obvirio.epaper.widget.controller.OnlineReadCategoryMenuController.OnOnlineReadCategoryClickListener;
import com.obvirio.epaper.widget.controller.OnlineReadContentController;
import com.obvirio.epaper.widget.controller.OnlineReadContentController.OnOnlineReadContentClickListener;
import com.obvirio.epaper.widget.controller.SlideCutListView.RemoveDirection;
import com.obvirio.epaper.widget.controller.SlideCutListView.RemoveListener;

import java.util.ArrayList;
import java.util.Stack;

public class OnlineNewReadActivity extends AbstractOnlineReadActivity {

	OnlineReadContentController readContentController;
	OnlineReadCategoryMenuController readCategoryController;
	ViewFlipper vp_magreader, vp_magread_content;
	LinearLayout ll_magread_content, ll_mag_cover, ll_magread_order, ll_magread_category;
	OnlineReaderResultInfo mOnlineReaderResultInfo;
	String magOnlineUrl;
	ShareManager mShareManager;
	int mIndex = 0;

	private void launchToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, AccountManagementActivity.class);
		startActivity(intent);
	}

	final void launchToShare() {

		OnlineReadWebPageInfo item = readContentController.getCurItem();
		if (item != null) {
			String title = item.getCatelogItemInfo().getTitle();
			// The spaces keep the link apart from the title in the share text.
			String wap_url = " " + item.getCatelogItemInfo().getWap_href() + " ";
			mShareManager.share("我正在看：" + title + wap_url, item.getCatelogItemInfo().getTitle(),
					item.getWebImgUrl(), item.getWebImgUrl(), item.getCatelogItemInfo().getWap_href());
		}
	}

	/**
	 * Holds Integer page constants, newest on top; it is a raw Stack, so every read needs an
	 * Integer cast.
	 */
	Stack pageStack = new Stack();
	static final int PAGE_COVER = 0, PAGE_ORDER = 1, PAGE_CATEGORY = 2, PAGE_CONTENT = 3;

	/**
	 * The cover is child 1 of the outer flipper; every other page uses outer child 0 and picks an
	 * inner child: content 0, category 1, order 2. An unknown index changes nothing.
	 */
	private void switchPage(int index) {
		switch (index) {

		case PAGE_CATEGORY:
			vp_magreader.setDisplayedChild(0);
			vp_magread_content.setDisplayedChild(1);

			break;
		case PAGE_ORDER:
			vp_magreader.setDisplayedChild(0);
			vp_magread_content.setDisplayedChild(2);
			break;
		case PAGE_CONTENT:
			vp_magreader.setDisplayedChild(0);
			vp_magread_content.setDisplayedChild(0);
			break;
		case PAGE_COVER:
			vp_magreader.setDisplayedChild(1);
			break;
		}
	}

	/**
	 * Returns null for a null result; the download URL is set only when downloadBtn exists, and
	 * the online URL comes from the activity's extra rather than the result.
	 */
	Magazine createMagazine(OnlineReaderResultInfo result) {
		Magazine m = null;
		if (result != null) {
			m = new Magazine();
			m.setProductName(result.getName());
			m.setCoverPath(result.getImg());
			m.setId(result.getCid());
			m.setProductId(result.getPid());
			if (result.downloadBtn != null) {
				m.setUrl(result.downloadBtn.getDl());
			}
			m.setvType(result.getvType());
			m.setClassificationId(result.getClassificationId());
			m.setClassificationName(result.getClassificationName());
			m.setOnlineurl(magOnlineUrl);
			m.setPopularize_word(result.getPopularize_word());
		}
		return m;
	}

	/**
	 * Pops only while more than one page is stacked, so the bottom page stays and back then falls
	 * through to the default handling. Example: stack [content, category] pops category, shows
	 * content and returns true.
	 */
	public boolean finishPage() {
		if (pageStack.size() > 1) {
			int lastpage = (Integer) pageStack.pop();
			switch (lastpage) {
			case PAGE_ORDER:
			case PAGE_CATEGORY:
				vp_magread_content.setInAnimation(this, R.anim.push_right_in);
				vp_magread_content.setOutAnimation(this, R.anim.push_right_out);
				break;
			default:
				vp_magread_content.setInAnimation(this, R.anim.push_right_in);
				vp_magread_content.setOutAnimation(this, R.anim.push_right_in);
				break;
			}
			switchPage((Integer) pageStack.peek());
			return true;
		}
		return false;
	}

	@Override
	public void initData() {
		Bundle extras = getIntent().getExtras();
		// Without extras magOnlineUrl stays null and is still passed to the API in loadData.
		if (extras != null) {
			magOnlineUrl = extras.getString("onlineurl");
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.new_layout_activity_magreader);
		vp_magreader = (ViewFlipper) findViewById(R.id.vp_magreader);
		ll_mag_cover = (LinearLayout) findViewById(R.id.ll_mag_cover);
		vp_magread_content = (ViewFlipper) findViewById(R.id.vp_magread_content);
		ll_magread_content = (LinearLayout) findViewById(R.id.ll_magread_content);

		readContentController = new OnlineReadContentController(this);
		readContentController.setOnOnlineReadContentClickListener(new OnOnlineReadContentClickListener() {
			@Override
			public void OnBackClick() {
				finish();// 退出阅读器
			}

			@Override
			public void onBottomer1Clicked() {
				launchPage(PAGE_CATEGORY);
			}

			@Override
			public void onBottomer2Clicked() {
				launchToShare();
			}

			@Override
			public void onBottomer3Clicked() {
				launchPage(PAGE_ORDER);
			}

			@Override
			public void onBottomer4Clicked() {

			}

			@Override
			public void onJumpToOrder() {
				launchPage(PAGE_ORDER);
			}
		});
		ll_magread_content.addView(readContentController.getView());

		readCategoryController = new OnlineReadCategoryMenuController(this);
		readCategoryController
				.setOnOnlineReadCategoryClickListener(new OnOnlineReadCategoryClickListener() {
					@Override
					public void OnOnlineReadCategoryClick(
							OnlineReaderCatalogItemResultInfo result, int index) {
						// Only items whose read flag is 0 open; taps on the others are ignored.
						if (result.getRead() == 0) {
							readContentController.setPageChange(index);
							launchPage(PAGE_CONTENT);
						}
					}

					@Override
					public void OnBackClick() {
					}

				});
		ll_mag_cover.addView(readCategoryController.getView());
		// A swipe on any category row opens the content at page 0, whatever position was swiped.
		readCategoryController.lv
				.setRemoveListener(new RemoveListener() {

					@Override
					public void removeItem(RemoveDirection direction,
							int position) {
						readContentController.setPageChange(0);
						launchPage(PAGE_CONTENT);
					}
				});

		// Shows the cover without pushing it, so the stack starts empty and the first launchPage
		// call becomes its bottom entry.
		switchPage(0);

	}

	/**
	 * Works like clearing the top: a page already on the stack is reached by popping everything
	 * above it, and a new page is pushed. Example: [content, category, order] launching content
	 * pops order and category, leaving [content].
	 */
	public void launchPage(int index) {
		if (pageStack.contains(new Integer(index))) {
			switch (index) {
			case PAGE_ORDER:
			case PAGE_CATEGORY:
				vp_magread_content.setInAnimation(this, R.anim.push_right_in);
				vp_magread_content.setOutAnimation(this, R.anim.push_right_out);
				break;
			default:
				vp_magread_content.setInAnimation(this, R.anim.push_right_in);
				vp_magread_content.setOutAnimation(this, R.anim.push_right_in);
				break;
			}

			// The Integer is unboxed, so values are compared; the loop ends because contains
			// confirmed the page is there.
			while (((Integer) pageStack.peek()) != index) {
				pageStack.pop();
			}
		} else {
			switch (index) {
			case PAGE_ORDER:
			case PAGE_CATEGORY:
				vp_magread_content.setInAnimation(this, R.anim.push_left_in);
				vp_magread_content.setOutAnimation(this, R.anim.push_right_in);
				break;
			case PAGE_CONTENT:
				vp_magread_content.setInAnimation(this, R.anim.slide_in_right);
				vp_magread_content.setOutAnimation(this, R.anim.push_right_in);
				break;
			default:
				vp_magread_content.setInAnimation(this, R.anim.push_right_in);
				vp_magread_content.setOutAnimation(this, R.anim.push_right_in);
				break;
			}
			pageStack.push(new Integer(index));
		}
		switchPage(index);
	}

	@Override
	public void loadData() {
		OnlineReaderApi api = new OnlineReaderApi();
		api.getOnlineReader(
				this,
				magOnlineUrl,
				new LoadDataBaseRequest(this, true, "") {
					@Override
					public void onFinish(AsyncResult result) {
						super.onFinish(result);
						// Only a successful refresh result updates the views; the object is
						// assumed to be an OnlineReaderResultInfo.
						if (result != null && result.isSuccess()
								&& result.isRefresh()) {
							OnlineReaderResultInfo re = (OnlineReaderResultInfo) result
									.getObj();
							mOnlineReaderResultInfo = re;
							readContentController.setTitle(re.getName());
							updateOrderView();
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Back first steps down the page stack and closes the activity only when one page or none
		// is left.
		if (!finishPage()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsInitData = false;
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(this);
		mShareManager = new ShareManager(this);
		initData();
		initView();
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Releases the share manager before the activity goes away.
		mShareManager.destory();
		super.onDestroy();
	}



	/**
	 * Fills both controllers from the loaded result. When getIsSubscribe() is 0, every catalog
	 * item gets read 0 so all of them open from the menu; otherwise the list is passed with the
	 * read flags it came with. Nothing happens before a result is loaded.
	 */
	void updateOrderView() {
		if (mOnlineReaderResultInfo != null) {
			if (mOnlineReaderResultInfo.mList != null
					&& mOnlineReaderResultInfo.getIsSubscribe() == 0) {
				for (OnlineReaderCatalogItemResultInfo r : mOnlineReaderResultInfo.mList) {
					r.setRead(0);
				}
				readCategoryController.setCategory(mOnlineReaderResultInfo.mList);
			} else if (mOnlineReaderResultInfo.mList != null) {
				readCategoryController.setCategory(mOnlineReaderResultInfo.mList);
			}
			if (mOnlineReaderResultInfo.mList != null) {
				// Items are wrapped in list order, so the index from a category click matches the
				// page index given to setPageChange.
				ArrayList<OnlineReadWebPageInfo> list = new ArrayList<OnlineReadWebPageInfo>();
				for (OnlineReaderCatalogItemResultInfo info : mOnlineReaderResultInfo.mList) {
					OnlineReadWebPageInfo item = new OnlineReadWebPageInfo();
					item.setCatelogItemInfo(info);
					list.add(item);
				}
				readContentController.setData(list);
			}
			// The title is set on the back bar too, besides the content controller's title set in
			// loadData.
			TextView tv_title = (TextView) findViewById(R.id.tv_magread_back_title);
			tv_title.setText(mOnlineReaderResultInfo.getName());
		}
	}
}
