/*
 * Handles a press on an issue's content button by building an order request URL and starting one
 * of two background tasks. The URL gets the stored mobile number encoded with DESPlus.encode, the
 * magazine info id and the issue id, plus channel and service ids when the issue has an XmlClass.
 * If the issue has an XmlClass and is already recorded on the shelf, the user confirms in a dialog
 * and OpenPrivilegeTask is run. Otherwise RequestOrder is run. Both paths store the pressed button
 * in currentTradeBtn.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.MagazineGridAdapter;
import com.obvirio.epaper.magazine.core.OnMagBtnClickListener;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlCanal;
import com.obvirio.epaper.magazine.xmlparser.data.XmlClass;

class MagazineGridInfoActivity$MagContentBtnOnClickListener implements OnMagBtnClickListener {
    final MagazineGridInfoActivity activity;

    private MagazineGridInfoActivity$MagContentBtnOnClickListener(MagazineGridInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Looks up the issue by adapter position, so the grid adapter must be a MagazineGridAdapter
     * whose items are Magazine objects, or the casts fail.
     */
    public void OnClick(View button, int itemPosition) {
        Log.d("mMagContentGrid.getAdapter()=" + activity.mMagContentGrid.getAdapter());
        Magazine mag = (Magazine) ((MagazineGridAdapter) activity.mMagContentGrid.getAdapter()).getItem(itemPosition);
        Log.d("adapter = " + mag);
        Log.d("mag name = " + mag.getProductName());
        Log.d("mag id = " + mag.getId());
        final XmlClass xmlClass = mag.getXmlClass();
        // The XmlClass is stored on the activity even when it is null, replacing any value left
        // from an earlier press.
        activity.cuttentPayXmlClass=xmlClass;
        activity.mMagazineShelfManager.deleteMagazineRecordAtDownloadedList(mag);
        String url = "http://magazine-orders.example:881/orderif" + "/orderif/sub.do";
        final StringBuilder content = new StringBuilder(url);
        // The base URL has no "?", so "?" is added and the query string reads
        // "sub.do?mbe=...&vpid=...&cid=...". The "&" branch covers a base URL that already carries
        // parameters.
        if (url.indexOf("?") == -1) {
            content.append("?");
        } else {
            content.append("&");
        }
        String phone = activity.prefs.getPrefsMobileNum();
        // With no stored mobile number, a fixed number is encoded instead, so mbe is never empty.
        if (TextUtils.isEmpty(phone)) {
            phone = "13500000000";
        }

        // encode phone number
        phone = DESPlus.encode(phone);
        content.append("mbe=").append(phone);

        content.append("&vpid=").append(activity.magInfoItem.getId());

        content.append("&cid=").append(mag.getId());

        if (xmlClass != null) {
            // Only the first element of the XmlClass is read, and it is cast to XmlCanal, so the
            // element list must be non-empty with an XmlCanal first.
            XmlCanal canal = (XmlCanal) xmlClass.getElements().get(0);
            content.append("&canalid=").append(canal.getId());
            content.append("&sid=").append(canal.getServiceId());

            Magazine dbMagazine = activity.mMagazineShelfManager.queryMagazineById(mag.getId());

            // A shelf record for this issue, together with an XmlClass, sends the flow to the
            // privilege dialog and returns without placing an order.
            if (dbMagazine != null) {
                activity.currentTradeBtn = button;
                // The URL is frozen into a final string here because the dialog's positive-button
                // listener runs later and needs it.
                final String currentUrl = content.toString();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.open_mag_privilege)
                        .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                d.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                new MagazineGridInfoActivity$OpenPrivilegeTask(activity).execute(currentUrl);
                                d.dismiss();
                            }
                        }).show();
                return;
            }
        }
        activity.currentTradeBtn = button;
        // Reached when there is no XmlClass or no shelf record; RequestOrder gets the XmlClass,
        // possibly null, which decides how it handles the response.
        MagazineGridInfoActivity$RequestOrder task = new MagazineGridInfoActivity$RequestOrder(activity, xmlClass);
        // On Honeycomb and later, plain execute() runs tasks one at a time, so the thread pool
        // executor is chosen to let this request run alongside other tasks.
        if (Utils.isHoneycombOrHigher()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, content.toString());
        } else {
            task.execute(content.toString());
        }
    }
};
