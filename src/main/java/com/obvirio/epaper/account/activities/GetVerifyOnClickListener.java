/*
 * Handles the get-code button. It checks the network, validates the phone through checkPhone,
 * builds the request URL with the phone passed through Utils.encryptMode and runs a
 * GetVerifyAsyncTask. Without a network it opens the activity's error dialog instead.
 */
package com.obvirio.epaper.account.activities;

import android.os.AsyncTask;
import android.view.View;

import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.Utils;

/**
 * @ClassName: GetVerifyOnClickListener
 */
class GetVerifyOnClickListener implements View.OnClickListener {

	final AccountResetPasswordActivity activity;

	GetVerifyOnClickListener(AccountResetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		if (Common.checkNetWorkState(activity)) {
			if (activity.checkPhone()) {
				
				String phone = activity.edt_phonenum.getText().toString();
				
				StringBuilder uri = new StringBuilder();
				uri.append("http://account-server.example:881/accountif");
				uri.append("/account/gvc.do");
				// 加入参数
				try {
					// append("?mbe=") runs before encryptMode is evaluated. If encryption throws,
					// the URL still ends in '?mbe=' with no value, and the task is started anyway.
					uri.append("?mbe=").append(Utils.encryptMode(phone));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//AsyncTask类必须在主线程中声明,最终listTask.execute(uri.toString())需要在主线程中运行!
				GetVerifyAsyncTask listTask = new GetVerifyAsyncTask(activity, activity);
				//执行获取验证码任务
				if (Utils.isHoneycombOrHigher()) {
					// On Honeycomb and later the task runs on the thread pool, so it does not wait
					// behind other serially queued AsyncTasks.
					listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri.toString());
				} else {
					listTask.execute(uri.toString());
				}
			}
		} else {
			activity.openNetErrDialog();
		}
	}
}
