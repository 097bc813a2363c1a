/*
 * Base for the account screens. Each instance registers itself with the app's ActivityManager,
 * owns a ShareManager for its lifetime and supplies two shared dialogs. onCreate creates the
 * ShareManager, so subclasses that call super.onCreate first can use mShareManager in their
 * listeners; onDestroy releases it and unregisters the activity.
 */
package com.obvirio.epaper.account.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.obvirio.epaper.magazine.activities.ActivityManager;
import com.obvirio.epaper.sharesdk.onekeyshare.ShareManager;

public class BaseActivity extends Activity
{
	protected ShareManager mShareManager = null;
	protected ActivityManager manager = ActivityManager.getActivityManager(this);
	public void exit() {
		manager.exit();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mShareManager = new ShareManager(this);
		manager.putActivity(this);
	}
	@Override
	protected void onDestroy()
	{
		// Releases the ShareManager before the platform teardown, and removes this activity from
		// the manager only after super.onDestroy returns.
		mShareManager.destory();
		super.onDestroy();
		manager.removeActivity(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	public void openNetErrDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("联网失败，请检查您的联网设置！")
				.setNegativeButton("设置网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// API levels above 10 open the general settings screen, and levels 10 and
						// below open the wireless settings screen.
						if (Build.VERSION.SDK_INT > 10) {
							BaseActivity.this.startActivity(new Intent(
									Settings.ACTION_SETTINGS));
						} else {
							BaseActivity.this.startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
						}
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	public void openUnbindingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("解除微博绑定！")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming revokes the authorization through mShareManager; the other
						// button only closes the dialog.
						mShareManager.unAuthorizeWeiBo();
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
