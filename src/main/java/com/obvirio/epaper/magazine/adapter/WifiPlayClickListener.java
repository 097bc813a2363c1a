package com.obvirio.epaper.magazine.adapter;

import android.view.View;
import android.widget.ImageView;

final class WifiPlayClickListener implements View.OnClickListener {
	final SettingListItemAdapter adapter;
	private final ImageView checkbox;
	WifiPlayClickListener(SettingListItemAdapter listItemAdapter, ImageView checkImage) {
		adapter = listItemAdapter;
		checkbox = checkImage;
	}

	/**
	 * Flips the stored flag, then reads it back so the checkbox shows what was saved.
	 */
	public void onClick(View v) {
		adapter.mMagPrefs.setOnlyInWifiPlay(!adapter.mMagPrefs.getOnlyInWifiPlay());
		adapter.setCheckedImage(checkbox, adapter.mMagPrefs.getOnlyInWifiPlay());
	}
}
