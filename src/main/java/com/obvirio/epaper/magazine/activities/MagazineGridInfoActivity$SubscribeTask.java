package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;

class MagazineGridInfoActivity$SubscribeTask extends AsyncTask<String, Void, Integer> {
    final MagazineGridInfoActivity activity;
    private XmlItem mItem = null;
    // 0: normal order, 1: self view
    private int orderType = 0;

    public MagazineGridInfoActivity$SubscribeTask(MagazineGridInfoActivity activity, 
            XmlItem item,
            int type) {
        this.activity = activity;
        mItem = item;
        orderType = type;
    }

    @Override
    protected void onPreExecute() {
        if (activity.mProgressDialog != null) {
            if (orderType == 1) {
                activity.mProgressDialog.setMessage(activity.getResources().getString(
                        R.string.self_view_waiting));
            } else {
                activity.mProgressDialog.setMessage(activity.getResources().getString(
                        2131296359));
            }

            activity.mProgressDialog.show();
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        if (activity.m_clickXmlBtn == null) {
            return -1;
        }

        NetConnection netConnection = new NetConnection(activity);
        InputStream inputStream = null;
        int result = -1;
        String url = activity.m_clickXmlBtn.getHref();
        if (TextUtils.isEmpty(url)) {
            return result;
        }

        // add phone number.
        url = Utils.addPhoneNumber(activity, url);

        try {
            inputStream = netConnection.requestGetInputStream(url);
            inputStream = Common.printInputStream(inputStream);
            IXmlParser parser = new ResponseTypeXmlParser();
            if (inputStream == null) {
                return result;
            } else {
                XmlResponse response = (XmlResponse) parser
                        .parse(inputStream);
                result = response.getResponse_code();
            }
        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("----------------subscribe response code = " + result);
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (activity.isFinishing()) {
            Log.w(getClass().getName() + " is finishing.");
            return;
        }

        if (activity.mProgressDialog != null
                && activity.mProgressDialog.isShowing()) {
            activity.mProgressDialog.dismiss();
        }

        if (orderType == 0) {
            if (result == 0) {
                result = 100;
            } else {
                result = -101;
            }
        } else if (orderType == 1) {
            if (result == 0) {
                result = 200;
            } else {
                result = 201;
            }
        }

        activity.handleSubscribleResult(result);
    }
};
