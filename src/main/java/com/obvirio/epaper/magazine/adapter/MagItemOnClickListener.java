/*
 * Forwards a click on a grid cover, with the position fixed at construction, to the adapter's
 * shelf item listener, or logs a warning when none is set.
 */
package com.obvirio.epaper.magazine.adapter;

import android.view.View;

import com.obvirio.epaper.magazine.log.Log;

class MagItemOnClickListener implements View.OnClickListener {
	
	final MagazineGridAdapter adapter;
	int position;
	
	public MagItemOnClickListener(MagazineGridAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		if (adapter.mOnShelfItemClickListener != null) {
			adapter.mOnShelfItemClickListener.onItemChildClick(v, position);
		} else {
			Log.w("Mag grid item on click listener is null.");
		}
	}
}
