/*
 * Handles the send and delivery results of an account SMS. A send result is only logged. A
 * delivery result records in MagPrefs that the message was sent and, when a UID is stored, starts
 * a delayed token login through AccountManager.
 */
package com.obvirio.epaper.magazine.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;

public class MessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("ACCOUNT_SMS_SEND_ACTIOIN")) {
			Log.d("", "MessageReceiver  send ok!");
		} else if (intent.getAction().equals(
				"ACCOUNT_SMS_DELIVERED_ACTION")) {

			MagPrefs prefs = new MagPrefs(context);
			prefs.setIsSendMsg(true);

			Log.d("", "MessageReceiver  delivered OK!");
			Log.d("", "MessageReceiver  uid = " + prefs.getUID());

			// No login is tried when no UID is stored.
			if (!TextUtils.isEmpty(prefs.getUID())) {
				new AccountManager(context).tokenLogin(
						AccountManager.TOKEN_LOGIN_DELAY, false);
			}
		}
	}

}
