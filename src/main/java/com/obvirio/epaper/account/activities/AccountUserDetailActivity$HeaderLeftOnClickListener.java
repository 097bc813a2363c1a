/*
 * Closes the owning activity when the header's left button is clicked, by calling finish() on the
 * activity it holds.
 */
package com.obvirio.epaper.account.activities;

import android.view.View;

/**
 * <p>Title: HeaderLeftOnClickListener</p>
 */
class HeaderLeftOnClickListener implements View.OnClickListener {
	final AccountUserDetailActivity activity;
	private HeaderLeftOnClickListener(AccountUserDetailActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
