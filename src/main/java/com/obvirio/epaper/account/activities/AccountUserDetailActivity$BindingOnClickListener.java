/*
 * Toggles the Weibo binding on click: if isWeiBoValid() is false it starts authorization when the
 * network check passes, or shows the network-error dialog; otherwise it asks the user to confirm
 * unbinding.
 */
package com.obvirio.epaper.account.activities;

import android.view.View;

import com.obvirio.epaper.magazine.utils.Common;

/**
 * @ClassName: BindingOnClickListener
 * @Description: 绑定处理<br>
 */
class BindingOnClickListener implements View.OnClickListener {
	final AccountUserDetailActivity activity;
	private BindingOnClickListener(AccountUserDetailActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		if(!activity.mShareManager.isWeiBoValid()) {
			if(Common.checkNetWorkState(activity)) {
				activity.mShareManager.authorizeWeiBo();
			} else {
				activity.openNetErrDialog();
			}
		} else {
			activity.openUnbindingDialog();
		}
	}

}
