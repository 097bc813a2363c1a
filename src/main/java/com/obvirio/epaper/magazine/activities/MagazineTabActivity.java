/*
 * Hosts the bookstore screen: a channel bar on top and, below it, one embedded child activity at a
 * time, run through the group's LocalActivityManager. loadData fetches the channel list and picks
 * the tab to select: the previously chosen channel, matched by href, or else the first entry
 * flagged selected. It shows that tab's page and then fills the bar through MagazineNavAdapter.
 * When the user finishes moving to a tab, mMoveListener looks up that tab's channel and passes its
 * block type and href to updateTabActivity, which starts or brings forward the matching child
 * activity and swaps its window into mHomeContainer. initView must run before loadData or any tab
 * switch, because it sets mActivityManager and the containers.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obvirio.epaper.magazine.adapter.MagazineNavAdapter;
import com.obvirio.epaper.magazine.api.MagazineApi;
import com.obvirio.epaper.magazine.api.entity.MagChannelListResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagChannelListResultInfo.MagChannelResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.widget.NavItemView;
import com.obvirio.epaper.widget.NavView;
import com.obvirio.epaper.magazine.R;

import java.util.ArrayList;
import java.util.Iterator;

public class MagazineTabActivity extends BaseActivityGroup implements View.OnClickListener {

    private static final String TAG = "MagazineTabActivity";

    /**
     * Manager of the embedded child activities; each child is registered under its class's simple
     * name, so each class has at most one entry here.
     */
    private LocalActivityManager mActivityManager;

    private ViewGroup mHomeContainer;

    /**
     * Channel bar; nulled in onDestroy, which is why onClick checks it before reloading.
     */
    NavView mHomeNavbar;

    /**
     * Channel entries from the last successful load, in bar order; each element is cast to
     * MagChannelResultInfo when read.
     */
    ArrayList mList = null;

    /**
     * Channel whose page was last shown, used by loadData to keep the same tab after a reload; set
     * when a tab with a non-empty href is reached, or when a load picks an entry flagged selected.
     */
    MagChannelResultInfo mSelectedChannelResultInfo = null;
    
    /**
     * Only the end of a move is handled; the start is ignored.
     */
    NavView.MoveListener mMoveListener = new NavView.MoveListener() {

        @Override
        public void moveStart(View source) {

        }

        @Override
        public void moveEnd(View view) {

            NavItemView[] mNaItemViews = mHomeNavbar.getNavItemViews();

            // j stays 0 when the view is not one of the bar's item views, so an unknown view falls
            // back to the first channel; for items [A, B, C] and view == B, j = 1 and adapter item
            // 1 is used.
            int j = 0;
            for (int i = 0; i < mNaItemViews.length; i++) {
                if (view == mNaItemViews[i]) {
                    j = i;

                }
            }

            MagChannelResultInfo mChannelResultInfo = (MagChannelResultInfo) mHomeNavbar.getAdapter()
                    .getItem(j);
            String href = mChannelResultInfo.getHref();

            // A channel without an href changes nothing: the current page stays and the previous
            // selection is kept.
            if (!TextUtils.isEmpty(href)) {
                int blockType = mChannelResultInfo.getBlocktype();
                updateTabActivity(blockType, href);
                mSelectedChannelResultInfo = mChannelResultInfo;
            }

        }

    };

    /**
     * Chooses the child page by block type: container blocks show MagazineSubjectActivity, order
     * lists MagazineOrderedActivity, second-level categories MagazineCategoryActivity; any other
     * type leaves the current page in place. The href goes into the intent extras under "url".
     */
    final void updateTabActivity(int blockType, String href) {
        Bundle param = new Bundle();
        param.putString("url", href);
        if (blockType == XmlBlock.BLOCK_TYPE_CONTAINER) {//杂志列表
            updateView(MagazineSubjectActivity.class, param);

            // Looked up after updateView, so the subject page is already registered and receives
            // updateActivity(false, href) for the new channel, even when it was only brought
            // forward.
            Activity activity = mActivityManager.getActivity(MagazineSubjectActivity.class
                    .getSimpleName());
            if (activity != null) {
                ( (MagazineSubjectActivity) activity).updateActivity(false, href);
            }
            
        } else if (blockType == XmlBlock.BLOCK_TYPE_ORDER_LIST) {//已订杂志
            // Looked up before updateView: on the first visit it is null and the page is only
            // started, while on later visits the existing page is refreshed before it is shown.
            Activity activity = mActivityManager.getActivity(MagazineOrderedActivity.class
                    .getSimpleName());
            if (activity != null) {
                ( (MagazineOrderedActivity) activity).updateActivity();
            }
            updateView(MagazineOrderedActivity.class, param);
        } else if (blockType == XmlBlock.BLOCK_TYPE_SECOND_CATEGORY) {//分类列表
            updateView(MagazineCategoryActivity.class, param);
        }

    }

    /**
     * Starts or brings forward the child for activityClass and replaces the contents of
     * mHomeContainer with that child's decor view, so only one child page is visible at a time.
     */
    private void updateView(Class activityClass, Bundle param) {
        Intent intent = new Intent(this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        if (param != null) {
            intent.putExtras(param);
        }
        Window mWindow = mActivityManager.startActivity(activityClass.getSimpleName(), intent);
        View mView = mWindow.getDecorView();
        // Clearing comes first because a view can have only one parent; adding a decor view that
        // is still attached here would throw.
        mHomeContainer.removeAllViews();
        mHomeContainer.addView(mView);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        this.setContentView(R.layout.magazine_tab_activity_layout);

        TextView titleView = ((TextView) findViewById(R.id.tv_title));
        titleView.setText(R.string.cloud_bookstore);

        Button reloadBt = (Button) findViewById(R.id.bt_reload);
        reloadBt.setVisibility(View.VISIBLE);
        reloadBt.setOnClickListener(this);

        mHomeContainer = (ViewGroup) findViewById(R.id.layout_magazine_tab_container);

        mHomeNavbar = (NavView) findViewById(R.id.layout_magazine_tab_nav);
        mHomeNavbar.setSliderImage(getResources().getDrawable(R.drawable.nav_slider));

        mActivityManager = this.getLocalActivityManager();

    }

    /**
     * The request is marked as a refresh only while no subject page is registered, that is, before
     * the first container tab has been shown.
     */
    @Override
    protected void loadData() {
        boolean isRefresh = mActivityManager.getActivity(MagazineSubjectActivity.class
                .getSimpleName()) == null;
        MagazineApi magezineApi = new MagazineApi();
        magezineApi.getMagazineChannel(this, new LoadDataBaseRequest(this, isRefresh, "") {
            @Override
            public void onFinish(AsyncResult result) {
                super.onFinish(result);
                
                // Failed results, and results not flagged as a refresh, leave the bar and the page
                // unchanged.
                if (null == result || !result.isSuccess() || !result.isRefresh()) {
                    return;
                }
                int selectedIndex = 0;
                MagChannelListResultInfo resultInfo = (MagChannelListResultInfo) result.getObj();
                if (resultInfo == null) {
                    Log.w("The MagChannelListResultInfo is null.");
                    return;
                }
                mList = resultInfo.mList;
                if (mList == null || mList.size() <= 0) {
                    Log.w("The mList is null.");
                    return;
                }
                // selectedIndex counts the entries before the match; with a previous selection
                // whose href equals that of entry 2 of three, the loop updates the page for entry
                // 2 and ends with selectedIndex = 2. Null entries only advance the count.
                Iterator iterator = mList.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        // no matching channel, fall back to the first tab
                        selectedIndex = 0;
                        break;
                    }
                    MagChannelResultInfo mChannelResultInfo = 
                            (MagChannelResultInfo) iterator.next();
                    // After an earlier selection, the match is by href; without one, the first
                    // entry flagged selected wins and becomes the selection.
                    if (mSelectedChannelResultInfo != null) {
                        if (mChannelResultInfo != null && mSelectedChannelResultInfo.getHref() != null
                                && mSelectedChannelResultInfo.getHref().equals(mChannelResultInfo.getHref())) {
                            updateTabActivity(mChannelResultInfo.getBlocktype(), 
                                    mChannelResultInfo.getHref());
                            break;
                        }
                    } else {
                        if (mChannelResultInfo != null && mChannelResultInfo.isSelected()) {
                            updateTabActivity(mChannelResultInfo.getBlocktype(), 
                                    mChannelResultInfo.getHref());
                            mSelectedChannelResultInfo = mChannelResultInfo;
                            break;
                        }
                    }
                    selectedIndex++;
                }
                // The bar is rebuilt from the fresh list on each successful load, with
                // selectedIndex as its initial tab.
                mHomeNavbar.setMoveListener(mMoveListener);
                MagazineNavAdapter adapter = new MagazineNavAdapter(MagazineTabActivity.this, mList);
                mHomeNavbar.setAdapter(adapter, selectedIndex);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult()");
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // A reload is only honoured after a successful load has set an adapter, and not after
        // onDestroy has cleared the bar.
        switch (v.getId()) {
        case R.id.bt_reload:
            if (mHomeNavbar != null && mHomeNavbar.getAdapter() != null) {
                this.loadData();
            }

            break;

        default:
            break;
        }
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        Log.e("====================HomeActivity=======onDestroy==========");
        super.onDestroy();

        if (mHomeNavbar != null) {
            mHomeNavbar.removeAllViews();
            mHomeNavbar.destroyDrawingCache();
            mHomeNavbar = null;
        }

        if (mHomeContainer != null) {
            mHomeContainer.destroyDrawingCache();
        }

        // Child activities are removed last, after the bar's views are dropped and the field is
        // nulled.
        if (mActivityManager != null) {
            mActivityManager.removeAllActivities();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent() ");
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() ");
    }

    /**
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();

    }
}
