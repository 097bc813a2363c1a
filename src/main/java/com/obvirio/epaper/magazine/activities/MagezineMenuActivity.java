/*
 * Shows one magazine for online reading: a catalogue list and a content pager, held by two
 * controllers and arranged in two nested ViewFlippers. onCreate runs initData, which reads the
 * "onlineurl" extra, then initView, which builds the controllers and their callbacks, then
 * loadData. The loadData callback stores the fetched catalogue and feeds it to both controllers
 * through updateOrderView. Navigation goes through launchPage, which keeps pageStack as a history
 * of page constants, and finishPage, which pops that history on back. switchPage maps a page
 * constant onto the flipper children.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.magazine.api.OnlineReaderApi;
import com.obvirio.epaper.magazine.api.entity.OnlineReaderResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineReaderResultInfo.OnlineReaderCatalogItemResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.entity.OnlineReadWebPageInfo;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.sharesdk.onekeyshare.ShareManager;
import com.obvirio.epaper.widget.controller.OnlineReadCategoryMenuController;
import com.obvirio.epaper.widget.controller.OnlineReadCategoryMenuController.OnOnlineReadCategoryClickListener;
import com.obvirio.epaper.widget.controller.OnlineReadContentController;
import com.obvirio.epaper.widget.controller.OnlineReadContentController.OnOnlineReadContentClickListener;
import com.obvirio.epaper.widget.controller.SlideCutListView.RemoveDirection;
import com.obvirio.epaper.widget.controller.SlideCutListView.RemoveListener;
import com.obvirio.epaper.magazine.R;

import java.util.ArrayList;
import java.util.Stack;

public class MagezineMenuActivity extends AbstractOnlineReadActivity {
	LinearLayout ll_magread_content;
	LinearLayout ll_magread_category;
	LinearLayout ll_magread_order;
	LinearLayout ll_mag_cover;
	/**
	 * Inner flipper: child 0 is content; children 1 and 2 are reached by PAGE_CATEGORY and
	 * PAGE_ORDER.
	 */
	ViewFlipper vp_magread_content;
	/**
	 * Outer flipper: child 0 is shown for the content, category and order pages, child 1 for the
	 * cover and menu pages.
	 */
	ViewFlipper vp_magreader;
	Button mMenuBt;
	
	OnlineReadCategoryMenuController readCategoryController;
	OnlineReadContentController readContentController;
	
	/**
	 * Page constants used both as pageStack entries and as switchPage arguments; their values are
	 * not flipper indexes.
	 */
	static final int PAGE_COVER = 0;
	static final int PAGE_ORDER = 1;
	static final int PAGE_CATEGORY = 2;
	static final int PAGE_CONTENT = 3;
	static final int PAGE_MENU = 4;
	
	int mIndex = 0;
	/**
	 * History of launched pages as Integer, with the page on screen on top; it starts empty
	 * because the cover shown by initView is never pushed.
	 */
	Stack pageStack = new Stack();
	OnlineReaderResultInfo mOnlineReaderResultInfo;
	/**
	 * Null when the extra is absent; passed to the reader API and copied into each Magazine built
	 * by createMagazine.
	 */
	String magOnlineUrl;//在线阅读URL
	ShareManager mShareManager;

	private void launchToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, AccountManagementActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Does nothing when the content controller has no current page. The message is a fixed prefix,
	 * the title and the WAP link padded with spaces; the title, the image URL (twice) and the link
	 * are also passed separately.
	 */
	final void launchToShare(){
		OnlineReadWebPageInfo readPageInfo = readContentController.getCurItem();
		if (readPageInfo != null) {
			String title = readPageInfo.getCatelogItemInfo().getTitle();
			String url = " " + readPageInfo.getCatelogItemInfo().getWap_href() + " ";
				mShareManager.share("我正在看："+title +url, 
						readPageInfo.getCatelogItemInfo().getTitle(),
						readPageInfo.getWebImgUrl(),
						readPageInfo.getWebImgUrl(),
					readPageInfo.getCatelogItemInfo().getWap_href());
		}
	}
	
	/**
	 * PAGE_MENU shows the same outer child as PAGE_COVER but also resets the inner flipper to
	 * content, so content is ready when the outer flipper switches back; unknown values change
	 * nothing.
	 */
	final void switchPage(int page){
		switch(page){
		case PAGE_COVER:
			vp_magreader.setDisplayedChild(1);
			break;
		case PAGE_CONTENT:
			vp_magreader.setDisplayedChild(0);
			vp_magread_content.setDisplayedChild(0);
			break;
		case PAGE_CATEGORY:
			vp_magreader.setDisplayedChild(0);
			vp_magread_content.setDisplayedChild(1);
			break;
		case PAGE_ORDER:
			vp_magreader.setDisplayedChild(0);
			vp_magread_content.setDisplayedChild(2);
			break;
		case PAGE_MENU:
			vp_magreader.setDisplayedChild(1);
			vp_magread_content.setDisplayedChild(0);
			break;
		}
	}
	
	/**
	 * Copies the fetched catalogue's metadata into a Magazine; returns null for null input, leaves
	 * the URL unset when there is no download button, and records magOnlineUrl as the online URL.
	 */
	Magazine createMagazine(OnlineReaderResultInfo resultInfo){
		if (resultInfo == null) {
			return null;
		}
		Magazine magazine = new Magazine();
		magazine.setProductName(resultInfo.getName());
		magazine.setCoverPath(resultInfo.getImg());
		magazine.setId(resultInfo.getCid());
		magazine.setProductId(resultInfo.getPid());
		if (resultInfo.downloadBtn != null) {
			magazine.setUrl(resultInfo.downloadBtn.getDl());
		}
		magazine.setvType(resultInfo.getvType());
		magazine.setClassificationId(resultInfo.getClassificationId());
		magazine.setClassificationName(resultInfo.getClassificationName());
		magazine.setOnlineurl(magOnlineUrl);
		magazine.setPopularize_word(resultInfo.getPopularize_word());
		return magazine;
	}
	
	/**
	 * Steps back one page: pops the current page, picks the exit animation by what was popped, and
	 * shows the new top. It returns false with zero or one entries, so the last page is never
	 * popped; [CONTENT, CATEGORY] pops CATEGORY and shows CONTENT, and a second call sees one
	 * entry and returns false.
	 */
	public boolean finishPage(){
		if (pageStack.size() > 1) {
			switch((Integer)pageStack.pop()){
			case PAGE_CATEGORY:
			case PAGE_ORDER:
				vp_magread_content.setInAnimation(this, R.anim.slide_in_left);
				vp_magread_content.setOutAnimation(this, R.anim.slide_out_right);
				break;
			default:
				vp_magread_content.setInAnimation(this, R.anim.slide_in_left);
				vp_magread_content.setOutAnimation(this, R.anim.slide_in_left);
				break;
			}
			switchPage((Integer)pageStack.peek());
			return true;
		}
		return false;
	}
	
	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			magOnlineUrl = bundle.getString("onlineurl");
		}
	}

	/**
	 * Controllers are created and their views attached before any data arrives; the loadData
	 * callback fills them later.
	 */
	@Override
	public void initView() {
		setContentView(R.layout.magezine_menu_activity_layout);
		vp_magreader = (ViewFlipper)findViewById(R.id.vp_magreader);
		ll_mag_cover= (LinearLayout)findViewById(R.id.ll_mag_cover);
		vp_magread_content = (ViewFlipper)findViewById(R.id.vp_magread_content);
		ll_magread_content = (LinearLayout)findViewById(R.id.ll_magread_content);
		
		readContentController = new OnlineReadContentController(this);
		readContentController.setOnOnlineReadContentClickListener(new OnOnlineReadContentClickListener() {
			@Override
			public void OnBackClick() {
				MagezineMenuActivity.this.finish();
			}
			
			@Override
			public void onBottomer4Clicked() {
			}
			
			@Override
			public void onBottomer3Clicked() {
				launchPage(PAGE_ORDER);
			}
			
			@Override
			public void onBottomer2Clicked() {
				launchToShare();
			}
			
			@Override
			public void onBottomer1Clicked() {
				launchPage(PAGE_CATEGORY);
			}

			@Override
			public void onJumpToOrder() {
				launchPage(PAGE_ORDER);
			}
		});
		ll_magread_content.addView(readContentController.getView());
		
		readCategoryController = new OnlineReadCategoryMenuController(this);
		readCategoryController.setOnOnlineReadCategoryClickListener(new OnOnlineReadCategoryClickListener() {
			@Override
			public void OnBackClick() {
			}
			
			@Override
			public void OnOnlineReadCategoryClick(OnlineReaderCatalogItemResultInfo item,int index) {
				// Only entries with read == 0 open, and index selects the content page;
				// updateOrderView sets read to 0 on every entry when getIsSubscribe() is 0.
				if(item.getRead() == 0){
					readContentController.setPageChange(index);
					launchPage(PAGE_CONTENT);
					mMenuBt.setVisibility(View.VISIBLE);
				}else{//异常参数
					ToastUtil.ToastShort(MagezineMenuActivity.this, getString(R.string.read_false_parameter_error));
				}
			}
		});
		ll_mag_cover.addView(readCategoryController.getView());

		//侧滑删除效果
		readCategoryController.lv.setRemoveListener(new RemoveListener() {
			// A swipe on any catalogue row opens the content at its first page, whichever row was
			// swiped.
			@Override
			public void removeItem(RemoveDirection direction, int position) {
				readContentController.setPageChange(0);
				launchPage(PAGE_CONTENT);
				mMenuBt.setVisibility(View.VISIBLE);
			}
		});

		// mMenuBt is assigned after the listeners above that use it; they only run on user input,
		// after initView has returned.
		mMenuBt = (Button) findViewById(R.id.bt_menu);
		mMenuBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the catalogue without touching pageStack; the button stays hidden
				// until a content page is opened again.
				switchPage(PAGE_COVER);
				mMenuBt.setVisibility(View.GONE);
			}
		});
		
		Button closeBt = (Button)findViewById(R.id.bt_close);
		closeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MagezineMenuActivity.this.finish();
			}
		});
		
		// Initial page; it is not pushed onto pageStack.
		switchPage(PAGE_COVER);
		
	}
	
	/**
	 * Navigates to page. If page is already in the history, the entries above it are popped so it
	 * is on top again, with back-style animations; otherwise it is pushed with forward animations
	 * (zoom-in for content). From [CONTENT, CATEGORY], launchPage(PAGE_CONTENT) leaves [CONTENT],
	 * and launchPage(PAGE_ORDER) then gives [CONTENT, ORDER].
	 */
	public void launchPage(int page){
		if (pageStack.contains(new Integer(page))) {
			switch(page){
			case PAGE_CATEGORY:
			case PAGE_ORDER:
				vp_magread_content.setInAnimation(this, R.anim.slide_in_left);
				vp_magread_content.setOutAnimation(this, R.anim.slide_out_right);
				break;
			default:
				vp_magread_content.setInAnimation(this, R.anim.slide_in_left);
				vp_magread_content.setOutAnimation(this, R.anim.slide_in_left);
				break;
			}
			// Ends because contains() found page, so popping reaches it before the stack empties.
			while(((Integer)pageStack.peek()).intValue() != page){
				pageStack.pop();
			}
		}else{
			switch(page){
			case PAGE_CONTENT:
				vp_magread_content.setInAnimation(this, R.anim.card_zoomin);
				vp_magread_content.setOutAnimation(this, R.anim.slide_in_left);
				break;
			case PAGE_CATEGORY:
			case PAGE_ORDER:
				vp_magread_content.setInAnimation(this, R.anim.slide_in_right);
				vp_magread_content.setOutAnimation(this, R.anim.slide_in_left);
				break;
			default:
				vp_magread_content.setInAnimation(this, R.anim.slide_in_left);
				vp_magread_content.setOutAnimation(this, R.anim.slide_in_left);
				break;
			}
			pageStack.push(new Integer(page));
		}
		switchPage(page);
	}

	/**
	 * Always requested as a refresh; the callback still returns unless the result is both
	 * successful and flagged as a refresh.
	 */
	@Override
	public void loadData() {
		OnlineReaderApi readerApi = new OnlineReaderApi();
		readerApi.getOnlineReader(this, magOnlineUrl, new LoadDataBaseRequest(this, true, "") {
            @Override
            public void onFinish(AsyncResult result) {
                super.onFinish(result);
                
                if (null == result || !result.isSuccess() || !result.isRefresh()) {
                    return;
                }
                OnlineReaderResultInfo resultInfo = (OnlineReaderResultInfo) result.getObj();
                // Kept in a field because updateOrderView reads the catalogue from there.
                MagezineMenuActivity.this.mOnlineReaderResultInfo = resultInfo;
                
				readContentController.setTitle(resultInfo.getName());
				MagezineMenuActivity.this.updateOrderView();
            }
            
        });
	}
	
	/**
	 * Back first walks pageStack; only when it holds one entry or none does the activity finish
	 * the normal way.
	 */
	@Override
	public void onBackPressed() {
		if (!finishPage()) {
			super.onBackPressed();
		}
	}

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mIsInitData is inherited and cleared before super.onCreate. The three setup steps are
		// then called here in this order because initData sets magOnlineUrl for loadData and
		// initView creates the controllers that the loadData callback uses.
		mIsInitData = false;
		super.onCreate(savedInstanceState);
		// Created before initView so the share action always has a manager.
		mShareManager = new ShareManager(this);
		initData();
		initView();
		loadData();
	}
	
	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		mShareManager.destory();
		super.onDestroy();
	}

	//立即刷新订阅状态,订阅状态已变，更新目录
    void updateOrderView() {
        // Does nothing until a catalogue has been fetched. With a list, it feeds the category
        // controller and builds one OnlineReadWebPageInfo per entry for the content controller, in
        // the same order as the list given to setCategory. The magazine name label is set even
        // when the list is null.
        if (mOnlineReaderResultInfo == null) {//目录数据为空
            return;
        } else {
            if (mOnlineReaderResultInfo.mList != null) {
                //未订阅
                if (mOnlineReaderResultInfo.getIsSubscribe() == 0) {
                    // When not subscribed, every entry is marked read = 0 before display, which
                    // the category click handler requires before it opens an entry.
                    ArrayList<OnlineReaderCatalogItemResultInfo> arrayList = mOnlineReaderResultInfo.mList;
                    for (OnlineReaderCatalogItemResultInfo itemResultInfo : arrayList) {
                        itemResultInfo.setRead(0);
                    }
                    readCategoryController.setCategory(mOnlineReaderResultInfo.mList);
                    
                } else {
                    readCategoryController.setCategory(mOnlineReaderResultInfo.mList);
                }
            }
            
            //页面赋值
            ArrayList list = new ArrayList();
            // Without a list, the content controller keeps whatever data it had.
            if (mOnlineReaderResultInfo.mList != null) {
                for (OnlineReaderCatalogItemResultInfo item : mOnlineReaderResultInfo.mList) {
                    OnlineReadWebPageInfo webPageInfo = new OnlineReadWebPageInfo();
                    webPageInfo.setCatelogItemInfo(item);
                    list.add(webPageInfo);
                }
                readContentController.setData(list);
            }
            TextView titleTxt = (TextView)findViewById(R.id.tv_mag_name);
            titleTxt.setText(mOnlineReaderResultInfo.getName());

        }
    }
}
