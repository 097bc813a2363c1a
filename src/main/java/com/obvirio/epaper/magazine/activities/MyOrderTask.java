/*
 * Sends one order request for the chosen item and acts on the server's XML reply. The constructor
 * replaces any showing progress dialog with a cancelable one. doInBackground adds the user's
 * encoded phone to the order URL and parses the response. onPostExecute dismisses the dialog and,
 * on code 0, either shows the colour ring success toast for type "0" or builds a MusicFileTask and
 * queues it with the activity's addTask. The task is built from mOrderXmlContent, mXmlSong and
 * related fields, so callers set mOrderXmlContent before executing.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.File;
import java.io.InputStream;

class MyOrderTask extends AsyncTask<String, Integer, XmlResponse> {

    final MusicFullscreenActivity activity;
    /**
     * Kept from the params so onPostExecute knows which kind of order finished: "0" colour ring,
     * "1" ringtone, "2" download.
     */
    String url;
    String type;

    public MyOrderTask(MusicFullscreenActivity activity, Context context) {
        super();
        this.activity = activity;
        // The activity holds a single progress dialog; one still showing is closed before the new
        // one replaces it.
        if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
            activity.mProgressDialog.dismiss();
            activity.mProgressDialog = null;
        }
        // Built on the calling thread, so the task must be created on the UI thread.
        activity.mProgressDialog = new ProgressDialog(context);
        activity.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        activity.mProgressDialog.setCancelable(true);
        activity.mProgressDialog.setMessage(activity.mActivity.getResources().getString(R.string.text_ordering));
        activity.mProgressDialog.show();
    }

    @Override
    protected XmlResponse doInBackground(String... params) {
        XmlResponse response = null;
        url = params[0];
        type = params[1];
        NetConnection connection = new NetConnection(activity.mActivity);
        String userPhone = AccountManager.getUserPhone(activity.mActivity);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        // The phone goes into the mbe parameter after ? or &, depending on whether the URL already
        // has a query.
        if (stringBuilder.indexOf("?") == -1)
            stringBuilder.append("?");
        else stringBuilder.append("&");
        stringBuilder.append("mbe=").append(DESPlus.encode(userPhone));
        try {
            InputStream is = Common.printInputStream(connection.requestGetInputStream(stringBuilder.toString()));
            IXmlParser parser = new ResponseTypeXmlParser();
            if (is != null)
                response = (XmlResponse) parser.parse(is);
        } catch (ConnectionException e) {
            e.printStackTrace();
            response = null;
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    @Override
    protected void onPostExecute(XmlResponse result) {
        // Returns early, without dismissing the dialog, when the activity is finishing.
        if (activity.mActivity.isFinishing()) {
            Log.w(new StringBuilder(getClass().getName()).append(" is finishing.").toString());
            return;
        }
        if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
            activity.mProgressDialog.dismiss();
        }
        // Code 0 means success. A null result, from a failed request or a null stream, falls
        // through to the generic failure toast at the end.
        if (result != null && result.getResponse_code() == 0) {
            if (type != null && type.equals("0")) {
                ToastUtil.ToastShort(activity.mActivity, R.string.text_open_color_success);
            } else {
                int typen;
                // A type that fails to parse is treated as 1.
                try {
                    typen = Integer.parseInt(type);
                } catch (Exception e) {
                    e.printStackTrace();
                    typen = 1;
                }
                int type_real;
                // Only 2 stays 2; every other value becomes 1, e.g. "7" yields a ringtone task.
                switch (typen) {
                    case 1:
                        type_real = 1;
                        break;
                    case 2:
                        type_real = 2;
                        break;
                    default:
                        type_real = 1;
                        break;
                }
                MusicFileTask task = new MusicFileTask();
                // The task id is the content id plus "_" and the type; e.g. content 123 ordered
                // for download gives "123_2", so the ringtone and the download of one song are
                // separate tasks.
                task.setId(new StringBuilder(String.valueOf(activity.mOrderXmlContent.getContentid())).append("_").append(type_real).toString());
                task.setCopyright(activity.mOrderXmlContent.getCopyright());
                // A missing or non-numeric size leaves the task's file size unset.
                try {
                    task.setFileSize(Long.parseLong(activity.mOrderXmlContent.getSize()));
                } catch (Exception e) {
                }
                task.setSong_page_url(activity.mSongPageUrl);
                task.setLimit(activity.mSongLimit);
                task.setSong_preview_url(activity.mPreviewUrl);
                task.setSong_name(activity.mXmlSong.getSong_name());
                task.setSinger(activity.mXmlSong.getSinger());
                task.setContentid(activity.mOrderXmlContent.getContentid());
                Log.d("music_download", "OrderTask onPostExecute contendId = " + activity.mOrderXmlContent.getContentid());
                task.setSongid(activity.mXmlSong.getSongid());
                task.setUrl(result.getDownUrl());
                task.setType(type_real);
                // Carries the ringtone flag that BtnOrderListener set at tap time or through the
                // checkbox.
                task.setAsRingTone(activity.mAsRingTone);
                // For a ringtone whose file already exists at the save path, the set-ringtone
                // prompt replaces the download and no success toast is shown.
                if (type_real == 1) {
                    String filePath = activity.getSaveFilePath(task);
                    if (new File(filePath).exists()) {
                        activity.showSetSingtonDialog(filePath);
                        return;
                    }
                }
                activity.addTask(task);
                ToastUtil.ToastShort(activity.mActivity, R.string.text_order_success);
            }
        } else if (result != null && result.getResponse_code() == 302003) {
            ToastUtil.ToastShort(activity.mActivity, "该歌曲已下架！");
        } else if (result != null && result.getResponse_code() == 301001) {
            ToastUtil.ToastShort(activity.mActivity, "用户电话号码不存在！");
        } else if (result != null && result.getResponse_code() == 303023) {
            ToastUtil.ToastShort(activity.mActivity, "用户个人铃音库已满！");
        } else if (result != null && result.getResponse_code() == 302011) {
            ToastUtil.ToastShort(activity.mActivity, "该产品已经定购过！");
        } else if (result != null && result.getResponse_code() == 302010) {
            ToastUtil.ToastShort(activity.mActivity, "计费失败！");
        } else if (result != null && result.getResponse_code() == 301011) {
            ToastUtil.ToastShort(activity.mActivity, "用户已经欠费！");
        } else if (result != null && result.getResponse_code() == 301013) {
            ToastUtil.ToastShort(activity.mActivity, "用户业务状态不允许定购！");
        } else {
            ToastUtil.ToastShort(activity.mActivity, R.string.text_order_fail);
        }
    }

}
