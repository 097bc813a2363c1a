/*
 * Closes the activity when its header button is clicked; the constructor is private, so only this
 * class can create an instance.
 */
package com.obvirio.epaper.account.activities;

import android.view.View;

/**
 * @ClassName: HeaderLeftOnClickListener
 */
class HeaderLeftOnClickListener implements View.OnClickListener {

	final AccountResetPasswordActivity activity;

	private HeaderLeftOnClickListener(AccountResetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
