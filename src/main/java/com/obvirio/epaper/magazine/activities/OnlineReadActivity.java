/*
 * Shows a magazine's online edition as four pages: cover, content, category list and order page.
 * The pages sit in two nested ViewFlippers, and four controllers send their callbacks back here to
 * move between pages. The reader info loaded from the intent's "onlineurl" extra is kept in one
 * field and shared by every handler. Its subscribe flag, where 0 means subscribed, decides whether
 * catalog entries are unlocked, what bottom button 4 does and the content controller's order
 * status. Navigation goes through launchPage and finishPage, which keep a stack of page numbers so
 * Back retraces the opened pages before the activity closes.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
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
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.sharesdk.onekeyshare.ShareManager;
import com.obvirio.epaper.widget.controller.OnlineReadCategoryController;
import com.obvirio.epaper.widget.controller.OnlineReadCategoryController.OnOnlineReadCategoryClickListener;
import com.obvirio.epaper.widget.controller.OnlineReadContentController;
import com.obvirio.epaper.widget.controller.OnlineReadContentController.OnOnlineReadContentClickListener;
import com.obvirio.epaper.widget.controller.OnlineReadCoverController;
import com.obvirio.epaper.widget.controller.OnlineReadOrderController;
import com.obvirio.epaper.widget.controller.OnlineReadOrderController.OnOnlineReadOrderClickListener;

import java.util.ArrayList;
import java.util.Stack;

public class OnlineReadActivity extends AbstractOnlineReadActivity {
    /**
     * Page ids used both as page stack entries and as switch keys; switchPage maps each one to
     * flipper children.
     */
    static final int PAGE_COVER = 0;
    static final int PAGE_ORDER = 1;
    static final int PAGE_CATEGORY = 2;
    static final int PAGE_CONTENT = 3;
    /**
     * Outer flipper: child 0 holds the inner page flipper and child 1 holds the cover.
     */
    ViewFlipper vp_magreader;
    LinearLayout ll_mag_cover;
    /**
     * Inner flipper: child 0 is content, 1 is category and 2 is order; its in and out animations
     * are set before each switch.
     */
    ViewFlipper vp_magread_content;
    LinearLayout ll_magread_order;
    LinearLayout ll_magread_category;
    LinearLayout ll_magread_content;

    /**
     * Stays null when the intent has no extras; it is passed to the reader API and copied into any
     * Magazine built for download.
     */
    String magOnlineUrl;

    OnlineReadCoverController readCoverController;
    OnlineReadContentController readContentController;
    // history of opened pages; the top entry is the page currently shown
    Stack pageStack = new Stack();

    /**
     * Null until the first successful, refreshed load, so every handler that reads the subscribe
     * flag checks it first.
     */
    OnlineReaderResultInfo mOnlineReaderResultInfo;

    OnlineReadCategoryController readCategoryController;
    OnlineReadOrderController readOrderController;

    @Override
    public void initData() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            magOnlineUrl = data.getString("onlineurl");
            Log.e(">>>" + magOnlineUrl);

        }

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_magreader);

        vp_magreader = (ViewFlipper) findViewById(R.id.vp_magreader);

        ll_mag_cover = (LinearLayout) findViewById(R.id.ll_mag_cover);

        vp_magread_content = (ViewFlipper) findViewById(R.id.vp_magread_content);
        ll_magread_order = (LinearLayout) findViewById(R.id.ll_magread_order);
        ll_magread_category = (LinearLayout) findViewById(R.id.ll_magread_category);

        ll_magread_content = (LinearLayout) findViewById(R.id.ll_magread_content);

        readCoverController = new OnlineReadCoverController(this);
        // After the first touch, PAGE_CONTENT is already on the stack, so later touch events pop
        // back to it instead of pushing it again; returning false leaves the event unconsumed.
        readCoverController.setCoverOnTouch(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                launchPage(PAGE_CONTENT);
                return false;
            }
        });
        ll_mag_cover.addView(readCoverController.getView());

        readContentController = new OnlineReadContentController(this);
        readContentController.setOnOnlineReadContentClickListener(new OnOnlineReadContentClickListener() {

            @Override
            public void onJumpToOrder() {
                // Each jump to the order page reloads it with the current subscribe flag, so it
                // shows the latest state after an order.
                launchPage(PAGE_ORDER);
                if (mOnlineReaderResultInfo != null) {
                    readOrderController.loadData(mOnlineReaderResultInfo.getIsSubscribe());
                }
            }

            @Override
            public void onBottomer4Clicked() {
                // When subscribed (flag 0), button 4 downloads the issue as a Magazine built from
                // the loaded info; otherwise it opens the order page just as button 3 does.
                if (mOnlineReaderResultInfo != null) {
                    if (mOnlineReaderResultInfo.getIsSubscribe() == 0) {
                        Magazine mag = createMagazine(mOnlineReaderResultInfo);
                        if (mag != null) {
                            downloadSubscribedMag(mag);
                        }

                    } else {
                        launchPage(PAGE_ORDER);
                        if (mOnlineReaderResultInfo != null) {
                            readOrderController.loadData(mOnlineReaderResultInfo.getIsSubscribe());
                        }

                    }
                }
            }

            @Override
            public void onBottomer3Clicked() {
                launchPage(PAGE_ORDER);
                if (mOnlineReaderResultInfo != null) {
                    readOrderController.loadData(mOnlineReaderResultInfo.getIsSubscribe());
                }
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
            public void OnBackClick() {
                finish();
            }
        });
        ll_magread_content.addView(readContentController.getView());
        readCategoryController = new OnlineReadCategoryController(this);
        readCategoryController.setOnOnlineReadCategoryClickListener(new OnOnlineReadCategoryClickListener() {

            @Override
            public void OnOnlineReadCategoryClick(OnlineReaderCatalogItemResultInfo resultinfo, int index) {
                // A read value of 0 marks an open entry: the content pager moves to that index
                // before the content page is shown, while a locked entry leads to the order page.
                if (resultinfo.getRead() == 0) {
                    readContentController.setPageChange(index);
                    launchPage(PAGE_CONTENT);
                } else {
                    launchPage(PAGE_ORDER);
                    if (mOnlineReaderResultInfo != null) {
                        readOrderController.loadData(mOnlineReaderResultInfo.getIsSubscribe());
                    }
                }
            }

            @Override
            public void OnBackClick() {
                // Back from the category list pops only one stack entry and shows the page below
                // it.
                finishPage();
            }
        });
        ll_magread_category.addView(readCategoryController.getView());

        readOrderController = new OnlineReadOrderController(this);
        readOrderController.setOnOnlineReadOrderClickListener(new OnOnlineReadOrderClickListener() {

            @Override
            public void onOrderSuccess() {
                // The flag is set locally, so updateOrderView can unlock every catalog entry
                // without reloading from the server.
                if (mOnlineReaderResultInfo != null) {
                    mOnlineReaderResultInfo.setIsSubscribe(0);// 订购成功
                }
                updateOrderView();
            }

            @Override
            public void onOpenSpecialMemSuccess() {
            }

            @Override
            public void onBackClick() {
                finishPage();
            }
        });
        ll_magread_order.addView(readOrderController.getView());

        // The cover is shown directly and is not pushed, so the first stack entry is the page
        // launched from the cover.
        switchPage(PAGE_COVER);
    }

    /**
     * Passes the loaded info to the category and content controllers; it runs after a refreshed
     * load and again after a successful order.
     */
    void updateOrderView() {
        if (mOnlineReaderResultInfo != null) {

            // When subscribed, every entry's read flag is cleared first, so the category list
            // shows all entries unlocked; otherwise the list goes through as received.
            if (mOnlineReaderResultInfo.mList != null && mOnlineReaderResultInfo.getIsSubscribe() == 0) {
                for (OnlineReaderCatalogItemResultInfo item : mOnlineReaderResultInfo.mList) {
                    item.setRead(0);// 1:lock 0:available
                }
                readCategoryController.setCategory(mOnlineReaderResultInfo.mList);
            } else if (mOnlineReaderResultInfo.mList != null) {
                readCategoryController.setCategory(mOnlineReaderResultInfo.mList);
            }
            if (mOnlineReaderResultInfo.mList != null) {
                // The content controller gets one web page entry wrapping each catalog item, in
                // catalog order.
                ArrayList<OnlineReadWebPageInfo> temList = new ArrayList<OnlineReadWebPageInfo>();
                for (OnlineReaderCatalogItemResultInfo item : mOnlineReaderResultInfo.mList) {
                    OnlineReadWebPageInfo info = new OnlineReadWebPageInfo();
                    info.setCatelogItemInfo(item);
                    temList.add(info);
                }
                readContentController.setData(temList);
            }

            if (mOnlineReaderResultInfo.getIsSubscribe() == 0) {
                readContentController.setOlderStatus(true);
            } else {
                readContentController.setOlderStatus(false);
            }
        }
    }

    /**
     * A page already on the stack is brought back to the top by popping the entries above it; a
     * new page is pushed. Since a page is pushed only when absent, no page appears twice. For
     * example, launchPage(PAGE_CONTENT) on [CONTENT, CATEGORY, ORDER] pops ORDER and CATEGORY,
     * leaving [CONTENT]. launchPage(PAGE_ORDER) on [CONTENT] gives [CONTENT, ORDER].
     */
    public void launchPage(int page) {
        if (pageStack.contains(new Integer(page))) {
            switch (page) {

                // Returning to a page uses a different animation pair than opening it fresh.
                case PAGE_COVER:
                    vp_magread_content.setInAnimation(this, R.anim.scale_in);
                    vp_magread_content.setOutAnimation(this, R.anim.scale_in);
                    break;
                case PAGE_ORDER:
                case PAGE_CATEGORY:
                    vp_magread_content.setInAnimation(this, R.anim.scale_in);
                    vp_magread_content.setOutAnimation(this, R.anim.slide_left_out);
                    break;
                case PAGE_CONTENT:
                    vp_magread_content.setInAnimation(this, R.anim.scale_in);
                    vp_magread_content.setOutAnimation(this, R.anim.scale_in);
                    break;
            }
            // The peeked Integer is unboxed and compared as an int value; the loop always ends
            // because contains confirmed the page is on the stack.
            while (((Integer) pageStack.peek()) != page) {
                pageStack.pop();
            }

        } else {

            switch (page) {
                case PAGE_COVER:
                    vp_magread_content.setInAnimation(this, R.anim.scale_in);
                    vp_magread_content.setOutAnimation(this, R.anim.scale_in);
                    break;
                case PAGE_ORDER:
                case PAGE_CATEGORY:
                    vp_magread_content.setInAnimation(this, R.anim.slide_right_in);
                    vp_magread_content.setOutAnimation(this, R.anim.scale_in);
                    break;
                case PAGE_CONTENT:
                    vp_magread_content.setInAnimation(this, R.anim.slide_left_in);
                    vp_magread_content.setOutAnimation(this, R.anim.scale_in);
                    break;
            }

            pageStack.push(new Integer(page));
        }
        switchPage(page);
    }

    /**
     * Only changes which flipper children are visible and leaves the stack alone, so callers must
     * keep the stack in step.
     */
    private void switchPage(int i) {
        switch (i) {
            case PAGE_COVER:
                vp_magreader.setDisplayedChild(1);
                break;
            case PAGE_ORDER:
                vp_magreader.setDisplayedChild(0);
                vp_magread_content.setDisplayedChild(2);
                break;
            case PAGE_CATEGORY:
                vp_magreader.setDisplayedChild(0);
                vp_magread_content.setDisplayedChild(1);
                break;
            case PAGE_CONTENT:
                vp_magreader.setDisplayedChild(0);
                vp_magread_content.setDisplayedChild(0);
                break;
        }

    }

    /**
     * Pops the current page and shows the new top, returning true; with one entry or none it does
     * nothing and returns false. For example, [CONTENT, CATEGORY] becomes [CONTENT] and shows
     * content; a second call returns false.
     */
    public boolean finishPage() {
        boolean result = false;
        if (pageStack.size() > 1) {
            Integer result2 = (Integer) pageStack.pop();
            // Animations are picked by the page being left, which is the one just popped.
            switch (result2) {
                case PAGE_COVER:
                case PAGE_CONTENT:
                    vp_magread_content.setInAnimation(this, R.anim.scale_in);
                    vp_magread_content.setOutAnimation(this, R.anim.scale_in);
                    break;
                case PAGE_ORDER:
                case PAGE_CATEGORY:
                    vp_magread_content.setInAnimation(this, R.anim.scale_in);
                    vp_magread_content.setOutAnimation(this, R.anim.slide_left_out);
                    break;
            }
            switchPage((Integer) pageStack.peek());
            result = true;
        }
        return result;

    }

    @Override
    public void loadData() {
        OnlineReaderApi api = new OnlineReaderApi();
        // Only a result that is both successful and flagged as refresh updates the stored info and
        // the controllers; any other result leaves them unchanged.
        api.getOnlineReader(this, magOnlineUrl, new LoadDataBaseRequest(this, true, "") {
            @Override
            public void onFinish(AsyncResult result) {
                super.onFinish(result);
                if (result != null && result.isSuccess()) {

                    if (result.isRefresh()) {
                        OnlineReaderResultInfo item = (OnlineReaderResultInfo) result.getObj();
                        mOnlineReaderResultInfo = item;
                        readCoverController.setTitle(item.getName());
                        readCoverController.setCover(item.getCover_img());
                        readContentController.setTitle(item.getName());

                        readCategoryController.setTitle(item.getName());

                        readOrderController.setTitle(R.string.more_set_my_order);
                        readOrderController.setMagTitle(item.getName());
                        // The subscribe button's href becomes the URL of the order page.
                        readOrderController.setMagOrderPageUrl(item.subscribeBtn.getHref());
                        updateOrderView();
                    }
                }
            }
        });

    }

    /**
     * Returns null for null data; the download URL is set only when the info carries a download
     * button and is otherwise left unset.
     */
    Magazine createMagazine(OnlineReaderResultInfo data) {
        if (data == null)
            return null;
        Magazine item = new Magazine();

        item.setProductName(data.getName());
        item.setCoverPath(data.getImg());
        item.setId(data.getCid());
        item.setProductId(data.getPid());
        if(data.downloadBtn!=null){
            item.setUrl(data.downloadBtn.getDl());    
        }
   
        item.setvType(data.getvType());
        item.setClassificationId(data.getClassificationId());
        item.setClassificationName(data.getClassificationName());
        item.setOnlineurl(this.magOnlineUrl);
        item.setPopularize_word(data.getPopularize_word());
        return item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsInitData = false;
        super.onCreate(savedInstanceState);
        App.getApp().addActivity(this);
        mShareManager = new ShareManager(this);
        // initData and initView must come before loadData, because its callback uses the URL and
        // all four controllers.
        initData();
        initView();
        loadData();
    }

    @Override
    public void onBackPressed() {

        // Back first walks down the page stack; once only one page is left, the default handling
        // closes the activity.
        if (!finishPage()) {
            super.onBackPressed();
        }

    }

    private void launchToLogin() {
        Intent intent = new Intent();
        intent.setClass(OnlineReadActivity.this,
                AccountManagementActivity.class);
        startActivity(intent);
    }

    @Override
	protected void onDestroy() {
		// Releases the share manager created in onCreate.
		mShareManager.destory();
		super.onDestroy();
	}

	ShareManager mShareManager;

	final void launchToShare() {
		OnlineReadWebPageInfo curItem = readContentController.getCurItem();
		if (curItem != null) {

			String type = curItem.getCatelogItemInfo().getTitle();
			String ico_description =  " "+curItem.getCatelogItemInfo().getWap_href()+" ";
			String content = "我正在看："
					+type+ico_description;
			mShareManager.share(content, curItem.getCatelogItemInfo().getTitle(),
					curItem.getWebImgUrl(), curItem.getWebImgUrl(),
					curItem.getCatelogItemInfo().getWap_href());
		}
	}

}
