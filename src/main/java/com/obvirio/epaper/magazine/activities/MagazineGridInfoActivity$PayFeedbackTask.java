/*
 * Fetches a URL in the background and parses the reply into an XmlResponse with
 * ResponseTypeXmlParser. A failed connection or a null stream returns null before parsing. A parse
 * failure is logged, also leaving null. The stream is closed in a finally block once parsing has
 * been tried. Nothing in the result handling acts on the response.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.IOException;
import java.io.InputStream;

class MagazineGridInfoActivity$PayFeedbackTask extends AsyncTask<String, Void, XmlResponse> {
    final MagazineGridInfoActivity activity;

    MagazineGridInfoActivity$PayFeedbackTask(MagazineGridInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected XmlResponse doInBackground(String... params) {
        XmlResponse response = null;
        InputStream xmlStream = null;
        IXmlParser xmlParser = null;
        String url = params[0];
        NetConnection netConn = new NetConnection(activity);
        // Connection errors are only printed, so the request failing and the server sending
        // nothing both end at the null-stream check.
        try {
            xmlStream = netConn.requestGetInputStream(url);
        } catch (ConnectionException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning here skips the finally block below, which is safe because there is no stream
        // to close.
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
        // Only the superclass method is called, so the parsed response is dropped.
        super.onPostExecute(result);
    }
};
