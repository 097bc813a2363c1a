/*
 * Handles a tap on an issue in the content grid. If login is needed, auto-login is started and the
 * tap is dropped. Otherwise an issue already on the shelf is opened for reading. A subscribed
 * magazine (getSubcribed() == 0) has the issue downloaded. An unsubscribed one parks the issue in
 * mPendingDownloadMag and shows dialog 12.
 */
package com.obvirio.epaper.magazine.activities;

import android.view.View;
import android.widget.AdapterView;

import com.obvirio.epaper.magazine.adapter.MagazineGridAdapter;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;

class MagazineGridInfoActivity$MagGridItemOnClickListener implements AdapterView.OnItemClickListener {
    final MagazineGridInfoActivity activity;

    MagazineGridInfoActivity$MagGridItemOnClickListener(MagazineGridInfoActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> adapterview, View view, int position,
            long id) {
        // The tap is not retried after login; the user must tap again.
        if (activity.isNeedLogin()) {
            activity.mAccountManager.autoLogin(0L, true);
        } else {
            Log.d("mMagContentGrid.getAdapter()=" + activity.mMagContentGrid.getAdapter());
            Magazine mag = (Magazine) ((MagazineGridAdapter) activity.mMagContentGrid.getAdapter())
                    .getItem(position);
            Log.d("adapter = " + mag);
            Log.d("mag name = " + mag.getProductName());
            Log.d("mag id = " + mag.getId());

            // The shelf copy, not the adapter item, is passed to the reader, so the stored record
            // is used.
            Magazine dbMagazine = activity.mMagazineShelfManager.queryMagazineById(mag.getId());
            // 如果书架上已有该杂志，直接阅读
            if (dbMagazine != null) {
                activity.readerMagById(dbMagazine);
            }
            else {
                // 查询是否订阅
                if (activity.magInfoItem.getSubcribed() == 0) {
                    activity.downloadSubscribedMag(mag);
                }
                // 如果未订阅，提示用户是否进行订阅
                else {
                    // The issue is kept so SubscribeMagazineTask can download it if the
                    // subscription offered by dialog 12 succeeds.
                    activity.mPendingDownloadMag = mag;
                    activity.showDialog(12);
                }
            }
        }
    }
};
