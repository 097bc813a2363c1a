/*
 * Per-row click handler that passes the clicked view and its captured row position to the
 * adapter's item-child listener, logging a warning when none is set.
 */
package com.obvirio.epaper.magazine.adapter;

import android.view.View;

import com.obvirio.epaper.magazine.log.Log;

class MagazineListAdapter$MagItemOnClickListener implements View.OnClickListener {
	/** Field declaration of parent */
	final MagazineListAdapter adapter;
	int position;

	public MagazineListAdapter$MagItemOnClickListener( MagazineListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	/**
	 * @see View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The listener is read at click time, so one set or cleared after the row was bound is the
		// one used.
		if (adapter.mOnItemChildClickListener != null) {
			adapter.mOnItemChildClickListener.onItemChildClick(v, position);
		} else {
			Log.w("Mag grid item on click listener is null.");
		}
	}
}
