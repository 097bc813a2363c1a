package com.obvirio.epaper.magazine.adapter;

import android.view.View;
import android.widget.ImageView;

final class WifiAutoDownloadClickListener implements View.OnClickListener {
	final SettingListItemAdapter adapter;
	private final ImageView checkbox;
	WifiAutoDownloadClickListener(SettingListItemAdapter listItemAdapter, ImageView checkImage) {
		adapter = listItemAdapter;
		checkbox = checkImage;
	}

	/**
	 * Toggles the Wi-Fi-only download flag and redraws this row's checkbox from the stored value.
	 */
	public void onClick(View v) {
		adapter.mMagPrefs.setOnlyInWifiAutoDownloadMag(!adapter.mMagPrefs.getOnlyInWifiAutoDownloadMag());
		adapter.setCheckedImage(checkbox, adapter.mMagPrefs.getOnlyInWifiAutoDownloadMag());
	}
}
