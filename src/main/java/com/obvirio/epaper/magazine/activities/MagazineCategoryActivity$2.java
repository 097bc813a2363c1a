package com.obvirio.epaper.magazine.activities;

import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;

class MagazineCategoryActivity$2 implements PullToRefreshBase.OnRefreshListener {
    final MagazineCategoryActivity activity;

    MagazineCategoryActivity$2(MagazineCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull-to-refresh goes through loadCategory, so a cached category.xml is shown rather
        // than a new fetch.
        activity.loadCategory();
    }
}
