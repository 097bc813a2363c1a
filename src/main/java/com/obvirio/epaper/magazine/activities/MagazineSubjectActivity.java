/*
 * Shows a subject page: a timed image carousel above a grid of subject entries, both filled from
 * network data. initData takes the page url from the launching intent and builds the image display
 * options, and initView wires the views and creates the grid adapter. loadData fetches a page
 * description whose entries only carry further urls: exhibit entries feed loadImageData, which
 * rebuilds the carousel, and subject-list entries feed loadSubjectData, which replaces the grid's
 * list. Grid taps are routed by block type to one of three activities, and carousel taps reach the
 * reader through showNoticeView. Pull-to-refresh and updateActivity both rerun loadData, and
 * failed login callbacks open the account screen except for code 6.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvirio.epaper.R;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.adapter.MagazineSubjectAddapter;
import com.obvirio.epaper.magazine.adapter.ViewFlowAdapter;
import com.obvirio.epaper.magazine.api.MagazineApi;
import com.obvirio.epaper.magazine.api.entity.ImageItemInfo;
import com.obvirio.epaper.magazine.api.entity.ImageListInfo;
import com.obvirio.epaper.magazine.api.entity.MagPageListResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagPageResulItemtInfo;
import com.obvirio.epaper.magazine.api.entity.MagSubjectInfo;
import com.obvirio.epaper.magazine.api.entity.MagSubjectListInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.AccountManager.OnUserLoginLisenter;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.widget.AutoLoadCallBack;
import com.obvirio.epaper.widget.CustomScrollView;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshCustomScrollView;
import com.obvirio.epaper.widget.viewflow.CircleFlowIndicator;
import com.obvirio.epaper.widget.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.List;

public class MagazineSubjectActivity extends BaseActivityGroup implements AccountManager.OnUserLoginLisenter,AutoLoadCallBack
{
    /**
     * Log tag for the page-level load and the lifecycle messages; the image and subject loaders
     * log without a tag.
     */
    private static final String TAG_MSA = "msa";

    private final int SUBJECT_LIST_NUM_MAX = 30;

    /**
     * Page description url read by loadData. It is set from the "url" extra in initData, stays
     * null when the intent has no extras, and updateActivity replaces it before reloading.
     */
    private String url;
    
    private AccountManager mAccountManager;

    /**
     * mOptions is for grid thumbnails and shows the default drawable while loading, for an empty
     * uri and on failure. mPagerOptions is for carousel pages and caches the same way but sets no
     * placeholders.
     */
    protected DisplayImageOptions mOptions, mPagerOptions;

    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    CircleFlowIndicator indic;

    private LinearLayout viewFlowHeader, indicatorLayout,mImgIndicator;

    private GridView mSubjectGrid;

    TextView m_tvLoadMore = null;

    MagazineSubjectAddapter magAdapter = null;

    /**
     * Starts empty and is handed to the grid adapter in initView. loadSubjectData later rebinds
     * this field to the server's list and then gives that list to the adapter through setList.
     */
    ArrayList<MagSubjectInfo> list = new ArrayList<MagSubjectInfo>();

    private int m_totalItemNum = 0;

    PullToRefreshCustomScrollView scrollView;

    ViewFlow viewFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Activity getCurrentActivity()
    {

        return super.getCurrentActivity();
    }

    @Override
    protected void initData()
    {

        /* 初始化用户账户相关操作 */
        mAccountManager = new AccountManager(getParent());
        // The account manager is built on the parent activity, and registering this class routes
        // login results to the four callbacks near the end.
        mAccountManager.setOnUserLoginListener(this);

        // RGB_565 stores two bytes per pixel instead of four, so bitmaps use half the memory but
        // have no alpha. EXACTLY scales images down to the size of the target view.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.xml_default_image).showImageForEmptyUri(R.drawable.xml_default_image).showImageOnFail(R.drawable.xml_default_image).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        mPagerOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

        final Bundle extras = getIntent().getExtras();
        // When there are no extras, url stays null and is passed to the request as it is.
        if (extras != null)
        {
            url = extras.getString("url");
            Log.d("-------------sub recommend " + url);
        }
    }
    
    @Override
    protected void initView()
    {
        setContentView(R.layout.magazine_subject_main_layout);

        // The grid click listener is a field initialised at construction time, so it already
        // exists when it is attached here.
        mSubjectGrid = (GridView) findViewById(R.id.my_fav_grid_view);
        mSubjectGrid.setOnItemClickListener(mGridOnItemClickListener);

        m_tvLoadMore = (TextView) findViewById(R.id.load_more);

        // The inner CustomScrollView reports reaching the bottom to onScrollBottom, and a pull
        // gesture reruns loadData, whose callback ends the refresh spinner.
        scrollView = (PullToRefreshCustomScrollView) findViewById(R.id.category_scrollview);
        (((CustomScrollView)scrollView.getRefreshableView())).setScrollBottomListener(this);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
        {
            @Override
            public void onRefresh(PullToRefreshBase refreshView)
            {
                loadData();
            }
        });
       
        viewFlowHeader = (LinearLayout) findViewById(R.id.viewflow_header);
        viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        indicatorLayout = (LinearLayout) findViewById(R.id.mag_image_flow_indic_layout);
        indic = (CircleFlowIndicator) findViewById(R.id.img_flow_indic);
        viewFlow.setFlowIndicator(indic);
        // The carousel advances every 4000 ms, that is 4 seconds, once the timer starts. onDestroy
        // stops the timer.
        viewFlow.setTimeSpan(4000L);
        viewFlow.setSelection(0);
        viewFlow.startAutoFlowTimer(); // 启动自动播放
        
        // The adapter is bound to the empty list now, so the grid exists before any data arrives.
        magAdapter = new MagazineSubjectAddapter(this);
        magAdapter.init(list, mImageLoader, mOptions);
        mSubjectGrid.setAdapter(magAdapter);
    }

    @Override
    protected void loadData()
    {
        final MagazineApi magzineApi = new MagazineApi();
        // The requests run against the parent activity. The page request object gets this
        // activity, while the image and subject loaders pass the parent to theirs.
        final Activity activity = getParent();
        magzineApi.getSubjectPageInfo(activity, url, new LoadDataBaseRequest(this, true, "")
        {
            @Override
            public void onFinish(AsyncResult result)
            {
               super.onFinish(result);
               // Completing the refresh comes first, before any early return, so the
               // pull-to-refresh header is cleared even when the result failed or is empty.
               if(scrollView != null){
                   scrollView.onRefreshComplete();
               }
               
                if (result != null && result.isSuccess())
                {
                    // Only results flagged as refresh are handled; any other result is dropped
                    // without touching the views.
                    if (result.isRefresh())
                    {
                        MagPageListResultInfo magPageListResultInfo = (MagPageListResultInfo) result.getObj();
                        if (null == magPageListResultInfo)
                        {
                            Log.w(TAG_MSA, "The MagPageListResultInfo is null.");
                            return;
                        }
                        ArrayList<MagPageResulItemtInfo> mList = magPageListResultInfo.getmList();
                        // A null or empty entry list stops here; a non-empty one goes on to the
                        // loop.
                        if (mList != null && mList.size() > 0)
                        {
                            Log.w(TAG_MSA, "The  ArrayList<MagPageResulItemtInfo> is null.");
                        }
                        else
                        {
                            Log.w(TAG_MSA, "The  ArrayList<MagPageResulItemtInfo> is null.");
                            return;
                        }

                        // Each entry starts its own request, chosen by block type: exhibit entries
                        // go to the carousel loader, subject-list entries go to the grid loader,
                        // and other types are logged and skipped. When several entries share a
                        // type, the request that finishes last decides what that view shows.
                        for (MagPageResulItemtInfo magPageResulItemtInfo : mList)
                        {
                            if (magPageResulItemtInfo != null)
                            {
                                if (magPageResulItemtInfo.getBlocktype() == XmlBlock.BLOCK_TYPE_EXHIBIT)
                                {
                                    String newUrl = magPageResulItemtInfo.getHref();
                                    loadImageData(newUrl);
                                }
                                else if (magPageResulItemtInfo.getBlocktype() == XmlBlock.BLOCK_TYPE_SUBJECT_LIST)
                                {
                                    String newUrl = magPageResulItemtInfo.getHref();
                                    loadSubjectData(newUrl);
                                }
                                else
                                {
                                    Log.w(TAG_MSA, "Nothing to do.");
                                }
                            }
                        }
                    }
                }
            }
        });
    }
    
    protected void loadImageData(String url)
    {
        // A null or empty href starts no request.
        if (TextUtils.isEmpty(url))
        {
            return;
        }
        final MagazineApi magzineApi = new MagazineApi();
        final Activity activity = getParent();
        magzineApi.getImageListInfo(activity, url, new LoadDataBaseRequest(activity, false, "")
        {
            @Override
            public void onFinish(AsyncResult result)
            {
               super.onFinish(result);
                if (result != null && result.isSuccess())
                {
                    if (result.isRefresh())
                    {
                        ImageListInfo imageListInfo = (ImageListInfo) result.getObj();
                        if (null == imageListInfo)
                        {
                            Log.w("The ImageListInfo is null.");
                            return;
                        }
                        ArrayList<ImageItemInfo> mList = imageListInfo.getmList();
                        if (mList != null && mList.size() > 0)
                        {
                            // Each non-null image item becomes an OnlineNewsInfo with a title, a
                            // top image and a link, which is the form the click listener hands to
                            // showNoticeView.
                            List<OnlineNewsInfo> mOnlineNewsInfos = new ArrayList<OnlineNewsInfo>();
                            for (ImageItemInfo imageItemInfo : mList)
                            {
                                if (imageItemInfo != null)
                                {
                                    OnlineNewsInfo onlineNewsInfo = new OnlineNewsInfo();
                                    onlineNewsInfo.setTitle(imageItemInfo.getTitle());
                                    onlineNewsInfo.setTopImg(imageItemInfo.getImageUrl());
                                    onlineNewsInfo.setUrl(imageItemInfo.getHref());
                                    mOnlineNewsInfos.add(onlineNewsInfo);
                                }
                            }
                            ViewFlowAdapter mViewFlowAdapter = new ViewFlowAdapter(getParent());
                            // The listener is given this same list, but it reads the article from
                            // the tag of the tapped view.
                            mViewFlowAdapter.setImgOnClickListener(new MagazineSubjectActivity$ViewFlowImgOnClickListener(MagazineSubjectActivity.this, mOnlineNewsInfos));
                            mViewFlowAdapter.init(mOnlineNewsInfos, mImageLoader, mPagerOptions);
                            mViewFlowAdapter.notifyDataSetChanged();
                            // Every successful load puts in a fresh adapter, so a refresh rebuilds
                            // the carousel instead of appending pages to it.
                            viewFlow.setAdapter(mViewFlowAdapter);
                            // The side buffer is the number of items the server returned, nulls
                            // included, so five images give 5.
                            viewFlow.setmSideBuffer(mList.size());
                            viewFlow.setFlowIndicator(indic);
                        }
                        else
                        {
                            Log.w("The  ArrayList<ImageItemInfo> is null.");
                            return;
                        }
                    }
                }
            }
        });
    }
    
    
    protected void loadSubjectData(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return;
        }
        final MagazineApi magzineApi = new MagazineApi();
        final Activity activity = getParent();
        magzineApi.getSubjectListInfo(activity, url, new LoadDataBaseRequest(activity, true, "")
        {
            @Override
            public void onFinish(AsyncResult result)
            {
               super.onFinish(result);

                if (result != null && result.isSuccess())
                {
                    if (result.isRefresh())
                    {
                        // The cast expects getSubjectListInfo to deliver a MagSubjectListInfo as
                        // the result object.
                        MagSubjectListInfo magSubjectListInfo = (MagSubjectListInfo) result.getObj();
                        if (null == magSubjectListInfo)
                        {
                            Log.w("The MagSubjectListInfo is null.");
                            return;
                        }
                        // The field takes the server's list whole, so a later subject-list load
                        // discards the earlier items. When the new list is empty or null, the
                        // field still takes it, but the adapter keeps showing its previous list.
                        list = magSubjectListInfo.getmList();
                        if (list != null && list.size() > 0)
                        {
                            magAdapter.setList(list);
                            magAdapter.notifyDataSetChanged();
                            // The load-more label is hidden once items arrive, and nothing in this
                            // class shows it again.
                            m_tvLoadMore.setVisibility(View.GONE);
                        }
                        else
                        {
                            Log.w("The  ArrayList<MagSubjectInfo> is null.");
                            return;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onScrollBottom()
    {
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(TAG_MSA, "onPause() ");

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(TAG_MSA, "onResume() ");

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d(TAG_MSA, "onStop() ");

    }

    @Override
    protected void onDestroy()
    {
        // The auto-flow timer is stopped before the superclass teardown so it does not keep
        // scrolling a view that is going away. The null check covers the case where initView never
        // ran.
        if (viewFlow != null)
        {
            viewFlow.stopAutoFlowTimer();
            viewFlow = null;
        }
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The entry is taken from the clicked grid's own adapter, so the cast relies on that
            // adapter returning MagSubjectInfo items.
            final Adapter adapter = parent.getAdapter();
            final MagSubjectInfo xmlItem = (MagSubjectInfo) adapter.getItem(position);
            Log.d("grid item click MagSubjectInfo = " + xmlItem);
            startSubjectItemInfo(xmlItem);
        }
    };
    
    final void showNoticeView(OnlineNewsInfo onlineNewsInfo)
    {
        // Opens the reader with comments and sharing both switched off. The carousel click
        // listener reaches it.
        Intent intent = new Intent(this, OnlineNewsReaderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("online_news_info", onlineNewsInfo);
        bundle.putBoolean("show_comment", false);
        bundle.putBoolean("show_share", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    final void startSubjectItemInfo(final MagSubjectInfo mMagSubjectInfo)
    {
        // A null entry is ignored, so a tap with no data behind it does nothing.
        if (mMagSubjectInfo == null)
        {
            return;
        }
        // The block type chooses the target. 20 opens MagazineSubjectItemActivity and 5002 opens
        // MagazineSubjectSingleItemActivity, both with the whole MagSubjectInfo under "subject".
        // 5001 converts the entry to an OnlineNewsInfo for the reader, and any other type does
        // nothing.
        switch (mMagSubjectInfo.getBlocktype())
        {
            case 20:
                Bundle bundle = new Bundle();
                bundle.putSerializable("subject", mMagSubjectInfo);
                Intent mIntent = new Intent();
                mIntent.setClass(this, MagazineSubjectItemActivity.class);
                mIntent.putExtras(bundle);
                startActivity(mIntent);
                break;
            case 5001:
            {
                // Uses the same reader extras as showNoticeView, with comments and sharing off,
                // but the article is built from the subject entry.
                OnlineNewsInfo createPushOnlineNewsInfo = createPushOnlineNewsInfo(mMagSubjectInfo);
                Intent intent = new Intent(this, OnlineNewsReaderActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("online_news_info", createPushOnlineNewsInfo);
                bundle1.putBoolean("show_comment", false);
                bundle1.putBoolean("show_share", false);
                intent.putExtras(bundle1);
                startActivity(intent);
                break;
            }
            case 5002:
                Bundle mbundle = new Bundle();
                mbundle.putSerializable("subject", mMagSubjectInfo);
                Intent intent = new Intent();
                intent.setClass(this, MagazineSubjectSingleItemActivity.class);
                intent.putExtras(mbundle);
                startActivity(intent);
                break;
            default:
                break;
        }

    }
    
    private OnlineNewsInfo createPushOnlineNewsInfo(MagSubjectInfo magSinleInfo){
        // Copies the subject's id, titles, link, image, topic and comment urls and comment count
        // into a new object. The creation time is stamped with the current wall-clock time in
        // milliseconds.
        OnlineNewsInfo mOnlineNewsInfo = new OnlineNewsInfo();
        mOnlineNewsInfo.setId(magSinleInfo.getId());
        mOnlineNewsInfo.setCeateTaskTime(System.currentTimeMillis());
        mOnlineNewsInfo.setTitle(magSinleInfo.getTitle());
        mOnlineNewsInfo.setSubTitle(magSinleInfo.getSubTitle());
        mOnlineNewsInfo.setUrl(magSinleInfo.getHref());
        mOnlineNewsInfo.setImg(magSinleInfo.getImageUrl());
        mOnlineNewsInfo.setTopicUrl(magSinleInfo.getTopicUrl());
        mOnlineNewsInfo.setCommentUrl(magSinleInfo.getCommentUrl());
        mOnlineNewsInfo.setCnum(magSinleInfo.getCnum());
        return mOnlineNewsInfo;
    }

    public void updateActivity(boolean is_my_fav_flag, String currentParentModuleUrl)
    {
        // Switches the page to another url and reloads; is_my_fav_flag is not read. mSubjectGrid
        // must already exist, so initView has to have run before this is called.
        url = currentParentModuleUrl;
        final MagazineSubjectAddapter adapter = (MagazineSubjectAddapter) mSubjectGrid.getAdapter();
        if (adapter != null)
        {
            // The grid adapter's list is set to null before the reload, and the new subject list
            // later replaces it through setList.
            adapter.setList(null);
        }
        loadData();
    }

    @Override
    public void onAccountLoginSuccees(UserInfo userInfo)
    {
    }

    @Override
    public void onAccountLoginFail(int msg, Object object)
    {
        // Code 6 is ignored, and every other failure code opens the login screen.
        switch (msg)
        {

            case 6:
                break;
            default:
                launchToLogin();
                break;
        }
    }
    
    @Override
    public void onTokenLoginSuccess(UserInfo user)
    {
    }

    @Override
    public void onTokenLoginFail(int msg, Object object)
    {
        // Follows the same rule as onAccountLoginFail: code 6 is ignored and any other code opens
        // the login screen.
        switch (msg)
        {
            case 6:
                break;
            default:
                launchToLogin();
                break;
        }
    }

    private void launchToLogin()
    {
        Intent i = new Intent();
        // The login screen is started from this activity itself and not from the parent used for
        // the data requests.
        i.setClass(MagazineSubjectActivity.this, AccountManagementActivity.class);
        startActivity(i);
    }
    
}
