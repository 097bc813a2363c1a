/*
 * Settings screen built from four ListViews. Each has its own SettingListItemAdapter, which shares
 * one ConfigManager, gets an array of title string resources, and also handles the row clicks. The
 * second and fourth lists get an explicit height equal to their rows plus dividers. When
 * ConfigManager.sIsForceUpdate is set, onResume closes the screen and onDestroy ends the whole
 * process.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.SettingListItemAdapter;
import com.obvirio.epaper.widget.controller.HeaderController;
import com.obvirio.epaper.widget.controller.HeaderController.OnHeaderClickListener;

public class SettingActivity extends BaseActivity implements
        HeaderController.OnHeaderClickListener {

    /**
     * Each TITLE_IDS array lists one group's string resources in display order; its length is that
     * list's row count.
     */
    private static final int[] TITLE_IDS1 = {R.string.setting_offline_download};

    private static final int[] TITLE_IDS2 = {R.string.setting_auto_download,
            R.string.setting_push_notifaction,
            R.string.setting_magazine_lock_screen};

    private static final int[] TITLE_IDS3 = {R.string.setting_update_manual_config};

    private static final int[] TITLE_IDS4_WITHOUT_RECOMMENDATION = {R.string.setting_clean_cache,
            R.string.setting_accoutn_manager, R.string.setting_check_update};

    private static final int[] TITLE_IDS4 = {R.string.setting_clean_cache,
            R.string.setting_accoutn_manager, R.string.setting_check_update,
            R.string.setting_about};

    SettingListItemAdapter adapter1 = null;
    SettingListItemAdapter adapter2 = null;
    SettingListItemAdapter adapter3 = null;
    SettingListItemAdapter adapter4 = null;
    ListView[] listView = new ListView[4];
    ConfigManager mConfigureManager = null;

    /**
     * Always returns the full fourth group, including the about entry.
     */
    private int[] getTitleIds4() {
        return TITLE_IDS4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getApp().addActivity(this);
        setContentView(R.layout.setting_view);
        listView[0] = (ListView) findViewById(R.id.setting_listview1);
        // One ConfigManager instance is shared by all four adapters, so they read and write the
        // same settings.
        mConfigureManager = new ConfigManager(getBaseContext());
        adapter1 = new SettingListItemAdapter(this);
        adapter1.setConfigManager(mConfigureManager);
        adapter1.setList(TITLE_IDS1);
        listView[0].setAdapter(adapter1);
        // The adapter is also the click listener, so each row's action lives in
        // SettingListItemAdapter.
        listView[0].setOnItemClickListener(adapter1);

        listView[1] = (ListView) findViewById(R.id.setting_listview2);
        adapter2 = new SettingListItemAdapter(this);
        adapter2.setConfigManager(mConfigureManager);
        adapter2.setList(TITLE_IDS2);
        listView[1].setAdapter(adapter2);
        // Must run after setAdapter, because the height is computed from the adapter's rows; with
        // no adapter it returns without changes.
        setListViewHeightBasedOnChildren(listView[1]);
        listView[1].setOnItemClickListener(adapter2);

        listView[2] = (ListView) findViewById(R.id.setting_listview3);
        adapter3 = new SettingListItemAdapter(this);
        adapter3.setConfigManager(mConfigureManager);
        adapter3.setList(TITLE_IDS3);
        listView[2].setAdapter(adapter3);
        listView[2].setOnItemClickListener(adapter3);

        listView[3] = (ListView) findViewById(R.id.setting_listview4);
        adapter4 = new SettingListItemAdapter(this);
        adapter4.setConfigManager(mConfigureManager);
        adapter4.setList(getTitleIds4());
        listView[3].setAdapter(adapter4);
        setListViewHeightBasedOnChildren(listView[3]);
        listView[3].setOnItemClickListener(adapter4);

        initHeader();
    }

    @Override
    protected void onDestroy() {
        // 强制更新，杀进程
        if (ConfigManager.sIsForceUpdate) {
            // With a forced update pending, the process is killed here before super.onDestroy is
            // reached.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
        super.onDestroy();
    }

    @Override
    public void onLeft1Clicked(View view) {
        finish();
    }

    @Override
    public void onTitleClicked(View view) {

    }

    @Override
    public void onRight1Clicked(View view) {

    }

    @Override
    public void onRight2Clicked(View view) {

    }

    private void initHeader() {
        HeaderController headerController = new HeaderController(this,
                R.id.headerselect_view, -1);
        headerController
                .setLeft1BackgroundResource(R.drawable.headerselect_left1_back_bg);
        headerController.setTitle(R.string.setting);
        headerController
                .setOnHeaderClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // finish() does not return early, so the adapters below are still refreshed before the
        // screen closes.
        if (ConfigManager.sIsForceUpdate) {
            finish();
        }

        // Refreshing every adapter on resume lets rows show values changed elsewhere, and
        // requestLayout then re-measures each list.
        adapter1.notifyDataSetChanged();
        adapter2.notifyDataSetChanged();
        adapter3.notifyDataSetChanged();
        adapter4.notifyDataSetChanged();

        for (ListView lv : listView) {
            lv.requestLayout();
        }
    }

    // 按所有子项高度之和与分隔线高度设置 ListView 的高度
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {

            return;
        }
        // Each row is built with no recycled view and measured unconstrained. For example, three
        // rows of 48 px with 1 px dividers give 48*3 + 1*2 = 146 px. Only the layout height is
        // changed.
        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int index = 0; index < count; index++) {
            View listItem = listAdapter.getView(index, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams p = listView.getLayoutParams();
        p.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(p);
    }

}
