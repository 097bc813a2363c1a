package com.obvirio.epaper.magazine.utils;

import android.content.DialogInterface;

import com.obvirio.epaper.magazine.log.Log;

class AccountManager$TokenLoginAsyncTask$1 implements DialogInterface.OnCancelListener {
		final AccountManager$TokenLoginAsyncTask mTask;

		AccountManager$TokenLoginAsyncTask$1(AccountManager$TokenLoginAsyncTask task) {
			mTask = task;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			Log.d("token_login", "dialog onCancelled()");
			mTask.mOwner.mTokenLoginCanceled = true;
			if(mTask.mOwner.mTokenLoginTask != null) {
				mTask.mOwner.mTokenLoginTask.cancel(true);
				mTask.mOwner.mRetryNum = 3; 
				mTask.mOwner.mTokenLoginTask = null;
			}
			if(mTask.mOwner.mOnUserLoginListener != null) {
				mTask.mOwner.mOnUserLoginListener.onTokenLoginFail(AccountManager$OnUserLoginLisenter.ERROR_CANCEL, 0);
			}
			mTask.mOwner.mTokenProgressDialog = null;
		}
}
