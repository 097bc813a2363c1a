/*
 * Fetches a UID from the server on a background thread and shows a progress dialog while none is
 * stored. It parses the XML reply and hands the result to the UI thread. There, an empty result
 * shows MainActivity's UID-failure dialog. A good result is stored, a token login is started, and
 * the activity's startup chain runs, ending with the download service.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;

class RequestUID extends AsyncTask<String, Void, String> {

    /**
     * Snapshot of the stored UID taken at construction; when it is not empty, doInBackground
     * returns it without any network call.
     */
    private String UID = "";
    private Context context;
    private final MainActivity mainActivity;
    private ProgressDialog mProgressDialog;

    public RequestUID(MainActivity mainActivity, Context mContext) {
        this.mainActivity = mainActivity;
        context = mContext;
        UID = mainActivity.mMagPrefs.getUID();

        if (TextUtils.isEmpty(UID)) {
            mProgressDialog = new ProgressDialog(context);

            // Cancelling only dismisses the dialog; the request keeps running and onPostExecute
            // still handles its result.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(mainActivity.getResources()
                    .getString(R.string.uid_start_get));
            mProgressDialog.show();


        }

    }

    @Override
    protected String doInBackground(String... uri) {
        Log.e("uid++++++++++++++++++request uid++++++++++++++++");

        // At least one argument, the request URL, must be passed to execute.
        String albumUrl = uri[0] ;

        String uid = UID;
        if(TextUtils.isEmpty(uid)){

            Log.e("uid++++++++++++++++++++start get uid");
            InputStream ins;
            try {
                ins = new NetConnection(mainActivity.getBaseContext()).requestGetInputStream(albumUrl);

                ResponseTypeXmlParser pa = new ResponseTypeXmlParser();
                XmlResponse res = (XmlResponse) pa.parse(ins);
                Log.e("+++++++++++uid = " + res.getUid());


                // The parsed UID may be null or empty; onPostExecute treats either as a failure.
                return res.getUid();

            } catch (ConnectionException e) {
                e.printStackTrace();
            } catch (ParserException e) {
                e.printStackTrace();
            }
            // A connection or parse failure leaves null, which leads to the failure dialog.
            uid = null;
        }
        return uid;


    }

    @Override
    protected void onPostExecute(String uid) {
        // When the activity is finishing, nothing runs, not even dismissing the progress dialog.
        if(mainActivity.isFinishing()){
            Log.w(this.getClass().getName()+" is finishing.");
        }else{
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (TextUtils.isEmpty(uid)) {
                // 10001 is MainActivity's DIALOG_NETWORK_GET_UID_FAIL; its OK button finishes the
                // activity.
                mainActivity.showDialog(10001);
            } else {
                // The UID must be saved first, since startService returns early when no UID is
                // stored.
                mainActivity.mMagPrefs.setUID(uid);
                mainActivity.mAccountManager.tokenLogin(AccountManager.TOKEN_LOGIN_DELAY, false);
                //uid存在
                mainActivity.initBar(null);
                mainActivity.initPushPanel();
                mainActivity.startCheckVersion();
                mainActivity.startService();
            }
        }

    }

}
