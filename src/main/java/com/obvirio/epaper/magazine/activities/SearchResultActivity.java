/*
 * Search result screen. onCreate reads the "url" and "search" extras, titles the header with the
 * search key and calls loadSearchData, which shows a progress dialog and runs CacheXmlAsynTask on
 * the url with this activity as the IAsyncTaskHandler. handleResult closes the dialog and checks
 * the first block of the returned XmlPage. A cover-list block goes to the search grid and any
 * other block type to the recommendation grid, each by turning XmlItem entries into Magazine
 * objects for a HomeRecommendAddapter. Tapping a cell passes its Magazine to
 * MagazineListInfoActivity, and the refresh button repeats loadSearchData.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.HomeRecommendAddapter;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.CacheXmlAsynTask;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlImage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements IAsyncTaskHandler {

    private LinearLayout mRecommendLayout;
    private GridView mRecommendGridView = null;
    private AccountManager mAccountManager;
    private GridView mSearchGridView = null;

    private String searchKey;

    /**
     * Request URL from the "url" extra; package-private so RequestSearchTask can read it, and also
     * the argument given to CacheXmlAsynTask.
     */
    String url;

    /**
     * Created lazily by loadSearchData and reused on each refresh; dismissed by handleResult and
     * by RequestSearchTask.
     */
    ProgressDialog mProgressDialog;

    protected DisplayImageOptions mOptions;
    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Returns the text of the item's second element when it is an XmlText, or an empty string when
     * the item or its element list is missing, the element is not text, or its text is null; each
     * of these paths logs its own warning.
     */
    private String fetchTextValue(XmlItem item) {
        String value = "";
        if (item == null) {
            Log.w("Fetch the text value error 1");
            return value;
        }

        List<XmlObject> elements = item.getElements();
        if (null != elements && elements.size() > 0) {

            // Index 1 is read because renderSearchView requires element 0 to be the cover
            // XmlImage, with the text after it.
            XmlObject textObject = elements.get(1);
            if (!(textObject instanceof XmlText)) {
                Log.w("Fetch the text value error 3");
                return value;
            }

            XmlText textElement = (XmlText) textObject;
            value = textElement.getText();
            if (value == null) {
                Log.w("Fetch the text value error 4");
                value = "";
            }

        } else {
            Log.w("Fetch the text value error 2");
            return value;
        }

        return value;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getApp().addActivity(this);
        setContentView(R.layout.search_result_view);

        mAccountManager = new AccountManager(this);

        // Toggles the soft keyboard with HIDE_NOT_ALWAYS so a keyboard that is still open is
        // closed when this screen appears.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.url = bundle.getString("url");
            this.searchKey = bundle.getString("search");
            Log.d("-------------search result =  " + this.url);
        }

        // Image options shared by both grids' adapters: views are cleared before loading, bitmaps
        // are cached in memory and decoded as RGB_565, two bytes per pixel instead of four.
        mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();


        mRecommendLayout = (LinearLayout) findViewById(R.id.search_recommend_layout);

        mRecommendGridView = (GridView) findViewById(R.id.search_recommend_grid_view);
        mSearchGridView = (GridView) findViewById(R.id.search_grid_view);

        mRecommendGridView.setOnItemClickListener(mGridOnItemClickListener);
        mSearchGridView.setOnItemClickListener(mGridOnItemClickListener);

        // Both result areas start hidden; handleResult reveals only the one that matches the
        // returned block type.
        mRecommendLayout.setVisibility(View.GONE);
        mSearchGridView.setVisibility(View.GONE);


        Button backBtn = (Button) findViewById(R.id.headerselect_left1_button);
        Button refreshBtn = (Button) findViewById(R.id.headerselect_right1_button);

        backBtn.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadSearchData();
            }
        });

        // Keys longer than six characters are cut to their first six plus an ellipsis, e.g.
        // "magazines" becomes "magazi..."; a six-character key stays whole.
        if (this.searchKey.length() > 6) {
            this.searchKey = TextUtils.substring(this.searchKey, 0, 6) + "...";
        }
        TextView textView = (TextView) findViewById(R.id.headerselect_middle_name_text);
        textView.setText(("\"" + this.searchKey + "\"的搜索结果"));

        loadSearchData();
    }

    /**
     * Shows the loading dialog, then fetches url asynchronously; the result arrives later in
     * handleResult. On Honeycomb or later the thread-pool executor lets the task run in parallel
     * instead of queueing behind other AsyncTasks on the serial default executor.
     */
    final void loadSearchData() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            // Cancelling only closes the dialog; the empty listener leaves the task running, and
            // it still delivers its result to handleResult.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.setMessage(getResources().getString(R.string.search_loading_data));
        mProgressDialog.show();

        CacheXmlAsynTask xmlAsynTask = new CacheXmlAsynTask(this, this, null, true);
        if (Utils.isHoneycombOrHigher()) {
            xmlAsynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            xmlAsynTask.execute(url);
        }
    }

    /**
     * Builds recommendation entries from the first block's children, each read as an XmlItem
     * through its pid, name, url and img, with subscription set to -1 for every entry. Returns
     * without touching the grid if the page, its elements, the first block or its children are
     * missing.
     */
    private void renderRecommendView(XmlPage page) {
        if (page == null) {
            return;
        }

        List<XmlObject> elements = page.getElements();
        List<Magazine> magazineList = new ArrayList<Magazine>();
        NetConnection mNetConnection = new NetConnection(this);

        if (null == elements || elements.isEmpty() || elements.size() <= 0) {
            return;
        }

        XmlBlock block1 = (XmlBlock) elements.get(0);
        if (block1 == null) {
            return;
        }

        List<XmlObject> blocks = block1.getElements();
        if (blocks == null) {
            return;
        }

        for (int i = 0; i < blocks.size(); i++) {
            XmlItem item = (XmlItem) blocks.get(i);
            // The image reference goes through NetConnection.buildHttpParams and is stored as the
            // cover path that the adapter loads.
            String imgUrl = mNetConnection.buildHttpParams(item.getImg());
            Magazine mag = new Magazine();
            mag.setId(item.getPid());
            mag.setProductName(item.getName());
            mag.setUrl(item.getUrl());
            mag.setCoverPath(imgUrl);
            mag.setSubcribed(-1);
            magazineList.add(mag);
        }

        // The adapter is created and attached on the first render; later renders, such as after a
        // refresh, replace its list and notify the grid instead of rebuilding it.
        HomeRecommendAddapter adapter = (HomeRecommendAddapter) mRecommendGridView.getAdapter();
        if (adapter == null) {
            adapter = new HomeRecommendAddapter(this);
            adapter.init(magazineList, mImageLoader, mOptions);
            mRecommendGridView.setAdapter(adapter);
        } else {
            adapter.setList(magazineList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds cover-list results. Each child XmlItem must hold at least two elements with an
     * XmlImage first, and the entry takes its cover from the image src, its description from
     * fetchTextValue, and its title, href and subscription state from the item. One malformed item
     * stops the whole render before the grid is updated, so a page whose third item lacks an image
     * shows nothing new.
     */
    private void renderSearchView(XmlPage page) {
        if (page == null) {
            return;
        }

        List<XmlObject> elements = page.getElements();
        NetConnection mNetConnection = new NetConnection(this);
        if (null == elements || elements.isEmpty() || elements.size() <= 0) {
            return;
        }

        XmlBlock block1 = (XmlBlock) elements.get(0);
        if (block1 == null) {
            return;
        }

        List<XmlObject> blocks = block1.getElements();
        if (blocks == null) {
            return;
        }

        List<Magazine> magazineList = new ArrayList<Magazine>();
        for (int i = 0; i < blocks.size(); i++) {
            XmlItem item = (XmlItem) blocks.get(i);
            List<XmlObject> elementXML = item.getElements();
            if (null == elementXML || elementXML.isEmpty()
                    || elementXML.size() < 2) {
                Log.w("The paper list xml template is not supported");
                return;
            }
            XmlObject imgObject = elementXML.get(0);
            if (!(imgObject instanceof XmlImage)) {
                Log.w("The paper list xml template is not supported");
                return;
            }

            XmlImage img = (XmlImage) imgObject;
            String textValue = fetchTextValue(item);

            String imgUrl = mNetConnection.buildHttpParams(img.getSrc());
            Magazine mag = new Magazine();
            mag.setId(item.getPid());
            mag.setProductName(item.getTitle());
            mag.setUrl(item.getHref());
            mag.setCoverPath(imgUrl);
            mag.setDescription(textValue);
            mag.setSubcribed(item.getSubcribed());
            magazineList.add(mag);
        }

        HomeRecommendAddapter adapter = (HomeRecommendAddapter) mSearchGridView.getAdapter();
        if (adapter == null) {
            adapter = new HomeRecommendAddapter(this);
            adapter.init(magazineList, mImageLoader, mOptions);
            mSearchGridView.setAdapter(adapter);
        } else {
            adapter.setList(magazineList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Used by both grids; their adapters hold Magazine objects, so the item at the tapped position
     * is cast directly.
     */
    private AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            Magazine mag = (Magazine) adapter.getItem(position);
            Log.d("grid item click mag = " + mag);

            startMagazineInfo(mag);

        }
    };

    /**
     * Sends the magazine and an image cache path to MagazineListInfoActivity. The path joins the
     * cache directory with "mag_img_search_" and the magazine id, e.g. id 42 gives
     * <cacheDir>/mag_img_search_42.
     */
    final void startMagazineInfo(Magazine mag) {
        File cacheFile = getCacheDir();
        String filePath = cacheFile.getAbsolutePath();
        String dir = File.separator;

        String magazineId = mag.getId();

        Bundle bundle = new Bundle();
        bundle.putSerializable("mag", mag);
        bundle.putString("img_path", filePath + dir + "mag" + "_img" + "_search" + "_" + magazineId);
        bundle.putString("mode", "mode");
        Intent intent = new Intent();
        intent.setClass(this, MagazineListInfoActivity.class);
        intent.putExtras(bundle);

        this.startActivity(intent);
    }

    @Override
    public void handleResult(AsyncTaskResult result) {
        // A result that arrives after the activity has started finishing is dropped, so no views
        // are updated on a closing screen, and the dialog is left as it is.
        if (isFinishing()) {
            Log.w(this.getClass().getName() + " is finishing.");
            return;
        }

        if (null != mProgressDialog && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        if (result != null) {
            if (result.isSuccess()) {
                XmlPage xmlObject = (XmlPage) result.getXmlObject();
                if (null != xmlObject) {
                    List<XmlObject> elements = xmlObject.getElements();
                    // Only the first element, read as an XmlBlock, decides which grid is shown and
                    // rendered.
                    if (null != elements && !elements.isEmpty() && elements.size() > 0) {

                        XmlBlock block1 = (XmlBlock) elements.get(0);
                        if (block1 == null) return;

                        // block type 21 is a search result list, anything else is a recommendation
                        if (block1.getBlockType() == XmlBlock.BLOCK_TYPE_COVER_LIST) {
                            mSearchGridView.setVisibility(View.VISIBLE);
                            renderSearchView(xmlObject);
                        } else {
                            mRecommendLayout.setVisibility(View.VISIBLE);
                            renderRecommendView(xmlObject);
                        }
                    }
                }

            } else {
                // Failed results go to the App's shared error handling, but only while the screen
                // is still active.
                if (!isFinishing()) {
                    ((App) getApplication()).handleExceptionResult(result);
                }

            }
        }
    }
}
