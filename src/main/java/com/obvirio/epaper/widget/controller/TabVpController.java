/*
 * Ties a ViewPager to a combo tab indicator so paging and tab selection stay in step, and passes
 * each page selection on to an optional OnVpChangeListener. initView builds the indicator as an
 * anonymous subclass that forwards page changes, gives the pager a default
 * BaseNavArrayListPagerAdapter, and only then binds the indicator to the pager. setAdapter can
 * later swap in another adapter and ask the indicator to rebuild its tabs.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obvirio.epaper.R;
import com.obvirio.epaper.magazine.adapter.BaseNavArrayListPagerAdapter;

public class TabVpController extends ViewBaseController {

    public ViewPager vp;
    BaseNavArrayListPagerAdapter tabAdapter;

    ComboTabIndicatorController tabController;

    private OnVpChangeListener mOnVpChangeListener;

    /**
     * Returns -1 until the pager exists and has child views, so callers can tell "nothing shown
     * yet" apart from page 0.
     */
    public int getCurItemId() {
        if (vp != null && vp.getChildCount() > 0) {
            return vp.getCurrentItem();
        }
        return -1;
    }

    public TabVpController(Activity a, View rootView, boolean orientation) {
        // When orientation is true the control_vp_tab layout goes to the base controller;
        // otherwise -1 is passed in its place.
        super(a, rootView, R.id.vp_tab, (orientation ? R.layout.control_vp_tab
                : -1));
    }

    public OnVpChangeListener getOnVpChangeListener() {
        return mOnVpChangeListener;
    }

    @Override
    protected void initView() {
        tabController = new ComboTabIndicatorController(
                mActivity, mView, R.id.combo_tab, -1) {
            @Override
            public void onPageSelected(int arg0) {
                // The indicator updates its own state before the listener is told the new
                // position.
                super.onPageSelected(arg0);
                if (getOnVpChangeListener() != null) {
                    getOnVpChangeListener().onPageSelected(arg0);
                }
            }
        };
        vp = (ViewPager) mView.findViewById(R.id.vp);

        tabAdapter = new BaseNavArrayListPagerAdapter(mActivity);
        vp.setAdapter(tabAdapter);

        tabController.setViewPager(vp);
    }

    /**
     * Needs initView to have run, since vp is used directly; a null adapter is stored in the field
     * but leaves the pager's current adapter in place.
     */
    public void setAdapter(BaseNavArrayListPagerAdapter a) {
        tabAdapter = a;
        if (tabAdapter != null) {
            vp.setAdapter(tabAdapter);
            // Called after the pager has the new adapter, so the indicator rebuilds its tabs from
            // the new pages.
            tabController.notifyDataSetChanged();
        }
    }

    public void setOnComboTabIndicatorClickListener(ComboTabIndicatorController.OnComboTabIndicatorClickListener onCombo) {
        if (tabController != null) {
            tabController.setOnComboTabIndicatorClickListener(onCombo);
        }
    }

    public void setOnVpChangeListener(OnVpChangeListener onVpChangeListener) {
        mOnVpChangeListener = onVpChangeListener;
    }

    /**
     * true maps to VISIBLE and false to GONE, so a hidden button takes no space; nothing happens
     * before the indicator exists.
     */
    public void showEditButton(boolean show) {
        if (tabController != null) {
            tabController.setEditButtonVisible(show ? View.VISIBLE
                    : View.GONE);
        }
    }

    /**
     * View Pager 切换图片时的事件响应接口
     */
    public interface OnVpChangeListener {
        void onPageSelected(int position);
    }

}
