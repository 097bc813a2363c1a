/*
 * Shows a paged list of online news items for one channel, picked from the user's selected
 * channels by a fixed marker in the channel title. onCreate runs initData, initView and loadData
 * in that order: the channel managers and image options come first, then the views and adapter,
 * then the channel lookup and the first request. loadOnlineNewsList fetches one page through
 * OnlineNewsApi; in its callback, page 1 replaces the list and later pages are appended, then
 * setData copies the result into the nested adapter. Pull-down reloads page 1 and pull-up asks for
 * the page after mPageID, which records the last page that returned items.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.ArrayListAdapter;
import com.obvirio.epaper.magazine.api.OnlineNewsApi;
import com.obvirio.epaper.magazine.api.entity.ListItemInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineChannelListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineChannelListResultInfo.OnlineChannelResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo.OnlineNewsResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
import com.obvirio.epaper.magazine.db.DatabaseHelper.OnlineNewsColumns;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.ChannelItem;
import com.obvirio.epaper.magazine.entity.OnlineNewsChannelInfo;
import com.obvirio.epaper.magazine.mag.OnlineNewsChannelManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.OnlineNewsReaderManager;
import com.obvirio.epaper.magazine.utils.OnlineNewsReaderManager.ONLINE_CATEGORY;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.widget.AutoLoadCallBack;
import com.obvirio.epaper.widget.CustomListView;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshCustomScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HotPageViewActivity extends BaseActivity implements IAsyncTaskHandler,AutoLoadCallBack{


    /**
     * The channel whose href is requested; it stays null until renderOnlineNewsChannels finds a
     * matching channel, and while it is null every load request returns without doing anything.
     */
    OnlineNewsChannelInfo mChannel = null;
    /**
     * Items currently shown, in display order; click handling indexes into it, so it must stay in
     * step with the adapter's copy made in setData.
     */
    ArrayList mList = new ArrayList();
    OnlineChannelListResultInfo mOnlineChannelListResultInfo;

    PullToRefreshCustomScrollView scrollView;
    private CustomListView mSubjectGrid;
    OnlineHotPageInfoViewAdapter listAdapter;

    private MagPrefs mMagPrefs;
    private OnlineNewsChannelManager mChannelManager;
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 400x300 image takes 240,000
     * bytes rather than 480,000 in the memory cache.
     */
    protected DisplayImageOptions mOptions;
    protected DisplayImageOptions mPagerOptions;

    private static final String TAG_MSA = "msa";
    private static final String TAG_MCA = "mca";

    private TextView m_tvLoadMore = null;
    private int m_totalItemNum = 0;
    TextView tv;
    private String url;
    /**
     * Last page number that came back with items; it starts at 0 and is only raised or reset
     * inside the load callback or by UpdateData.
     */
    int mPageID = 0;

    /**
     * Classifies an item: a missing topic URL or comment URL makes it a notice, otherwise the
     * category string picks the type. For example, both URLs set with category "2" gives SUBJECT,
     * with "6" gives MV, and with "5" gives OTHER; null, empty or "0" give NEWS.
     */
    public static ONLINE_CATEGORY getOnlineCategory(OnlineNewsResultInfo entry) {
        if (entry == null) {
            return ONLINE_CATEGORY.CATEGORY_NONE;
        }
        if ((!TextUtils.isEmpty(entry.getTopicUrl())
                && !TextUtils.isEmpty(entry.getCommentUrl()))) {

            if (entry.getCategory() == null || entry.getCategory().equals("") || entry.getCategory().equals("0")) {
                return ONLINE_CATEGORY.CATEGORY_NEWS;
            } else if (entry.getCategory().equals("2")) {
                return ONLINE_CATEGORY.CATEGORY_SUBJECT;
            } else if (entry.getCategory().equals("6")) {
                return ONLINE_CATEGORY.CATEGORY_MV;
            } else {
                return ONLINE_CATEGORY.CATEGORY_OTHER;
            }
        } else {
            return ONLINE_CATEGORY.CATEGORY_NOTICE;
        }
    }

    /**
     * Treats PENDING and RUNNING tasks as still loading; a null task counts as idle.
     */
    private boolean isTaskInLoading(AsyncTask task) {
        return (task != null) && (task.getStatus() != AsyncTask.Status.FINISHED);
    }

    private void launchToLogin() {
        Intent intent = new Intent();
        intent.setClass(this, AccountManagementActivity.class);
        startActivity(intent);
    }

    /**
     * Reads cached items whose category column equals id, passing begin and end through to the
     * query, and converts each to the API result type. A null id is concatenated as the text null,
     * so the filter becomes category='null'.
     */
    private ArrayList loadNewsFromDatabase(String id,int begin, int end) {
        ArrayList results = new ArrayList();
        // escape single quotes so the id cannot break out of the SQL literal
        String safeId = id == null ? null : id.replace("'", "''");
        String select = OnlineNewsColumns.category + "='" + safeId + "'";

        List cacheList = App.getApp().getOnlineNewsManager()
                .queryOnlineNewsItems(select, begin, end);

        ArrayList list = new ArrayList();
        // The query results are assumed to be OnlineNewsInfo rows; any other Cache subtype would
        // fail the cast below with ClassCastException.
        for (Cache item : (List<Cache>) cacheList) {
            OnlineNewsInfo entry = (OnlineNewsInfo) item;
            OnlineNewsResultInfo info = OnlineNewsInfoToResult(entry);
            list.add(info);
        }
        return list;
    }

    /**
     * Copies the selected channels into result objects, then stores the first one whose title
     * contains the fixed marker text as mChannel. With no selected channels, or no match, mChannel
     * keeps its previous value, so later loads may do nothing.
     */
    private void renderOnlineNewsChannels() {
        List cacheList = mChannelManager.getSelectedChannels();
        if (cacheList == null || cacheList.size() == 0) {
            return;
        }

        ArrayList list = new ArrayList();
        for (Cache item : (List<Cache>) cacheList) {
            ChannelItem entry = (ChannelItem) item;
            OnlineChannelResultInfo resultInfo = new OnlineChannelResultInfo();
            resultInfo.setId(entry.getId());
            resultInfo.setTitle(entry.getTitle());
            resultInfo.setSubTitle(entry.getSubTitle());
            resultInfo.setImg(entry.getImg());
            resultInfo.setType(entry.getType());
            resultInfo.setSelect(entry.getSelectedMode());
            resultInfo.setHref(entry.getHref());
            resultInfo.setLevel(entry.getLevel());
            list.add(resultInfo);
        }

        ArrayList views = new ArrayList();

        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            OnlineChannelResultInfo entry = (OnlineChannelResultInfo) iterator.next();
            if (entry != null) {
                // Only the first matching channel is used; the break stops the scan there.
                if( entry.getTitle().contains("榜单") ){
                    mChannel = new OnlineNewsChannelInfo();
                    mChannel.setChannelInfo(entry);
                    mChannel.setNavName(entry.getTitle());
                    break;
                }
            }
        }


    }

    /**
     * Opens the reader for a cached item with the comment and share controls switched off through
     * the bundle flags.
     */
    private void showNoticeView(OnlineNewsInfo entry) {
        Intent intent = new Intent(this, OnlineNewsReaderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("online_news_info", entry);
        bundle.putBoolean("show_comment", false);
        bundle.putBoolean("show_share", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Field-by-field copy from the cache entity to the API result type, so cached rows can go
     * through the same list and reader code as network results.
     */
    public OnlineNewsResultInfo OnlineNewsInfoToResult(OnlineNewsInfo entry) {
        OnlineNewsResultInfo info = new OnlineNewsResultInfo();

        info.setId(entry.getId());
        info.setTitle(entry.getTitle());
        info.setSubTitle(entry.getSubTitle());
        info.setUrl(entry.getUrl());
        info.setImg(entry.getImg());
        info.setBigImg(entry.getBigImg());
        info.setPubTime(entry.getPubTime());
        info.setProductName(entry.getProductName());
        info.setTopImg(entry.getTopImg());
        info.setTop(entry.isTop());
        info.setAttr(entry.getAttr());
        info.setTopicUrl(entry.getTopicUrl());
        info.setCommentUrl(entry.getCommentUrl());
        info.setCnum(entry.getCnum());
        info.setSubjectHref(entry.getSubjectHref());
        info.setCategory(entry.getCategory());
        info.setCommendNewsUrl(entry.getCommendNewsUrl());
        info.setCommendCmmentUrl(entry.getCommendCmmentUrl());

        return info;
    }


    /**
     * Resets paging to page 1 and reloads, which replaces the whole list once the response
     * arrives.
     */
    public void UpdateData() {
        mPageID = 1 ;
        loadOnlineNewsList(mPageID,false,false);
    }

    @Override
    public void handleResult(AsyncTaskResult result) {

    }

    /**
     * Must run before loadData, which uses mChannelManager to find the channel.
     */
    public void initData() {
        mMagPrefs = new MagPrefs(this);
        mChannelManager = new OnlineNewsChannelManager(this);

        // List images show the default drawable while loading, when the URI is empty and on
        // failure, and are scaled to the exact target size.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.temp_img_default)
                .showImageForEmptyUri(R.drawable.temp_img_default)
                .showImageOnFail(R.drawable.temp_img_default)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mPagerOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    /**
     * Builds the list and refresh callbacks before loadData attaches the adapter.
     */
    public void initView() {
        setContentView(R.layout.hot_viewpager);

        mSubjectGrid = (CustomListView) findViewById(R.id.CustomListView);
        mSubjectGrid.setOnItemClickListener(mGridOnItemClickListener);
        Button mSetbtn = (Button) this.findViewById(R.id.layout_actionbar_btn_online_pref);
        mSetbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(HotPageViewActivity.this, SettingFullscreenActivity.class);
                startActivity(intent);
            }
        });
        listAdapter = new OnlineHotPageInfoViewAdapter(this,this);
        m_tvLoadMore = (TextView)findViewById(R.id.subject_local_textview_load_more);

        scrollView = (PullToRefreshCustomScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pulling down reloads page 1, which replaces the list; pulling up asks for the
                // next page, which is appended.
                loadOnlineNewsList(1,false,false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadOnlineNewsList(mPageID+1,false,false);
            }
        });

        mSubjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check guards against a position from a list that was just replaced by
                // a shorter one; the whole list is passed so the reader can move between items.
                if(mList != null && mList.size() > position) {
                    OnlineNewsResultInfo entry = (OnlineNewsResultInfo)mList.get(position);
                    OnlineNewsReaderManager reader = new OnlineNewsReaderManager();
                    reader.LaunchOnlineReaderOrSubject(HotPageViewActivity.this,mList,entry);
                }
            }
        });
        mSubjectGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-pressing the same row again clears the mark (-1); pressing another row
                // moves it there, and notifyDataSetChanged redraws the rows.
                if(listAdapter.currentPosition == position){
                    listAdapter.currentPosition = -1;
                }else {
                    listAdapter.currentPosition = position;
                }
                listAdapter.notifyDataSetChanged();
                return true;
            }
        });
        // When reached from onCreate, mChannel is still null here, so this call returns at once;
        // the first real request comes from loadData.
        loadOnlineNewsList(mPageID,false,false);
    }

    /**
     * Needs initView to have created listAdapter and mSubjectGrid, and calls
     * renderOnlineNewsChannels first so that mChannel is set before page 1 is requested.
     */
    public void loadData() {
        renderOnlineNewsChannels();
        listAdapter.setList(mList);
        listAdapter.notifyDataSetChanged();
        mSubjectGrid.setAdapter(listAdapter);
        loadOnlineNewsList(1,false,false);
    }

    /**
     * Requests one page for mChannel; show turns on the refresh indicator when the request starts,
     * and refresh is passed to the API call unchanged. If the channel has no channel info, no
     * request is made.
     */
    public void loadOnlineNewsList(final int pageNum, boolean show, boolean refresh) {
        final boolean isShow = show ;
        final OnlineNewsChannelInfo info = mChannel;
        if (info == null) {
            return;
        }

        ListItemInfo data = new ListItemInfo();
        if (info.getChannelInfo() != null) {
            data.setUrl(info.getChannelInfo().getHref());
            data.setPageNum(pageNum);
            OnlineNewsApi api = new OnlineNewsApi();
            api.getOnlineNews(this, data, refresh, new LoadDataBaseRequest(this, false, "") {

                @Override
                public void onFinish(AsyncResult result) {
                    super.onFinish(result);
                    // Data is applied only when the result succeeded and reports isRefresh; other
                    // results still reach the onRefreshComplete call below.
                    if (result != null && result.isSuccess() && result.isRefresh()) {
                        OnlineNewsListResultInfo resultInfo = (OnlineNewsListResultInfo) result.getObj();
                        if (resultInfo != null) {
                            if (resultInfo.mList != null && resultInfo.mList.size() != 0) {
                                // Page 1 replaces the list; other pages are appended. For example
                                // with mPageID 2 and 20 items shown, a pull-up requests page 3,
                                // and 10 returned items give a 30-item list with mPageID set to 3.
                                if (pageNum == 1) {

                                    setData(resultInfo.mList,resultInfo.getCurrentTimeMills());
                                } else {
                                    ArrayList list = new ArrayList();
                                    if (mList != null) {
                                        list.addAll(mList);
                                    }
                                    list.addAll(resultInfo.mList);

                                    setData(list,resultInfo.getCurrentTimeMills());
                                }

                                // Set only after items arrive, so an empty or failed page leaves
                                // the page counter where it was and the next pull-up asks for the
                                // same page again.
                                mPageID = pageNum;
                            } else {
                                // An empty page shows a short notice and leaves the list as it is.
                                ToastUtil.ToastShort(mContext, R.string.no_more_newest);
                            }
                        }
                    }
                    // Always ends the pull-to-refresh animation, whether the request succeeded,
                    // failed or returned nothing.
                    if(scrollView != null) {
                        scrollView.onRefreshComplete();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if (isShow) {
                        scrollView.setRefreshing();
                    }
                }
            });
        }
    }

    /**
     * The order initData, initView, loadData matters: each step uses objects created by the one
     * before.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initView();
        loadData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();


    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Paging is driven by pull-up on the scroll view, so reaching the bottom of the list triggers
     * nothing here.
     */
    @Override
    public void onScrollBottom() {
    }

    /**
     * Reloads page 1, which replaces the list with a fresh first page.
     */
    public void removeItem() {

        loadOnlineNewsList(1,false,false);
    }

    /**
     * Replaces the activity's list and refills the adapter's list with its non-null entries, so
     * positions can differ from mList if it holds nulls. A positive server time becomes the
     * reference day for the date labels; 0 or less keeps the previous one.
     */
    public void setData(ArrayList mList,long time) {
        this.mList = mList;
        if(time > 0 && listAdapter != null){
            listAdapter.setCurrentTimeMills(time);
        }
        if (listAdapter.getList() != null) {
            listAdapter.getList().clear();
        }
        if (mList != null) {
            for (Object object : mList) {
                if (object != null) {
                    listAdapter.getList().add(object);
                }
            }
        }
        listAdapter.refresh();
    }

    /**
     * Static, so it cannot see the activity's fields; its mList is the adapter's own list, filled
     * through setData.
     */
    public static class OnlineHotPageInfoViewAdapter extends ArrayListAdapter {
        final HotPageViewActivity activity;

        static final int VTYPE_LIST = 0;
        private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Activity mContext;
        ViewHolder viewHolder = null;
        /**
         * Position marked by a long press, or -1 when no row is marked.
         */
        public int currentPosition = -1;
        /**
         * Reference time for the date labels; 0 means unset, and fomatterDate then takes the
         * device clock.
         */
        long currentTimeMills;

        static class ViewHolder {
            public TextView title, subTitle,timedata;
            final OnlineHotPageInfoViewAdapter adapter;

            ViewHolder(OnlineHotPageInfoViewAdapter owner) {
                super();
                adapter = owner;
            }
        }

        public OnlineHotPageInfoViewAdapter(final HotPageViewActivity activity, Activity context) {
            super(context);
            this.activity = activity;
            this.mContext = context;
        }

        /**
         * Compares the first ten characters of pubTime, expected as yyyy-MM-dd, with the reference
         * day and the day before it, which is 86,400,000 ms earlier. A match gives the fixed label
         * for that day, otherwise pubTime is returned unchanged. A non-empty pubTime shorter than
         * ten characters throws StringIndexOutOfBoundsException.
         */
        private String fomatterDate(String pubTime){
            if(TextUtils.isEmpty(pubTime)){
                return "";
            }
            // The device time is stored in the field, so later rows are compared with the same
            // reference time until setCurrentTimeMills changes it.
            if(currentTimeMills == 0){
              currentTimeMills =  System.currentTimeMillis();
            }
            String pubDate = pubTime.substring(0,10);
            String currentTime = sdf.format(new Date(currentTimeMills));
            String oldTime = sdf.format(new Date(currentTimeMills-1000*60*60*24));
            if(pubDate.equals(currentTime)){
                pubTime = "今天";
            }else if(pubDate.equals(oldTime)){
                pubTime = "昨天";
            }
            return pubTime;
        }

        /**
         * Reverse of OnlineNewsInfoToResult, and it also stamps the new entity with the current
         * clock as its creation time.
         */
        public OnlineNewsInfo OnlineNewsResultToInfo(OnlineNewsResultInfo result) {
            OnlineNewsInfo entry = new OnlineNewsInfo();

            entry.setId(result.getId());
            entry.setCeateTaskTime(System.currentTimeMillis());
            entry.setTitle(result.getTitle());
            entry.setSubTitle(result.getSubTitle());
            entry.setUrl(result.getUrl());
            entry.setImg(result.getImg());
            entry.setBigImg(result.getBigImg());
            entry.setPubTime(result.getPubTime());
            entry.setProductName(result.getProductName());
            entry.setTopImg(result.getTopImg());
            entry.setTop(result.isTop());
            entry.setAttr(result.getAttr());
            entry.setTopicUrl(result.getTopicUrl());
            entry.setCommentUrl(result.getCommentUrl());
            entry.setCnum(result.getCnum());
            entry.setSubjectHref(result.getSubjectHref());
            entry.setCategory(result.getCategory());
            entry.setCommendNewsUrl(result.getCommendNewsUrl());
            entry.setCommendCmmentUrl(result.getCommendCmmentUrl());

            return entry;
        }

        public long getCurrentTimeMills() {
            return currentTimeMills;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        public View getView(int index, View convertView, ViewGroup parent) {

            View view = convertView;

            // Returns null for an index the list cannot supply, for example after the list was
            // cleared while the view still asked for a row.
            if (mList == null || mList.isEmpty() || mList.size() <= index) {
                view = null;
                return view;
            }

            if (view == null) {
                view = LayoutInflater.from(this.mContext).inflate(R.layout.item_hot_news_list,
                        parent, false);

                // The holder keeps the three text views in the row's tag, so recycled rows skip
                // the findViewById lookups.
                viewHolder = new ViewHolder(this);
                viewHolder.title = (TextView) view.findViewById(R.id.onlinetitle);
                viewHolder.subTitle = (TextView) view.findViewById(R.id.onliensubtitle);
                viewHolder.timedata = (TextView) view.findViewById(R.id.timedate);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            OnlineNewsResultInfo entry = (OnlineNewsResultInfo) mList.get(index);

            viewHolder.title.setText(entry.getTitle());
            viewHolder.subTitle.setText(entry.getSubTitle());
            viewHolder.timedata.setText(fomatterDate(entry.getPubTime()));
            return view;

        }

        /**
         * One view type, matching getItemViewType always returning 0, so any recycled row fits any
         * position.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        public void setCurrentTimeMills(long currentTimeMills) {
            this.currentTimeMills = currentTimeMills;
        }
    }

    private AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            parent.getAdapter().getItem(position);
        }
    };

}
