/*
 * Opens MagazineListInfoActivity for a tapped row of the order list, passing the row's OrderItem
 * URL as the "url" extra together with a fixed "mode" extra.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvirio.epaper.cache.OrderItem;
import com.obvirio.epaper.magazine.log.Log;

class MagazineOnItemClickListener implements AdapterView.OnItemClickListener {

	final NewMagazineOrderedActivity activity;

	MagazineOnItemClickListener(NewMagazineOrderedActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Log.e(">>>>>>>>>>>>>>>>" + position);
		// Positions at or beyond the adapter count are ignored, which keeps getItem from being
		// called with an out-of-range index.
		if (parent.getAdapter().getCount() > position) {
			OrderItem item = ((OrderItem) parent.getAdapter()
					.getItem(position));
			if (item == null) {
				Log.w("Unexcepted click item when click the paper item");
			} else {

				Intent intent = new Intent(activity,
						MagazineListInfoActivity.class);

				Bundle b = new Bundle();
				b.putString("mode", "mode");
				b.putString("url", item.getUrl());
				intent.putExtras(b);
				activity.startActivity(intent);
			}
		}
	}
}
