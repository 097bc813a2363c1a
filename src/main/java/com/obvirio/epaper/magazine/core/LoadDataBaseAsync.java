/*
 * Abstract base for background data loads that, by default, shows a cancellable progress dialog
 * before the work starts and dismisses it when a result arrives. Subclasses supply doInBackground.
 * The constructors differ only in whether they set the loading text or turn the dialog off. The
 * dialog field is shared between onPreExecute and onPostExecute, and cancelling the dialog also
 * cancels the task.
 */
package com.obvirio.epaper.magazine.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * 创建 AsyncTask for load Data. </br>
 * 默认会显示可取消的加载dialog，取消时同时取消任务。
 * 
 */
public abstract class LoadDataBaseAsync extends AsyncTask<String, Void, AsyncTaskResult> {
	
	public Context mContext;
	public String flag;
	public ProgressDialog dialog;
	public String showLoadingInfo;
	
	/**
	 * Defaults to true, so only the boolean constructor can suppress the dialog.
	 */
	boolean isShowLoading = true;
	
	/**
	 * 
	 * @param context
	 * @param info (类型： 要显示的加载文字)
	 * @param flag (任务的标识)
	 * */
	public LoadDataBaseAsync(Context context,String info, String flag) {
		this.mContext = context;
		this.showLoadingInfo = info;
		this.flag = flag;
	}

	/**
	 * 
	 * @param context
	 * @param isShow (类型：布尔型， 是否显示加载界面)
	 * @param flag (任务的标识)
	 * */
	public LoadDataBaseAsync(Context context,boolean isShow, String flag) {
		this.mContext = context;
		this.isShowLoading = isShow;
		this.flag = flag;
	}

	public LoadDataBaseAsync(Context context, String flag) {
		this.mContext = context;
		this.flag = flag;
	}

	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	

	@Override
	protected void onPostExecute(AsyncTaskResult result) {
		// The dialog is null when loading is off, so both checks guard the dismiss.
		if (isShowLoading && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isShowLoading) {
			// dismiss pre dialog
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			String info = showLoadingInfo;
			// Null or empty text, as left by the boolean and two-argument constructors, falls back
			// to the default message.
			if (TextUtils.isEmpty(info)) {
				info = "数据加载中...";
			}
			// 显示一个可取消的加载对话框，取消时同时取消任务
			dialog = ProgressDialog.show(mContext, "", info, true, true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// cancel(true) interrupts doInBackground, and onCancelled then runs instead of
					// onPostExecute, so the dialog has to be dismissed here.
					LoadDataBaseAsync.this.cancel(true);
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}
}
