/*
 * Background task that opens a GET stream on the owning SearchResultActivity's url through
 * NetConnection and hands it to Common.printInputStream, logging any connection or other failure.
 * doInBackground returns null on every path and never reads its params, so the URL comes only from
 * the activity field. onPostExecute then only closes the activity's progress dialog.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.io.InputStream;

class RequestSearchTask extends AsyncTask<String, Integer, XmlPage> {

    final SearchResultActivity activity;

    RequestSearchTask(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    protected XmlPage doInBackground(String... params) {


        try {
            NetConnection connection = new NetConnection(activity);
            InputStream inputStream = connection.requestGetInputStream(activity.url);
            Common.printInputStream(inputStream);
        } catch (ConnectionException e) {
            Log.w("NetworkConnectionException occurs when execute the download xml task! + MsgType = " + e.getMsgType());
            e.printStackTrace();
        } catch (Exception ex) {
            Log.w("Exception occurs when execute the download xml task!");
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(XmlPage xmlPage) {
        super.onPostExecute(xmlPage);
        // Guards against a dialog that was never created or was already cancelled, since
        // loadSearchData makes it cancelable.
        if (null != activity.mProgressDialog && activity.mProgressDialog.isShowing()) {
            activity.mProgressDialog.dismiss();
        }
    }
}
