/*
 * Shows one subject page: it takes the page address from the launching intent, fetches a page
 * description, then fetches the header image data and the item list that the description points
 * to. onCreate runs initView, initData and loadData in that order. loadData needs the url that
 * initData sets, and the network callbacks write into views that initView looks up. Items go into
 * a grid of Magazine objects; tapping one opens MagazineListInfoActivity. Login failures reported
 * through AccountManager send the user to the account screen unless the result code is 6.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.HomeRecommendAddapter;
import com.obvirio.epaper.magazine.api.MagazineApi;
import com.obvirio.epaper.magazine.api.entity.ImageItemInfo;
import com.obvirio.epaper.magazine.api.entity.ImageListInfo;
import com.obvirio.epaper.magazine.api.entity.MagPageListResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagPageResulItemtInfo;
import com.obvirio.epaper.magazine.api.entity.MagSubjectInfo;
import com.obvirio.epaper.magazine.api.entity.MagSubjectItemInfo;
import com.obvirio.epaper.magazine.api.entity.MagSubjectItemListInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.RecommendManager;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.widget.CustomGridView;
import com.obvirio.epaper.widget.CustomScrollView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Registers itself as the login listener in initData, so the four login callbacks at the end of
 * the class come from the AccountManager created there.
 */
public class MagazineSubjectItemActivity extends BaseActivity implements AccountManager.OnUserLoginLisenter {

    private static final String TAG = "MagazineSubjectItemActivity";

    ImageView topImageView;
    TextView tv_title, tv_subtitle, headText;
    RelativeLayout headercontainer;
    /**
     * One shared loader draws both the header picture and, through the adapter, the grid covers.
     */
    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * mOptions is for grid covers and shows the no_media drawable while loading, for an empty URI
     * and on failure. mPagerOptions is for the header picture and has no placeholder but scales
     * the image exactly.
     */
    protected DisplayImageOptions mOptions, mPagerOptions;
    private AccountManager mAccountManager;

    private RecommendManager m_dataManager = null;

    CustomGridView mSubjectItemGrid;
    TextView m_tvLoadMore = null;
    private String mUrlSubjectItemList = null;
    private int m_totalItemNum = 0;
    private final static int REQ_CODE_SUB_MAGAZINE_INFO = 0x0001;
    CustomScrollView scrollView;

    /**
     * Set only when the extras carry a MagSubjectInfo under "subject"; otherwise it stays null.
     */
    private MagSubjectInfo itemInfo;

    /**
     * The order matters: the views must exist before the callbacks fire, and url must be set
     * before loadData reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getApp().addActivity(this);
        initView();
        initData();
        loadData();
    }

    /**
     * Address of the page description that loadData requests. It stays null when there are no
     * extras, or when there is no usable "subject" and no "url" string; loadData passes it on as
     * it is.
     */
    private String url;

    public void initData() {

        mAccountManager = new AccountManager(this);
        mAccountManager.setOnUserLoginListener(this);

        m_dataManager = new RecommendManager(this);

        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_media).showImageForEmptyUri(R.drawable.no_media)
                .showImageOnFail(R.drawable.no_media).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mPagerOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        Bundle data = getIntent().getExtras();
        if (null != data) {
            Serializable serializable = data.getSerializable("subject");
            // A MagSubjectInfo under "subject" wins, and its href becomes the url. If that entry
            // is missing or of another type, the plain "url" string extra is used instead.
            if (null != serializable && serializable instanceof MagSubjectInfo) {
                itemInfo = (MagSubjectInfo) serializable;
                url = itemInfo.getHref();
            } else {
                url = data.getString("url");
            }
            Log.d("-------------sub recommend " + url);
        }
    }

    public void initView() {
        setContentView(R.layout.magazine_subjectitem);

        // Grid taps go to mGridOnItemClickListener, which expects each adapter item to be a
        // Magazine.
        mSubjectItemGrid = (CustomGridView) findViewById(R.id.grid);
        mSubjectItemGrid.setOnItemClickListener(mGridOnItemClickListener);
        //set more text view
        m_tvLoadMore = (TextView) findViewById(R.id.tv_load_more);
        //set headcontainer view
        scrollView = (CustomScrollView) findViewById(R.id.scroll_view);
        // Header views: loadImageData fills the picture, title and subtitle from the image list
        // response.
        topImageView = (ImageView) findViewById(R.id.swipeView);
        tv_title = (TextView) findViewById(R.id.entry_title);
        tv_subtitle = (TextView) findViewById(R.id.entry_subtitle);

        headercontainer = (RelativeLayout) findViewById(R.id.headercontainer);
        headText = (TextView) findViewById(R.id.head_text);
        // The back button is hidden by default in the layout's header; here it is shown and simply
        // closes this screen.
        Button back = (Button) findViewById(R.id.head_text_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The cast holds because the only adapter ever set is the HomeRecommendAddapter built
            // from Magazine objects in loadSubjectItemData.
            Magazine mag = (Magazine) parent.getAdapter().getItem(position);
            Log.d("grid item click mag = " + mag);
            startMagazineInfo(mag);
        }
    };

    /**
     * Hands the tapped Magazine to the detail screen under "mag", along with a "mode" extra whose
     * value is also "mode".
     */
    final void startMagazineInfo(final Magazine mag) {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("mag", mag);
        mBundle.putString("mode", "mode");
        Intent intent = new Intent();
        intent.setClass(MagazineSubjectItemActivity.this, MagazineListInfoActivity.class);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * Opens the account screen with no extras; reached only from the login failure callbacks.
     */
    private void launchToLogin() {
        Intent intent = new Intent();
        intent.setClass(MagazineSubjectItemActivity.this,
                AccountManagementActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause() ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop() ");
    }

    @Override
    protected void onDestroy() {
        // getAdapter returns null when no item list has loaded yet, which the null check covers.
        // Clearing happens before super.onDestroy.
        HomeRecommendAddapter adapter = (HomeRecommendAddapter) mSubjectItemGrid.getAdapter();
        if (adapter != null) {
            adapter.clear();
        }
        super.onDestroy();
    }

    /**
     * One request fetches the page description; the callback then starts one further request per
     * recognised block. Each block of a matching type triggers its own request, so two item-list
     * blocks mean two fetches, and whichever answers last decides what the grid shows.
     */
    public void loadData() {
        MagazineApi api = new MagazineApi();
        api.getSubjectItemPageInfo(this, url, new LoadDataBaseRequest(MagazineSubjectItemActivity.this, true, "") {
            @Override
            public void onFinish(AsyncResult result) {
                super.onFinish(result);

                // Null or failed results are dropped silently, and so are results whose isRefresh
                // is false.
                if (result == null || !result.isSuccess() || !result.isRefresh()) {
                    return;
                }

                //Receive the result parameters.
                Object object = result.getObj();
                MagPageListResultInfo resultInfo = (MagPageListResultInfo) object;
                if (resultInfo == null) {
                    Log.w("The MagPageListResultInfo is null.");
                    return;
                }
                ArrayList<MagPageResulItemtInfo> list = resultInfo.getmList();
                if (list == null || list.size() <= 0) {
                    Log.w("The  ArrayList<MagPageResulItemtInfo> is null.");
                    return;
                }
                // Null entries are skipped; blocks of any other type are only logged.
                for (MagPageResulItemtInfo info : list) {
                    if (info == null) {
                        continue;
                    }
                    // block type 24 holds the header images, 21 the subject items
                    if (info.getBlocktype() == XmlBlock.BLOCK_TYPE_EXHIBIT) {
                        loadImageData(info.getHref());
                    } else if (info.getBlocktype() == XmlBlock.BLOCK_TYPE_COVER_LIST) {
                        loadSubjectItemData(info.getHref());
                    } else {
                        Log.w("Nothing to do.");
                    }
                }//end of for
            }
        });
    }

    //load Images data from http.
    protected void loadImageData(String url) {
        // A null or empty href means no request is sent and the header keeps its layout defaults.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        MagazineApi api = new MagazineApi();
        api.getImageListInfo(this, url, new LoadDataBaseRequest(MagazineSubjectItemActivity.this, true, "") {
            @Override
            public void onFinish(AsyncResult result) {
                super.onFinish(result);

                if (result == null || !result.isSuccess() || !result.isRefresh()) {
                    return;
                }
                //Receive the result parameters.
                Object object = result.getObj();
                ImageListInfo listInfo = (ImageListInfo) object;
                if (listInfo == null) {
                    Log.w("The ImageListInfo is null.");
                    return;
                }
                ArrayList<ImageItemInfo> list = listInfo.getmList();
                if (list == null || list.size() <= 0) {
                    Log.w("The  ArrayList<ImageItemInfo> is null.");
                    return;
                }
                // Every non-null item writes to the same views, so the last non-null one is what
                // stays on screen. With three items, the third's image and texts remain. A null
                // title or subtitle becomes an empty string.
                for (ImageItemInfo info : list) {
                    if (info != null) {
                        String imgUrl = info.getImageUrl();
                        mImageLoader.displayImage(imgUrl, topImageView, mPagerOptions);
                        // The title appears twice: in the bar header and in the entry title under
                        // the picture.
                        headText.setText(info.getTitle() == null ? "" : info.getTitle());
                        tv_title.setText(info.getTitle() == null ? "" : info.getTitle());
                        tv_subtitle.setText(info.getSubTitle() == null ? "" : info.getSubTitle());
                        // Scrolls back to the top after each header update so the new picture is
                        // visible.
                        scrollView.smoothScrollTo(0, 0);
                    }
                }//end for
            }
        });

    }

    //load subject item data form http
    protected void loadSubjectItemData(String url) {
        // Like loadImageData, this skips the request for a null or empty href.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        MagazineApi api = new MagazineApi();
        api.getSubjectItemListInfo(this, url, new LoadDataBaseRequest(MagazineSubjectItemActivity.this, true, "") {
            @Override
            public void onFinish(AsyncResult result) {
                super.onFinish(result);

                if (result == null || !result.isSuccess() || !result.isRefresh()) {
                    return;
                }
                //Receive the result parameters...
                Object object = result.getObj();
                MagSubjectItemListInfo itemlistinfo = (MagSubjectItemListInfo) object;
                if (itemlistinfo == null) {
                    Log.w("The MagSubjectItemListInfo is null.");
                    return;
                }
                ArrayList<MagSubjectItemInfo> list = itemlistinfo.getmList();
                if (list == null || list.size() <= 0) {
                    Log.w("The  ArrayList<MagSubjectItemInfo> is null.");
                    return;
                }
                // Builds one Magazine per non-null item. The title fills both the product and
                // magazine names, and the description is left blank. If every item is null, the
                // list stays empty and the grid is still given it.
                ArrayList<Magazine> mags = new ArrayList<Magazine>();
                for (MagSubjectItemInfo item : list) {
                    if (item == null) {
                        continue;
                    }
                    Magazine mag = new Magazine();
                    mag.setId(item.getPid());
                    mag.setProductName(item.getTitle());
                    mag.setUrl(item.getHref());
                    mag.setCoverPath(item.getImageUrl());
                    mag.setDescription("");
                    mag.setSubcribed(item.getSubscribed());
                    mag.setMagazineName(item.getTitle());
                    mags.add(mag);
                }
                // The first response creates and attaches the adapter; a later response replaces
                // its list and redraws the grid.
                HomeRecommendAddapter adapter = (HomeRecommendAddapter) mSubjectItemGrid.getAdapter();
                if (adapter == null) {
                    adapter = new HomeRecommendAddapter(MagazineSubjectItemActivity.this);
                    adapter.init(mags, mImageLoader, mOptions);
                    mSubjectItemGrid.setAdapter(adapter);
                } else {
                    adapter.setList(mags);
                    adapter.notifyDataSetChanged();
                }
                // Hidden once any list has been shown, whether the grid was created or refreshed.
                m_tvLoadMore.setVisibility(View.GONE);
            }
        });

    }

    /**
     * A successful token login needs no action on this screen.
     */
    @Override
    public void onTokenLoginSuccess(UserInfo info) {

    }

    @Override
    public void onTokenLoginFail(int resultCode, Object obj) {
        // Any result code other than 6 opens the login screen.
        if (resultCode != 6) {
            launchToLogin();
        }
    }

    @Override
    public void onAccountLoginSuccees(UserInfo info) {

    }

    @Override
    public void onAccountLoginFail(int resultCode, Object obj) {
        // Applies the same result-code rule as onTokenLoginFail.
        if (resultCode != 6) {
            launchToLogin();
        }
    }


}
