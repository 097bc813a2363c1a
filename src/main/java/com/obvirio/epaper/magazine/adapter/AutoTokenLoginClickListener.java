/*
 * Flips the boolean preference behind getAutoTokenLogin when its check image is tapped, then
 * redraws that image from the value read back, so the checkbox matches the stored setting.
 */
package com.obvirio.epaper.magazine.adapter;

import android.view.View;
import android.widget.ImageView;

final class AutoTokenLoginClickListener implements View.OnClickListener {
	final SettingListItemAdapter adapter;
	private final ImageView checkbox;
	AutoTokenLoginClickListener(SettingListItemAdapter listItemAdapter, ImageView checkImage) {
		adapter = listItemAdapter;
		checkbox = checkImage;
	}

	public void onClick(View v) {
		adapter.mMagPrefs.setAutoTokenLogin(!adapter.mMagPrefs.getAutoTokenLogin());
		adapter.setCheckedImage(checkbox, adapter.mMagPrefs.getAutoTokenLogin());
	}
}
