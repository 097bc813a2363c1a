/*
 * Deletes the ticked magazines of a MagazineBatDeleteActivity on a background thread. Back on the
 * UI thread it reloads the shelf, resyncs the select-all box, clears the current notification and
 * takes the parent tab out of mode 1.
 */
package com.obvirio.epaper.magazine.activities;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.LoadDataBaseAsync;
import com.obvirio.epaper.magazine.service.NotificationManagerImpl;

class BatDeleteAsyncTask extends LoadDataBaseAsync {
	private final MagazineBatDeleteActivity activity;

	public BatDeleteAsyncTask(MagazineBatDeleteActivity activity) {
		super(activity.getParent(), activity.getResources().getString(
				R.string.bat_delete_while), "delete");
		this.activity = activity;
	}

	@Override
	protected AsyncTaskResult doInBackground(String... params) {
		activity.doBatDelete();
		return null;
	}

	@Override
	protected void onPostExecute(AsyncTaskResult result) {
		super.onPostExecute(result);
		activity.doRenderMagzine();
		activity.AutoChangeAllSelectBtnStatus();
		
		NotificationManagerImpl.getInstance(activity).clearCurNotification();
		// Casts without a type check, so the activity must be hosted in a MineTabActivity.
		MineTabActivity ad = ((MineTabActivity) activity.getParent());
		if (ad.getMode() == 1) {
			ad.setMode(0);
		}
	}
}
