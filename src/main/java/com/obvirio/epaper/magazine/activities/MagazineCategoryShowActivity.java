/*
 * Shows magazine categories: on each resume it asks the magazine API for the channel list, takes
 * the href of the first second-level-category channel as the page URL, and fetches that page
 * through a LoadCategoryTask that hands off to a CacheXmlAsynTask. Results return through
 * handleResult, where mLoadXmlState decides whether a page is the top-level category list
 * (renderView) or a single sub-category (SubRenderView). After the top-level list renders,
 * updateMagazinSub loads sub-categories one at a time, each result triggering the next, and fills
 * mMagazineInfoList for the adapter. The screen also starts searches and subscribes to a magazine
 * through a confirmation dialog and SubscribeMagazineTask.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.MagazineInfoViewAdapter;
import com.obvirio.epaper.magazine.api.MagazineApi;
import com.obvirio.epaper.magazine.api.entity.MagChannelListResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.CacheXmlAsynTask;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.MyHost;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlImage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;
import com.obvirio.epaper.widget.CustomListView;
import com.obvirio.epaper.widget.SoftKeyboardUtil;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshCustomScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that acts as the IAsyncTaskHandler for its own CacheXmlAsynTask, so every cached XML
 * load it starts reports back to handleResult here; it also receives AccountManager login
 * callbacks.
 */
public class MagazineCategoryShowActivity extends BaseActivity implements
        IAsyncTaskHandler, AccountManager.OnUserLoginLisenter {

    private static final String TAG_MCA = "mca";
    /**
     * The one cache-loading task whose result is expected next; replaced on every load so older
     * requests are cancelled first.
     */
    CacheXmlAsynTask mCacheXmlAsynTask;
    MagazineInfoViewAdapter mAdapter;
    CustomListView Magezinelist;
    /**
     * Maps a result's cache file name to the list of Magazine objects parsed for that
     * sub-category; rebuilt empty each time the top-level list renders.
     */
    Map mMagazineInfoList;
    /**
     * XmlItem entries of the top-level categories in page order; updateMagazinSub walks this list
     * by mCurIndex.
     */
    List titleItems;
    /**
     * Magazine the subscribe dialog was opened for; SubscribeMagazineTask marks it subscribed on
     * success.
     */
    Magazine mCurMageMagazine;
    /**
     * url is the category page address taken from the channel list, and its query part is reused
     * by startSearch; mTitle, mPrice and mMageID feed the subscribe dialog and request.
     */
    String url, mTitle, mMageID;
    float mPrice;

    private PullToRefreshCustomScrollView scrollView;

    private final String cacheFileName = "category.xml";
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    private int mLoadXmlState = 0;// 0 代表加载一级导航页，１代表的是二级导航页，
    /**
     * Index in titleItems of the next sub-category to load; reset to 0 in renderView.
     */
    int mCurIndex = 0;
    private AccountManager mAccountManager;
    protected DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        mAccountManager = new AccountManager(this);
        mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();

        Magezinelist = (CustomListView) this.findViewById(R.id.magazinelayoutlist);
        mAdapter = new MagazineInfoViewAdapter(this);
        Magezinelist.setAdapter(mAdapter);
        scrollView = (PullToRefreshCustomScrollView) findViewById(R.id.scrollview);
        // Pulling in either direction reloads the whole tree, top-level list first, then every
        // sub-category.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                loadCategory();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadCategory();
            }
        });
        // search view
        final EditText text = (EditText) findViewById(R.id.searchMag);
        // Any editor action, including the Enter key, searches the current text; returning true
        // consumes the event.
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String str = text.getText().toString();
                startSearch(str);
                return true;
            }
        });

        // 回退按钮
        Button backbutton = (Button) findViewById(R.id.btn_back_cate);
        backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            finish();
			}
        });
        mLoadXmlState = 0;
        // Hides the app-wide floating music bar while the soft keyboard is shown and restores it
        // when the keyboard closes; nothing happens when no bar exists.
        SoftKeyboardUtil.addOnSoftKeyBoardVisibleListener(this, new SoftKeyboardUtil.OnSoftKeyBoardVisibleListener() {

            @Override
            public void onSoftKeyBoardVisible(boolean visible) {
                if (App.getApp().getFloatingMusicBar() == null) {
                    return;
                }
                if (visible) {
                    App.getApp().getFloatingMusicBar().CloseWin();
                } else {
                    App.getApp().getFloatingMusicBar().show();
                }

            }
        });

    }


    // 从云端拿出所有的数据，然后在客户端进行显示
    @SuppressLint("NewApi")
    final void loadCategory() {
        // 读取本地的文件
        Common.loadFileFromCache(this, cacheFileName);
        // State 0 makes the next successful handleResult treat its page as the top-level list.
        mLoadXmlState = 0;

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(url);
        // Cancels any earlier top-level task so its cache load is not started after this one.
        stopLoadCategoryTask();
        // The three-argument constructor uses category.xml as the cache name for the top-level
        // page.
        mLoadCategoryTask = new LoadCategoryTask(this, getParent(),true);
        // From Honeycomb on, AsyncTask.execute runs tasks serially, so the thread pool executor is
        // used to avoid queueing behind other tasks.
        if (Utils.isHoneycombOrHigher()) {
            mLoadCategoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stringBuffer.toString());
        } else {
            mLoadCategoryTask.execute(stringBuffer.toString());
        }
    }

    private LoadCategoryTask mLoadCategoryTask;

    @SuppressLint("NewApi")
    private void loadCategorySub(boolean refresh, String category, String url) {
        // Cache name per sub-category, for example a title of Sports gives subCategory_Sports;
        // handleResult later uses the result's cache file name as the map key.
        String paperface = "subCategory_" + category;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(url);

        stopLoadCategoryTask();
        LoadCategoryTask task = new LoadCategoryTask(this, getParent(), true, paperface);
        if (Utils.isHoneycombOrHigher()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stringBuffer.toString());
        } else {
            task.execute(stringBuffer.toString());
        }
    }

    /**
     * Does no network work itself: doInBackground only records the URL, and onPostExecute, on the
     * UI thread, starts the CacheXmlAsynTask that fetches and caches the page under paperface.
     */
    static class LoadCategoryTask extends AsyncTask<String, Void, XmlPage> {
        final MagazineCategoryShowActivity activity;
        Context mContext;
        boolean isShow;

        public LoadCategoryTask(MagazineCategoryShowActivity act,
                                Context context, boolean isShows, String paperface) {
            this.activity = act;
            mContext = context;
            isShow = isShows;
            this.paperface = paperface;
        }

        public LoadCategoryTask(MagazineCategoryShowActivity act,
                                Context context, boolean isShows) {
            this.activity = act;
            mContext = context;
            isShow = isShows;
            // Same name as the activity's cacheFileName, the top-level page cache.
            paperface = "category.xml";
        }

        String url;
        String paperface;

        @Override
        protected XmlPage doInBackground(String... params) {
            // The returned page is always null; only the URL is carried into onPostExecute.
            url = params[0];
            return null;
        }

        @Override
        protected void onPostExecute(XmlPage result) {
            super.onPostExecute(result);
            // A finishing activity must not start new loads or receive results.
            if (activity.isFinishing()) {
                Log.w(getClass().getName() + " is finishing.");
            } else {
                Log.d("---------refresh = category.xml");
                // Cancels the previous cache task and registers the new one so isFinishRefresh and
                // stopAllLoadingTask see it.
                activity.stopCacheXmlAsynTask();
                activity.mCacheXmlAsynTask = new CacheXmlAsynTask(
                        activity, activity, paperface, true);
                if (Utils.isHoneycombOrHigher()) {
                    activity.mCacheXmlAsynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                } else {
                    activity.mCacheXmlAsynTask.execute(url);
                }
            }
        }

    }

    // custom category listview
    private void SubRenderView(XmlPage page, String paperface) {
        // Turns one sub-category page into Magazine objects and stores them under paperface; the
        // page must hold exactly one block, of cover-list type.
        if (page == null) {
            Log.w("Unexpected XmlPage is null.");
            return;
        }

        List blocks = page.getElements();
        if (blocks == null || blocks.isEmpty() || blocks.size() != 1) {
            return;
        }

        NetConnection connection = new NetConnection(this);
        XmlBlock block = (XmlBlock) blocks.get(0);
        switch (block.getBlockType()) {
            case XmlBlock.BLOCK_TYPE_COVER_LIST:
                // Items are read by index up to getNum, so getNum must not exceed the number of
                // elements in the block.
                int size = block.getNum();
                List items = block.getElements();
                List paperList = new ArrayList();
                for (int i = 0; i < size; i++) {
                    XmlItem item = (XmlItem) items.get(i);
                    List listItemElements = item.getElements();
                    // One malformed item aborts the whole page, so this sub-category gets no map
                    // entry at all.
                    if (listItemElements == null || listItemElements.isEmpty() || listItemElements.size() < 2) {
                        Log.w("The paper list xml template is not supported");
                        return;
                    }

                    XmlObject firstElement = (XmlObject) listItemElements.get(0);
                    if (!(firstElement instanceof XmlImage)) {
                        Log.w("The paper list xml template is not supported");
                        return;
                    }

                    XmlImage image = (XmlImage) firstElement;
                    // Each item's description is its second element; the size check above
                    // guarantees it exists.
                    String desc = fetchTextValue(item);

                    String imgSrc = connection.buildHttpParams(image.getSrc());
                    Magazine magazine = new Magazine();
                    magazine.setId(item.getPid());
                    magazine.setProductName(item.getTitle());
                    magazine.setUrl(item.getHref());
                    magazine.setCoverPath(imgSrc);
                    magazine.setDescription(desc);
                    magazine.setSubcribed(item.getSubcribed());
                    paperList.add(magazine);
                }
                // Putting under an existing key replaces that category's earlier list; the adapter
                // then receives the whole map.
                mMagazineInfoList.put(paperface, paperList);
                mAdapter.updateMagazineList(mMagazineInfoList);

                break;
            default:
                Log.w("The subscribe entry category xml template is not supported");
                break;
        }

    }

    // 一级导航栏
    private void renderView(XmlPage page) {
        // Builds titleItems from every second-category block, pushes the titles to the adapter,
        // then starts the sub-category chain.
        if (page == null)
            return;

        List blocks = page.getElements();
        if (blocks == null || blocks.isEmpty() || blocks.size() <= 0) {
            return;
        }

        // Rebuilt from scratch on every top-level load, so old categories disappear.
        titleItems = new ArrayList();
        for (int i = 0; i < blocks.size(); i++) {
            XmlBlock block = (XmlBlock) blocks.get(i);
            switch (block.getBlockType()) {
                // Blocks of other types are skipped without a log.
                case XmlBlock.BLOCK_TYPE_SECOND_CATEGORY:
                    int size = block.getNum();
                    List elements = block.getElements();// item
                    NetConnection connection = new NetConnection(this);
                    // As in SubRenderView, getNum must not exceed the element count.
                    for (int j = 0; j < size; j++) {
                        XmlItem bundleItem = (XmlItem) elements.get(j);
                        List listItemElements = bundleItem.getElements();
                        if (listItemElements != null) {
                            int elemsize = listItemElements.size();
                            for (int k = 0; k < elemsize; k++) {
                                XmlObject object = (XmlObject) listItemElements.get(k);
                                if (object == null)
                                    continue;

                                // A text element sets the item's title and info; with several text
                                // elements the last one wins.
                                if (object instanceof XmlText) {
                                    XmlText text = (XmlText) object;
                                    String string = ((XmlText) object).getText();
                                    StringBuilder href = new StringBuilder(string);
                                    text.setText(href.toString());
                                    bundleItem.setTitle(href.toString());
                                    bundleItem.setInfo(text.getInfo());
                                } else if (object instanceof XmlImage) {
                                    // An image element's source is passed through buildHttpParams
                                    // before being stored as the item's image.
                                    String str = connection.buildHttpParams(((XmlImage) object).getSrc());
                                    bundleItem.setImg(str);
                                }

                            }
                        }

                        titleItems.add(bundleItem);

                    }
                    break;
            }
        }

        // Switch to state 1 before any sub-category load so their results go to SubRenderView.
        mLoadXmlState = 1;
        // A fresh map discards all sub-category lists from the previous load.
        mMagazineInfoList = new HashMap();
        List onecategary = new ArrayList();
        // Titles keep the order of titleItems, which is the order sub-categories load in.
        for (int i = 0; i < titleItems.size(); i++) {
            XmlItem item = (XmlItem) titleItems.get(i);
            String str = item.getHref();
            onecategary.add(item.getTitle());
        }

        mAdapter.updateMagazineCategaoryList(onecategary);
        // Restart the chain from the first category.
        mCurIndex = 0;
        updateMagazinSub();
    }

    /**
     * Returns the text of an item's second element, or an empty string when the item, its element
     * list, the element type or the text is missing. Callers must pass at least two elements,
     * since the size check only rejects empty lists.
     */
    private String fetchTextValue(XmlItem item) {
        if (item == null) {
            Log.w("Fetch the text value error 1");
            return "";
        }

        List listItemElements = item.getElements();
        if (listItemElements == null || listItemElements.size() <= 0) {
            Log.w("Fetch the text value error 2");
            return "";
        }

        XmlObject object = (XmlObject) listItemElements.get(1);
        if (!(object instanceof XmlText)) {
            Log.w("Fetch the text value error 3");
            return "";
        }

        String value = ((XmlText) object).getText();
        if (value == null) {
            Log.w("Fetch the text value error 4");
            return "";
        }

        return value;
    }

    /**
     * Loads the magazine channel list, then the category page it points to.
     */
    void loadCategoryPath() {
        // Asks the magazine API for the channel list; the request object's onFinish picks the
        // category page URL and starts loadCategory.
        MagazineApi api = new MagazineApi();
        api.getMagazineChannel(this,
                new LoadDataBaseRequest(this, false, "") {

                    @Override
                    public void onFinish(AsyncResult result) {
                        super.onFinish(result);
                        // Only a successful, refreshed result continues; failures leave the screen
                        // as it was.
                        if (result == null || !result.isSuccess() || !result.isRefresh()) {
                            return;
                        }

                        MagChannelListResultInfo obj = (MagChannelListResultInfo) result.getObj();
                        if (obj == null) {
                            Log.w("The MagChannelListResultInfo is null.");
                            return;
                        }

                        if (obj.mList == null || obj.mList.size() <= 0) {
                            Log.w("The mList is null.");
                            return;
                        }

                        // The first channel of second-category type wins; if none matches, url
                        // keeps its previous value and loadCategory still runs with it.
                        for (MagChannelListResultInfo.MagChannelResultInfo item : obj.mList) {
                            if (item == null) {
                                continue;
                            }

                            if (item.getBlocktype() == XmlBlock.BLOCK_TYPE_SECOND_CATEGORY) {
                                url = item.getHref();
                                break;
                            }

                        }

                        loadCategory();
                    }
                });
    }

    /**
     * Performs one step of the sub-category chain: load the category at mCurIndex and advance, or,
     * past the end, hand the collected map to the adapter. With three categories, calls one to
     * three load indexes 0, 1 and 2, and the fourth call, made after the third result, shows the
     * lists. titleItems must have been set by renderView.
     */
    private void updateMagazinSub() {// //更新二级导航栏的问题

        mLoadXmlState = 1;
        if (mCurIndex < titleItems.size()) {
            XmlItem item = (XmlItem) titleItems.get(mCurIndex);
            String href = item.getHref();
            loadCategorySub(true, item.getTitle(), href);

            mCurIndex++;
        } else {
            mAdapter.updateMagazineList(mMagazineInfoList);
        }
    }

    /**
     * Opens SearchResultActivity for a non-empty query, building the search URL from the encoded
     * query plus the query string of the current category URL.
     */
    final void startSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }

        String encodeQuery = query;
        try {
            // Encoded twice on purpose of the code as written: a b becomes a+b after the first
            // pass and a%2Bb after the second; if encoding fails the raw query is used.
            encodeQuery = URLEncoder.encode(encodeQuery, "UTF-8");
            encodeQuery = URLEncoder.encode(encodeQuery, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Takes everything after the first question mark; with none, indexOf gives -1, so index is
        // 0 and the whole url is appended.
        int index = url.indexOf("?") + 1;
        String substring = url.substring(index);

        StringBuilder builder = new StringBuilder();
        builder.append("http://magazine.example:881/ossnaif/naif/search.do");
        builder.append("?search=").append(encodeQuery).append("&").append(substring);

        Log.d("search url = " + builder);

        Bundle extras = new Bundle();
        extras.putString("url", builder.toString());
        // The URL carries the double-encoded query, while the extras also carry the original text.
        extras.putString("search", query);

        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG_MCA, "onResume() isFinishRefresh() = " + isFinishRefresh());
        // Every resume reloads the full tree starting from the channel list.
        mLoadXmlState = 0;
        loadCategoryPath();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG_MCA, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG_MCA, "onStop()");

        // Cancelled AsyncTasks do not run onPostExecute, so no results reach a stopped screen.
        stopAllLoadingTask();
    }

    private void stopAllLoadingTask() {
        stopCacheXmlAsynTask();
        stopLoadCategoryTask();
    }

    final void stopCacheXmlAsynTask() {
        if (mCacheXmlAsynTask != null) {
            mCacheXmlAsynTask.cancel(true);
            // Nulling the field lets isFinishRefresh report idle and stops a second cancel.
            mCacheXmlAsynTask = null;
        }
    }

    private void stopLoadCategoryTask() {
        if (mLoadCategoryTask != null) {
            mLoadCategoryTask.cancel(true);
            mLoadCategoryTask = null;
        }
    }

    public boolean isFinishRefresh() {
        // True only when each task is either null or in the FINISHED state.
        return !(isTaskInLoading(mLoadCategoryTask) || isTaskInLoading(mCacheXmlAsynTask));
    }

    private boolean isTaskInLoading(AsyncTask task) {
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
    }

    @Override
    public void finish() {
        // Restores the floating music bar that the keyboard listener may have hidden.
        super.finish();
        if (App.getApp().getFloatingMusicBar() != null) {
            App.getApp().getFloatingMusicBar().show();
        }
    }

    @Override
    public void handleResult(AsyncTaskResult result) {
        // Routes one cache-load result: failures are reported and, in state 1, the chain still
        // advances; successes render the top-level page in state 0 or one sub-category otherwise.
        if (isFinishing()) {
            Log.w(getClass().getName() + " is finishing.");
            return;
        }
        if (scrollView != null) {
            // Ends the pull-to-refresh animation for any result, including failures and nulls.
            scrollView.onRefreshComplete();
        }
        if (result == null) {
            return;
        }

        if (!result.isSuccess()) {
            if (!isFinishing()) {
                ((App) getApplication()).handleExceptionResult(result);
            }
            // Advancing on failure keeps one bad sub-category from stalling the rest; it simply
            // has no entry in the map.
            if (mLoadXmlState == 1) {
                updateMagazinSub();
            }
            return;
        }

        if (mLoadXmlState == 0) {
            try {
                XmlPage page = (XmlPage) result.getXmlObject();
                // Parse or rendering exceptions are caught and printed, so a bad top-level page
                // leaves the list unchanged.
                renderView(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {// 只读取二级导航列表，通过下面为数据，
            // The result's cache file name becomes the map key for this sub-category's list.
            SubRenderView((XmlPage) result.getXmlObject(),
                    result.getCacheFileName());
            try {
                updateMagazinSub();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAccountLoginSuccees(UserInfo user) {

    }

    @Override
    public void onAccountLoginFail(int statusCode, Object errorMsg) {

    }


    @Override
    public void onTokenLoginSuccess(UserInfo user) {

    }

    @Override
    public void onTokenLoginFail(int statusCode, Object errorMsg) {

    }


    private boolean isNeedLogin() {
        // isThisMagazineNeedPay returns true, so this equals not being online.
        boolean isNeedLogin = isThisMagazineNeedPay() && !AccountManager.isOnline(this);
        return isNeedLogin;
    }


    /**
     * Called for a chosen magazine: a paid magazine while offline starts auto-login instead of the
     * dialog; a free one, or any one while online, stores the details and shows the subscribe
     * dialog. For example, price 0 while offline still shows the dialog.
     */
    public void AddMagazineByPosition(String vpid, String mMageName,
                                      float mMagePrice, Magazine mMagazine) {
        if (mMagePrice > 0 && !AccountManager.isOnline(this)) {
            mAccountManager.autoLogin(0, true);
        } else {
            mTitle = mMageName;
            mPrice = mMagePrice;
            mMageID = vpid;
            mCurMageMagazine = mMagazine;
            // 开始预订这个杂志；对话框按本次的杂志重建，不用上次缓存的
            removeDialog(DIALOG_SUBSCRIBLE_NOTE);
            showDialog(DIALOG_SUBSCRIBLE_NOTE);
        }
    }

    /**
     * Returns true for every magazine.
     */
    private boolean isThisMagazineNeedPay() {
        return true;
    }


    /**
     * Id of the managed subscribe dialog used with showDialog and removeDialog.
     */
    private final int DIALOG_SUBSCRIBLE_NOTE = 12;

    //this is subscribe dialog display for pay magazine
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_SUBSCRIBLE_NOTE:
                // Built from the current mTitle and mPrice, which is why the dialog is removed
                // before each showDialog.
                return getSubscribeDialog(mTitle, mPrice);

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private Dialog getSingleButtonDialog(int title, int message, int button) {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
    }


    private Dialog getSubscribeDialog(String mTitle, float mPrice) {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View textEntryView = factory.inflate(
                R.layout.alertdialog_edittext, null);
        TextView mtext = (TextView) textEntryView
                .findViewById(R.id.textshow);
        // The order_notes string is filled with the title and then the price.
        String notes = String.format(getResources().getString(
                R.string.order_notes), mTitle, mPrice);
        mtext.setText("" + notes);
        final CheckBox checkOrderNotes = (CheckBox) textEntryView.findViewById(R.id.checkOdernotes);

        Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.sub_magazine).setView(textEntryView).
                setNegativeButton(R.string.order_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        // Flags the shared host so the order list is reloaded elsewhere.
                        MyHost.getInstance().setUpdateOrderList(true);
                        int confirm = 0;
                        SubscribeMagazineTask task = new SubscribeMagazineTask(MagazineCategoryShowActivity.this);
                        String url = Utils.addPhoneNumber(MagazineCategoryShowActivity.this,
                                "http://magazine.example:881/orderif/orderif/sub.do");
                        // rec_mms is 1 when the notes checkbox is ticked and 0 otherwise.
                        if (checkOrderNotes.isChecked()) {
                            confirm = 1;
                        }
                        // The URL from addPhoneNumber gets the magazine id, the checkbox choice
                        // and a fixed canalid appended.
                        url += "&vpid=" + mMageID + "&rec_mms="
                                + confirm + "&canalid=141";
                        if (Utils.isHoneycombOrHigher()) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                        } else {
                            task.execute(url);
                        }

                    }
                }).setPositiveButton(R.string.cancel_order_news, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();

        return dialog;
    }

    /**
     * Sends the subscribe GET request, parses the reply as an XmlResponse and reports the outcome
     * with a toast.
     */
    static class SubscribeMagazineTask extends AsyncTask<String, Void, XmlResponse> {
        final MagazineCategoryShowActivity activity;

        SubscribeMagazineTask(MagazineCategoryShowActivity activity) {
            super();

            this.activity = activity;
        }

        @Override
        protected XmlResponse doInBackground(String... params) {
            XmlResponse response = null;
            String urlString = params[0];
            NetConnection con = new NetConnection(this.activity);
            InputStream input = null;
            try {
                // Any connection or stream error leaves input null, so the task returns null and
                // the failure toast appears.
                input = con.requestGetInputStream(urlString);
                input = Common.printInputStream(input);
            } catch (ConnectionException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (input == null) {
                return null;
            }

            IXmlParser parser = new ResponseTypeXmlParser();
            try {
                // Parse errors are swallowed, leaving response null, which onPostExecute treats as
                // failure; the stream is closed either way.
                response = (XmlResponse) parser.parse(input);
            } catch (Exception e) {
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(XmlResponse result) {
            // A response code of 0 means success; any other code or a missing response is shown as
            // failure.
            if (result == null || result.getResponse_code() != 0) {
                ToastUtil.ToastShort(this.activity, R.string.order_book_fail);
            } else {
                ToastUtil.ToastShort(this.activity, R.string.order_book_fail_success);
                if (activity.mCurMageMagazine != null) {
                    // Marks the magazine from the dialog as subscribed with 0, then
                    // notifyDataSetChanged redraws the list.
                    activity.mCurMageMagazine.setSubcribed(0);
                }
                activity.mAdapter.notifyDataSetChanged();
            }
        }


    }


}
