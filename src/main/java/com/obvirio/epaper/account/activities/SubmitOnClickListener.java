/*
 * Handles the submit button. Once the network check and checkInput pass, it builds the reset URL
 * from the phone, password and verification-code fields and starts a ResetPasswordAsyncTask.
 * Without a network it opens the activity's error dialog instead.
 */
package com.obvirio.epaper.account.activities;

import android.os.AsyncTask;
import android.view.View;

import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.utils.Utils;

/**
 * @ClassName: SubmitOnClickListener
 */
class SubmitOnClickListener implements View.OnClickListener {

	final AccountResetPasswordActivity activity;

	SubmitOnClickListener(AccountResetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (Common.checkNetWorkState(activity)) {
			if (activity.checkInput()) {
				String phone = activity.edt_phonenum.getText().toString();
				String password = activity.edt_password.getText().toString();
				String verify = activity.edt_verify.getText().toString();
				
				StringBuilder uri = new StringBuilder();
				uri.append("http://account-server.example:881/accountif");
				uri.append("/account/pf.do");
				// The phone goes through DESPlus.encode and the password through
				// Utils.encryptMode, while the verification code is appended as typed. No try
				// block surrounds these calls, so anything they throw propagates out of onClick.
				uri.append("?mbe=").append(DESPlus.encode(phone));
				uri.append("&npw=").append(Utils.encryptMode(password));
				uri.append("&verify=").append(verify);
				
				//启动重置密码进程
				ResetPasswordAsyncTask listTask = new ResetPasswordAsyncTask(activity, activity);
				//执行重置密码任务
				if (Utils.isHoneycombOrHigher()) {
					// Same executor choice as the get-code listener: the thread pool on Honeycomb
					// and later, plain execute otherwise.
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
