/*
 * Sends the privilege-opening request built by MagContentBtnOnClickListener and reports the
 * outcome in a long toast. A progress dialog is shown before the request and dismissed afterwards.
 * The background step fetches the URL, parses it with ResponseTypeXmlParser and returns the
 * response code. Every failure path yields -1, so only a code of 0 counts as success.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;

class MagazineGridInfoActivity$OpenPrivilegeTask extends AsyncTask<String, Void, Integer> {
    final MagazineGridInfoActivity activity;

    MagazineGridInfoActivity$OpenPrivilegeTask(MagazineGridInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is optional; with no mProgressDialog the request runs without a visible wait
        // indicator.
        if (activity.mProgressDialog != null) {
            activity.mProgressDialog.setMessage(activity.getResources().getString(
                    R.string.loading_waiting));
            activity.mProgressDialog.show();
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        NetConnection netConnection = new NetConnection(activity);
        InputStream inputStream = null;
        // -1 is the result for an empty URL, a null stream or any exception, so all of these show
        // the failure toast.
        int result = -1;
        String url = params[0];
        if (TextUtils.isEmpty(url)) {
            return result;
        }

        // add phone number.
        url = Utils.addPhoneNumber(activity, url);

        try {
            inputStream = netConnection.requestGetInputStream(url);
            // The stream returned by Common.printInputStream replaces the original, and the null
            // check below tests that returned stream.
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
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // If the activity is finishing, the method returns before touching the dialog or showing a
        // toast.
        if (activity.isFinishing()) {
            Log.w(getClass().getName() + " is finishing.");
            return;
        }

        if (activity.mProgressDialog != null
                && activity.mProgressDialog.isShowing()) {
            activity.mProgressDialog.dismiss();
        }

        // Any non-zero code, including the -1 failure value, gives the failure message.
        if (result == 0) {
            ToastUtil.ToastLong(activity.getBaseContext(), activity.getResources().getString(
                    R.string.open_privilege_success));
        } else {
            ToastUtil.ToastLong(activity.getBaseContext(), activity.getResources().getString(
                    R.string.open_privilege_failed));
        }
    }
};
