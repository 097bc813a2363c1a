/*
 * Click handler tied to one row's delete button; it carries that row's position to the adapter's
 * removeItem.
 */
package com.obvirio.epaper.magazine.adapter;

import android.view.View;

class OnlineCollectInfoViewAdapter$lvButtonListener implements View.OnClickListener {
	final OnlineCollectInfoViewAdapter adapter;
	private int position;

	OnlineCollectInfoViewAdapter$lvButtonListener(OnlineCollectInfoViewAdapter adapter, final int pos) {
		this.adapter = adapter;
		position = pos;
	}

	@Override
	public void onClick(final View v) {
		int vid = v.getId();
		// This checks against the button id in the most recently bound row. Every row inflates the
		// same layout, so the ids agree.
		if (vid == adapter.viewHolder.ImageDelete.getId()) {
			adapter.removeItem(position);
		}
	}
}
