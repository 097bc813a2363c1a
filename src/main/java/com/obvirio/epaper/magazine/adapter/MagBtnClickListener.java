/*
 * Forwards a magazine grid button click, with the position fixed at construction, to the adapter's
 * button listener, or logs a warning when none is set.
 */
package com.obvirio.epaper.magazine.adapter;

import android.view.View;

import com.obvirio.epaper.magazine.log.Log;

class MagBtnClickListener implements View.OnClickListener {
	
	final MagazineGridAdapter adapter;
	int position;
	
	public MagBtnClickListener(MagazineGridAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		if (adapter.mOnMagBtnClickListener != null) {
			adapter.mOnMagBtnClickListener.OnClick(v, position);
		} else {
			Log.w("Mag grid btn on click listener is null.");
		}
	}
}
