/*
 * Builds one pager page for reading a news item: web content through an embedded
 * WebViewPageController, plus a list of related news and a list of top comments inside a scroll
 * view. While the page loads, the progress container shows and the scroll view is hidden; when the
 * web page finishes, the two swap. setRelNewsData and setCommentData show or hide their sections
 * depending on whether the data is null. The comment count and the total set by the caller are
 * both readable afterwards.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings.TextSize;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.CommentItemAdapter;
import com.obvirio.epaper.magazine.adapter.OnlineNewsReaderRelListViewAdapter;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.utils.OnlineNewsReaderManager;
import com.obvirio.epaper.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class OnlineNewsReadViewPagerItemController extends ViewBaseController {

    CustomListView lv_rel_news;
    CustomListView lv_top_comment;

    OnlineNewsReaderRelListViewAdapter lvRelAdapter;
    WebViewPageController webViewControler;
    CommentItemAdapter commentAdapter;
    ConfigManager mConfigManager;
    TextView tv_more_commnet;
    private int mTotalCommentNum;

    LinearLayout container_progress;
    LinearLayout container_rel_news;
    ScrollView container_scroll;
    LinearLayout container_top_comment;

    public OnlineNewsReadViewPagerItemController(Activity activity, View parentView, boolean needLoadDefaultLayout) {


        // When needLoadDefaultLayout is false, the base receives -1 instead of the default page
        // layout id.
        super(activity, parentView, R.id.ll_pagerItem_container,
                needLoadDefaultLayout ? R.layout.layout_onlinenewsreadviewpageritem : -1);
    }

    /**
     * Get font set mode
     *
     * @return the web text size for the configured font setting, or null without a config manager
     */
    final TextSize getFontChangedWebView() {
        TextSize textsize = null;
        if (mConfigManager != null) {
            String setValue = mConfigManager.getFontSettingValue();
            String[] arr = mActivity.getResources().getStringArray(R.array.font_setting_value);
            // Compares the stored setting with R.array.font_setting_value: the first entry gives
            // LARGEST and the third gives SMALLER. Anything else gives LARGER, including the
            // second entry or a null setting. The array needs at least three entries whenever the
            // value does not match the first one, or arr[2] throws ArrayIndexOutOfBoundsException.
            if (arr[0].equals(setValue)) {
                textsize = TextSize.LARGEST;
            } else if (arr[2].equals(setValue)) {
                textsize = TextSize.SMALLER;
            } else {
                textsize = TextSize.LARGER;
            }
        }
        return textsize;
    }

    /**
     * Counts the rows in the current comment adapter, and gives 0 before setCommentData has
     * received a non-null list.
     */
    public int getCommentSize() {
        return commentAdapter != null ? commentAdapter.getCount() : 0;
    }


    /**
     * Holds only what setTotalCommentNum stored, independent of how many comments the adapter has.
     */
    public int getTotalCommentNum() {
        return mTotalCommentNum;
    }

    public WebViewPageController getWebViewControler() {
        return webViewControler;
    }

    @Override
    protected void initView() {
        // Created before the web controller so that getFontType has a setting to read.
        mConfigManager = new ConfigManager(mActivity);
        // getFontType takes its value from getFontChangedWebView. onWebPageFinished hides the
        // progress container and shows the scroll view; both fields are assigned further down in
        // this method.
        webViewControler = new WebViewPageController(mActivity, mView, false) {

            @Override
            public TextSize getFontType() {
                return getFontChangedWebView();
            }

            @Override
            public void onWebPageFinished() {
                super.onWebPageFinished();
                container_progress.setVisibility(View.GONE);
                container_scroll.setVisibility(View.VISIBLE);

            }
        };

        container_progress = (LinearLayout) mView.findViewById(R.id.include_progressbar);
        container_scroll = (ScrollView) mView.findViewById(R.id.scrol1);
        container_rel_news = ((LinearLayout) mView.findViewById(R.id.rel_news_item));
        lv_rel_news = (CustomListView) mView.findViewById(R.id.lv_pagaer_rel);
        lvRelAdapter = new OnlineNewsReaderRelListViewAdapter(mActivity);
        lv_rel_news.setAdapter(lvRelAdapter);

        lv_top_comment = (CustomListView) mView.findViewById(R.id.lv_pagaer_comment);
        tv_more_commnet = (TextView) mView.findViewById(R.id.tv_pagaer_comment_more);
        container_top_comment = (LinearLayout) mView.findViewById(R.id.ll_pagaer_comment);


        // Passing null hides both sections until real data arrives; these calls need the view
        // lookups above to have run.
        setRelNewsData(null);
        setCommentData(null);

        // Starts in the loading state: progress shown, content hidden until onWebPageFinished
        // swaps them.
        container_progress.setVisibility(View.VISIBLE);
        container_scroll.setVisibility(View.GONE);

        lv_rel_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Casts the tapped related entry and opens it through OnlineNewsReaderManager.
                OnlineNewsListResultInfo.OnlineNewsResultInfo item = (OnlineNewsListResultInfo.OnlineNewsResultInfo) OnlineNewsReadViewPagerItemController.this.lvRelAdapter.getItem(position);
                new OnlineNewsReaderManager().LaunchOnlineReaderOrSubject(mActivity, null, item);

            }


        });


    }

    /**
     * null hides the comment section. Any list, even an empty one, shows the section and gets a
     * new CommentItemAdapter that replaces the previous one, so getCommentSize reflects the latest
     * call.
     */
    public void setCommentData(List data) {

        if (data == null) {
            container_top_comment.setVisibility(View.GONE);
        } else {
            container_top_comment.setVisibility(View.VISIBLE);
            commentAdapter = new CommentItemAdapter(mActivity, data);
            lv_top_comment.setAdapter(commentAdapter);

        }

    }

        /**
         * null hides the related-news section. Any list, even an empty one, shows the section and
         * is handed to the existing adapter.
         */
        public void setRelNewsData (ArrayList data){

            if (data == null) {
                container_rel_news.setVisibility(View.GONE);
            } else {
                container_rel_news.setVisibility(View.VISIBLE);
                lvRelAdapter.setList(data);

            }

        }

        public void setTotalCommentNum ( int number){
            this.mTotalCommentNum = number;
        }

        /**
         * Replaces only the reference that getWebViewControler returns.
         */
        public void setWebViewControler (WebViewPageController controler){

            webViewControler = controler;
        }
    }
