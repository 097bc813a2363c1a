/*
 * Click handler bound to a row position. It forwards the clicked view and that position to the
 * adapter's magazine-button listener, read at click time, or logs a warning when none is set.
 */
package com.obvirio.epaper.magazine.adapter;

import android.view.View;

import com.obvirio.epaper.magazine.log.Log;

class MagazineListAdapter$MagBtnClickListener implements View.OnClickListener {
	/** Field declaration of parent */
	final MagazineListAdapter adapter;
	int position;

	public MagazineListAdapter$MagBtnClickListener( MagazineListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	/**
	 * @see View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (adapter.mOnMagBtnClickListener != null) {
			adapter.mOnMagBtnClickListener.OnClick(v, position);
		} else {
			Log.w("Mag grid btn on click listener is null.");
		}
	}
}
