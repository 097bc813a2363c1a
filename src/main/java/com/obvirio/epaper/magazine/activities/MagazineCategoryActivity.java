/*
 * Shows a pull-to-refresh list of magazine categories and lets the user open one or search.
 * loadCategory first tries the cached category.xml; otherwise it starts LoadCategoryTask, which
 * starts a CacheXmlAsynTask whose result returns through handleResult into renderView, the one
 * place the list adapter and click listener are set. Both tasks are held in fields so they can be
 * cancelled in onStop; mReloadOnResume then makes onResume load again. Row clicks open
 * MagazineCategoryItemActivity and the search box opens SearchResultActivity.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.CategoryAdapter;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.CacheXmlAsynTask;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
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
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MagazineCategoryActivity extends BaseActivity implements IAsyncTaskHandler {

    /**
     * A null task counts as idle, and PENDING or RUNNING count as loading.
     */
    private boolean isTaskInLoading(@SuppressWarnings("rawtypes") AsyncTask task) {
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
    }

    @SuppressLint("NewApi")
    final void loadCategory(boolean fromNet) {
        // The cached page takes precedence, so when category.xml exists no network task is
        // started, except on pull-to-refresh.
        XmlPage page = fromNet ? null : Common.loadFileFromCache(this, cacheFileName);
        if (page != null) {
            renderView(page);
            mListView.onRefreshComplete();
        } else {
            // If the intent carried no url, append(null) writes the text "null", and that is what
            // the task receives.
            StringBuffer urlSB = new StringBuffer();
            urlSB.append(url);
            // The previous task is cancelled before the field is replaced, so only one load task
            // is tracked.
            stopLoadCategoryTask();
            mLoadCategoryTask = new MagazineCategoryActivity$LoadCategoryTask(
                    this, MagazineCategoryActivity.this.getParent(), true);
            if (Utils.isHoneycombOrHigher()) {
                mLoadCategoryTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, urlSB.toString());
            } else {
                mLoadCategoryTask.execute(urlSB.toString());
            }   
        }
    }

    /**
     * Only blocks of type BLOCK_TYPE_SECOND_CATEGORY produce rows. For each of the first num
     * items, a text child supplies the title and info, and an image child supplies the image
     * address. num must not exceed the block's element count, otherwise get throws. Each
     * qualifying block replaces the adapter, so the last one is the one shown.
     */
    private void renderView(XmlPage result) {
        if (result != null) {

            List temList = result.getElements();
			
            // A null or empty element list skips rendering and only logs a warning.
            if (temList != null && !temList.isEmpty() && temList.size() > 0) {

                for (int i = 0; i < temList.size(); i++) {

                    XmlBlock block = (XmlBlock) temList.get(i);
                    // category list block
                    if (block.getBlockType() == XmlBlock.BLOCK_TYPE_SECOND_CATEGORY) {

                        int num = block.getNum();
                        List itemList = block.getElements();

                        List titleItems = new ArrayList();
                        // One connection object builds the image addresses for every item in the
                        // block.
                        NetConnection conn =	new NetConnection(this);
                        for (int index = 0; index < num; index++) {
                            XmlItem item = (XmlItem) itemList.get(index);

                            List eles = item.getElements();
                            if (eles != null) {
                                int size = eles.size();
                                for (int j = 0; j < size; j++) {
                                    
                                    XmlObject obj = (XmlObject) eles.get(j);
                                    
                                    if (obj != null) {
                                        if (obj instanceof XmlText) {												
                                            XmlText xmlText = (XmlText) obj;
                                            // new StringBuilder throws if getText returns null.
                                            // When an item has several text children, the last one
                                            // sets the title.
                                            String info = new StringBuilder(xmlText.getText()).toString();
                                            xmlText.setText((new StringBuilder(info)).toString());
                                            item.setTitle((new StringBuilder(info)).toString());
                                            item.setInfo(xmlText.getInfo());
                                        } else if (obj instanceof XmlImage) {
                                            XmlImage xmlImg = (XmlImage) obj;
                                            String param = xmlImg.getSrc();
                                            // The address stored on the item is whatever
                                            // buildHttpParams returns for the image's src, not the
                                            // raw src.
                                            String imgAddress = conn.buildHttpParams(param);
                                            item.setImg(imgAddress);
                                        }
                                    }
                                } 
                            }
                            
                            /*
                             * All items add to the list.
                             */

                            titleItems.add(item);
                        }
                            /*
                             * rendering titleList item info.
                             */
                        CategoryAdapter adapter = new CategoryAdapter(this);
                        adapter.init(titleItems, mOptions);
                        // The adapter and the click listener share titleItems, so adapter rows and
                        // listener positions refer to the same items.
                        mListView.setAdapter(adapter);
                        mListView.setOnItemClickListener(new MagazineCategoryActivity$CategoryOnItemClickListener(this, titleItems));
                        Log.d("------category" +" titleItems=" + titleItems.size());
                    }
                }

            } else {
                Log.w("The more subscribe category list xml template is not "
                        + "supported");
            }

        }
    }

    /**
     * A null or empty keyword does nothing.
     */
    final void startSearch(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
        	
			/*
 			 * encode twice as UTF-8.
 			 */
			String encoded = keyword;
			// Double encoding turns "a b" into "a+b" and then "a%2Bb". UTF-8 is always supported,
			// so the catch is not expected to run; if it did, encoded would keep its last value.
			try {
				encoded = URLEncoder.encode(keyword, "UTF-8");
				encoded = URLEncoder.encode(encoded, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
           
        	/**
             * example: 
        	 * http://203.0.113.10:881/ossnaif/naif/search.do?search=xxx&ytid=4&hdid=6&suid=xxx 
             */
            int firstIndex = url.indexOf("?") + 1;
            String lastParam = url.substring(firstIndex);
            
            StringBuilder buff = new StringBuilder();
            buff.append("http://search.example:881/ossnaif/naif/search.do");
            buff.append("?search=");
            buff.append(encoded);
            buff.append("&");
            buff.append(lastParam);

            Log.d("search url = " + buff);
            Bundle bundle = new Bundle();
            bundle.putString("url", buff.toString());
            // The unencoded keyword is passed alongside the encoded URL.
            bundle.putString("search", keyword);
            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Passes the same "url" key that onCreate reads, plus "title".
     */
    final void startSubCategory(String suburl, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", suburl);
        bundle.putString("title", title);
        Intent intent = new Intent(this, MagazineCategoryItemActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void stopAllLoadingTask() {
        stopCacheXmlAsynTask();
        stopLoadCategoryTask();
    }

    /**
     * Package-private because LoadCategoryTask calls it. Nulling the field makes isTaskInLoading
     * treat the slot as idle.
     */
    final void stopCacheXmlAsynTask() {
        if (mCacheXmlAsynTask != null) {
            mCacheXmlAsynTask.cancel(true);
            mCacheXmlAsynTask = null;
        }
    }

    private void stopLoadCategoryTask() {
        if (mLoadCategoryTask != null) {
            mLoadCategoryTask.cancel(true);
            mLoadCategoryTask = null;
        }
    }

    /**
     * Called by CacheXmlAsynTask with this activity as its handler. The refresh indicator is
     * stopped before the result is checked, so it also stops on a null or failed result. Failures
     * are passed to App.
     */
    @Override
    public void handleResult(AsyncTaskResult result) {
        if (isFinishing()) {
            Log.w(getClass().getName() + " is finishing.");
            return;
        }
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
        if (result != null) {
            if (result.isSuccess()) {
                XmlPage page = (XmlPage) result.getXmlObject();
                renderView(page);
            } else {
                if (!isFinishing()) {
                    App app = (App) getApplication();
                    app.handleExceptionResult(result);
                }
            }
        }
    }

    /**
     * Built in onCreate and passed to every CategoryAdapter that renderView creates.
     */
    protected DisplayImageOptions mOptions;

    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Package-private so that LoadCategoryTask can assign it.
     */
    CacheXmlAsynTask mCacheXmlAsynTask;

    private MagazineCategoryActivity$LoadCategoryTask mLoadCategoryTask;

    private PullToRefreshListView mListView;
    
    private AccountManager mAccountManager;

    /**
     * Read from the intent's "url" extra. It stays null when the intent has no extras.
     */
    private String url;

    /**
     * Set in onStop when a load was interrupted, and cleared in onResume when the reload starts.
     */
    private boolean mReloadOnResume;

    private static final String TAG_MCA = "mca";

    private final String cacheFileName = "category.xml";
    
    /**
     * True only when neither task is pending or running.
     */
    public boolean isFinishRefresh(){
        if (!isTaskInLoading(mLoadCategoryTask)
                && !isTaskInLoading(mCacheXmlAsynTask)) {
            return true;
        }
        return false;
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_category);
        mAccountManager = new AccountManager(getParent());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            Log.d("-------------category =  " + url);
        }

        
        // RGB_565 uses two bytes per pixel instead of four. Resetting the view before loading
        // keeps a recycled row from showing its previous image.
        mOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();

        mListView = (PullToRefreshListView) findViewById(R.id.category_listview);

        TextView emptyView = new TextView(this);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.empty_listview);
        mListView.setEmptyView(emptyView);

        // search
        EditText searchKey = (EditText) findViewById(R.id.search_key);
        searchKey.setOnEditorActionListener(new SearchKeyActionListener(this, searchKey));
        mListView.setOnRefreshListener(new CategoryRefreshListener(this));

        // Both task fields are still null on a fresh instance, so this check passes and loading
        // starts.
        if (isFinishRefresh()) {
            mListView.setRefreshing();
            loadCategory(false);
        }
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG_MCA, "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG_MCA, "onResume() isFinishRefresh() = " + isFinishRefresh());
        // The reload prefers the cache, like the first load.
        if (mReloadOnResume && isFinishRefresh()) {
            mReloadOnResume = false;
            mListView.setRefreshing();
            loadCategory(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG_MCA, "onStop()");
        // Both tasks are cancelled on stop; onResume loads again if one was still running.
        if (!isFinishRefresh()) {
            mReloadOnResume = true;
        }
        stopAllLoadingTask();
    }

    /**
     * Any editor action searches with the current text, and returning true consumes the event.
     */
    static class SearchKeyActionListener implements TextView.OnEditorActionListener {
        final MagazineCategoryActivity activity;
        private final EditText searchKey;

        SearchKeyActionListener(MagazineCategoryActivity activity, EditText text) {
            this.activity = activity;
            searchKey = text;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                KeyEvent event) {
            String keyword = searchKey.getText().toString();
            activity.startSearch(keyword);
            return true;
        }
    }

    /**
     * Connects pull-to-refresh to a network reload that bypasses the cache.
     */
    static class CategoryRefreshListener implements PullToRefreshBase.OnRefreshListener {
        final MagazineCategoryActivity activity;

        CategoryRefreshListener(MagazineCategoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // A pull-to-refresh fetches the categories again rather than showing the cached
            // category.xml.
            activity.loadCategory(true);
        }
    }
}
