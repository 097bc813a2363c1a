/*
 * Sends a subscription request and updates the activity to match the result. The background step
 * fetches and parses an XmlResponse, returning null on any connection, stream or parse failure. On
 * code 0 it shows a success toast, downloads any issue left in mPendingDownloadMag and marks the
 * magazine subscribed with 0. It then reloads the magazine info. Any other outcome shows a failure
 * toast, clears the pending issue and marks the magazine unsubscribed with 1.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.IOException;
import java.io.InputStream;

class MagazineGridInfoActivity$SubscribeMagazineTask extends AsyncTask<String, Void, XmlResponse> {
    final MagazineGridInfoActivity activity;

    MagazineGridInfoActivity$SubscribeMagazineTask(MagazineGridInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected XmlResponse doInBackground(String... params) {
        XmlResponse response = null;
        InputStream xmlStream = null;
        IXmlParser xmlParser = null;
        String url = params[0];
        NetConnection netConn = new NetConnection(activity);
        try {
            xmlStream = netConn.requestGetInputStream(url);
            // The stream returned by Common.printInputStream replaces the network stream and is
            // the one parsed and closed below.
            xmlStream = Common.printInputStream(xmlStream);
        } catch (ConnectionException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Connection and stream failures both end here with a null result, which onPostExecute
        // treats as a failed subscription.
        if (xmlStream == null) {
            Log.w("Request order input stream is null.");
            return response;
        }

        xmlParser = new ResponseTypeXmlParser();
        try {
            response = (XmlResponse) xmlParser.parse(xmlStream);
        } catch (Exception e) {
            Log.w("Parser xml failure when load the paper info");
        } finally {
            if (xmlStream != null) {
                try {
                    xmlStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(XmlResponse result) {
        if (activity.mProgressDialog != null
                && activity.mProgressDialog.isShowing()) {
            activity.mProgressDialog.dismiss();
        }
        // A null result and a non-zero code are handled alike, so only an explicit 0 from the
        // server counts as subscribed.
        if (result != null && result.getResponse_code() == 0) {
            ToastUtil.ToastShort(activity, R.string.subscribe_success_hint);

            // 判断是否有需要下载的已订杂志
            if (activity.mPendingDownloadMag != null) {
                // The pending issue is cleared right after its download starts, so a later
                // successful subscription does not download it again.
                activity.downloadSubscribedMag(activity.mPendingDownloadMag);
                activity.mPendingDownloadMag = null;
            }

            // 0 matches the value MagGridItemOnClickListener checks, so later taps download
            // directly instead of offering a subscription.
            activity.magInfoItem.setSubscribed(0);
            activity.loadMagInfo(false);
        } else {
            ToastUtil.ToastShort(activity, R.string.subscribe_failed);
            // Clearing the pending issue on failure keeps a later subscription from downloading an
            // issue the user picked under a failed attempt.
            activity.mPendingDownloadMag = null;
            activity.magInfoItem.setSubscribed(1);
        }
    }
};
