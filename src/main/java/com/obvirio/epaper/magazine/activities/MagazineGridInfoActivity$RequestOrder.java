/*
 * Places an order request and reacts to the XmlResponse. The constructor shows the progress dialog
 * on the creating thread before execute() is called. The background step fetches and parses the
 * reply, returning null on any failure. onPostExecute dismisses the dialog. A non-null XmlClass
 * only logs the code and bid. Without one, code 0 starts the QueryDownloadTimerTask chain, and
 * anything else shows dialog 2.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlClass;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.IOException;
import java.io.InputStream;

class MagazineGridInfoActivity$RequestOrder extends AsyncTask<String, Void, XmlResponse> {
    final MagazineGridInfoActivity activity;
    private XmlClass xmlClass;

    public MagazineGridInfoActivity$RequestOrder(MagazineGridInfoActivity activity, XmlClass xmlClass) {
        this.activity = activity;
        this.xmlClass = xmlClass;
        // The dialog is shown here rather than in onPreExecute, so it appears as soon as the task
        // is constructed, even before execute() runs.
        if (activity.mProgressDialog != null) {
            activity.mProgressDialog.setMessage(activity.getResources().getString(
                    R.string.loading_waiting));
            activity.mProgressDialog.show();
        }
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
            // As in the other tasks, the stream from Common.printInputStream is the one parsed and
            // closed.
            xmlStream = Common.printInputStream(xmlStream);
        } catch (ConnectionException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null stream returns null without reaching the parse-and-close block.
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
        // The dialog is dismissed before the isFinishing check, so it is closed even when the
        // activity is going away.
        if (activity.mProgressDialog != null
                && activity.mProgressDialog.isShowing()) {
            activity.mProgressDialog.dismiss();
        }
        if (activity.isFinishing()) {
            return;
        }
        // With an XmlClass present, the response is only logged, and no timer or error dialog
        // follows, even for a non-zero code.
        if (xmlClass != null && result != null) {
            Log.e("+++++++code = " + result.getResponse_code());
            Log.e("+++++++bid = " + result.getBid());
        } else if(result!=null&&result.getResponse_code() == 0 )
        {
            // queryCount is reset before scheduling so the timer chain gets its full three
            // queries, starting 2 seconds from now.
            activity.queryCount = 0;
             activity.timer.schedule(new MagazineGridInfoActivity$QueryDownloadTimerTask(activity),
                     2000L);
        }        
        else
        {
            // Reached for a null response, or for a non-zero code when there is no XmlClass.
            activity.showDialog(2);
        }
    }
};
