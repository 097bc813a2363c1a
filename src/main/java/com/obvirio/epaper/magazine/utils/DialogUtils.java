/*
 * Builds and immediately shows an alert that offers to open network settings. It returns the shown
 * dialog so callers can dismiss it or attach listeners.
 */
package com.obvirio.epaper.magazine.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class DialogUtils {
	/**
	 * 网路错误Dialog
	 * 
	 * @param context
	 * @return
	 * @description
	 */	
	public static Dialog showNetErrorDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("")
				.setMessage("")
				.setNegativeButton("",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// API levels above 10 open the general settings screen; level 10
								// and below open the wireless settings screen instead.
								if (Build.VERSION.SDK_INT > 10) {
									context.startActivity(new Intent(
											Settings.ACTION_SETTINGS));
								} else {
									context.startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
								}
							}
						})
				.setPositiveButton("",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling fires any cancel listener the caller has set on the
								// returned dialog.
								dialog.cancel();
							}
						});

		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
