/*
 * Reacts to a broadcast by handing its extras to the download service. If DownloadService is among
 * the running services, the extras are re-broadcast under the download-start action. Otherwise a
 * toast is shown and the service is started with the start-service action, and the incoming extras
 * are not passed on.
 */
package com.obvirio.epaper.magazine.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.service.DownloadService;
import com.obvirio.epaper.magazine.utils.Common;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Common.isServiceRunning(context, DownloadService.class.getName())) {
			// With no intent or no extras, nothing is forwarded.
			if (intent != null && intent.getExtras() != null) {
				Intent intent2 = new Intent();
				intent2.setAction("com.obvirio.epaper.magazine.action.download.start");
				intent2.putExtras(intent.getExtras());
				context.sendBroadcast(intent2);
				Log.d("Magazine_Rec", "service is not running");
			}
		} else {
			Log.i("start download service.");

			Toast.makeText(context, "service is not running or start service", Toast.LENGTH_SHORT).show();

			startService(context);
		}
	}

	public void startService(Context context) {
		Intent service = new Intent(context, DownloadService.class);
		service.setAction("com.obvirio.epaper.magazine.action.start.Service");
		context.startService(service);
	}

}
