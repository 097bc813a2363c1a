/*
 * Opens MagazineListInfoActivity for a tapped cell of the recommendation grid, passing the XmlItem
 * href as the "url" extra with a fixed "mode" extra. It mirrors MagazineOnItemClickListener but
 * reads XmlItem instead of OrderItem.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;

class MagazineRecommendOnItemClickListener implements AdapterView.OnItemClickListener {

	final NewMagazineOrderedActivity activity;

	MagazineRecommendOnItemClickListener(
			NewMagazineOrderedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Positions at or beyond the adapter count are ignored, which keeps getItem from being
		// called with an out-of-range index.
		if (parent.getAdapter().getCount() > position) {
			XmlItem item = ((XmlItem) parent.getAdapter()
					.getItem(position));
			if (item == null) {
				Log.w("Unexcepted click item when click the paper item");
			} else {

				Intent intent = new Intent(activity,
						MagazineListInfoActivity.class);

				Bundle b = new Bundle();
				b.putString("mode", "mode");
				b.putString("url", item.getHref());
				intent.putExtras(b);
				activity.startActivity(intent);
			}
		}
	}
}
