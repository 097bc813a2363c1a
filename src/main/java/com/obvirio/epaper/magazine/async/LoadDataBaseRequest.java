/*
 * Default RequestListener that shows a progress dialog while a load runs and compares cached and
 * network results when it ends. onStart opens a ProgressDialog unless loading display is off or
 * the activity is finishing, and onFinish closes it. onFinish also remembers a successful "local"
 * result. When a later "net-local" result carries the same PageResultInfo last-modified stamp,
 * onFinish clears that result's isRefresh flag.
 */
package com.obvirio.epaper.magazine.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.api.entity.PageResultInfo;

/**
 * @项目名称: MobileB10084
 * @类名: LoadDataBaseRequest
 * @类描述: 异步请求的基类
 */
public class LoadDataBaseRequest implements RequestListener {
    /**
     * 读取文件的上下文对象
     */
    public Context mContext;

    /**
     * 读取数据时，是否开启progressDialog
     */
    boolean isShowLoading = true;
    /**
     * 加载进度条方式的的等待
     */
    public ProgressDialog dialog;

    /**
     * 本地返回的previous result
     */
    AsyncResult localresult;

    /**
     * 是否是开始请求前就被强制finish
     */
    public boolean isForceDismiss = false;
    public String flag;
    /**
     * Set by init only when the context is an Activity; with any other context no dialog is shown
     * or dismissed.
     */
    Activity act = null;
    /**
     * 读取时的开始进行的提示等待语
     */
    public String showLoadingInfo;

    public LoadDataBaseRequest(Context context, String flag) {
        this.mContext = context;
        this.flag = flag;
        init();
    }

    public LoadDataBaseRequest(Context context, String startInfo, String flag) {
        this.mContext = context;
        this.showLoadingInfo = startInfo;
        // A null startInfo turns the dialog off, while an empty one keeps it on with the default
        // text.
        if (startInfo == null) {
            isShowLoading = false;
        }
        this.flag = flag;
        init();
    }

    public LoadDataBaseRequest(Context context, boolean isShowLoading, String flag) {
        this.mContext = context;
        this.isShowLoading = isShowLoading;
        this.flag = flag;
        init();
    }

    public void init() {
        if (mContext != null) {
            if (mContext instanceof Activity) {
                act = ((Activity) mContext);
            }
        }
    }

    /**
     * Called after the user cancels the dialog; it does nothing here but can be overridden.
     */
    public void onCancelDialog() {
    }

    /**
     * 第一次读取本地,则返回localresult
     */
    @Override
    public void onFinish(AsyncResult result) {
        if (isShowLoading) {
            if (act != null && act.isFinishing() == false) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();// 关闭整屏幕进度条
                }
                // Set at the first finish with a live activity. From then on onStart creates no
                // new dialog, so later loads through this same listener run without one.
                isForceDismiss = true;
            }
        }
        // 若之前有localresult,则对比时间戳lastmodify
        if (result != null && result.isSuccess && result.getLocalflag() != null && result.getLocalflag().equals("local")) {
            // Kept for comparison with a network result that may follow; the result itself is not
            // modified.
            localresult = result;
        } else {
            if (result != null && result.isSuccess && result.getLocalflag() != null && result.getLocalflag().equals("net-local")) {
                // The net-local result does not replace localresult, so each later net-local
                // result is compared against the same stored local one. Results that are not
                // PageResultInfo are never compared.
                if (result != null && localresult != null && localresult.getObj() instanceof PageResultInfo
                        && result.getObj() instanceof PageResultInfo) {
                    PageResultInfo prebase = (PageResultInfo) localresult.getObj();
                    PageResultInfo curbase = (PageResultInfo) result.getObj();
                    // A stored stamp of "0" never counts as a match, so in that case isRefresh
                    // stays true.
                    if (!TextUtils.isEmpty(prebase.getLastmodify()) && !TextUtils.isEmpty(curbase.getLastmodify())) {
                        // 两次返回的timespan一样.则本次数据不刷新
                        if (!prebase.getLastmodify().equals("0")
                                && prebase.getLastmodify().equals(curbase.getLastmodify())) {
                            result.setRefresh(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 开启进度条
     */
    @Override
    public void onStart() {

        if (isShowLoading) {
            if (act != null && act.isFinishing() == false) {
                // Any dialog this listener still shows is closed first, so at most one of its
                // dialogs is visible.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();

                }
                String info = showLoadingInfo;
                if (TextUtils.isEmpty(info)) {
                    info = "数据加载中...";
                }
                if (isForceDismiss == false) {
                    // A child activity shows the dialog on its parent's window.
                    if (act.isChild()) {// ActivityGroup
                        dialog = ProgressDialog.show(act.getParent(), "", info, true, true);
                    } else {
                        dialog = ProgressDialog.show(mContext, "", info, true, true);
                    }
                    // Because the dialog is cancelable, a back press dismisses it and calls
                    // onCancelDialog; no other step is taken against the running request.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            onCancelDialog();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
                }
            }
        }
    }
}
