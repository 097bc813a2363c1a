/*
 * Keeps a navigation row's indicator image and text view, stored as the row's tag by
 * MagazineNavAdapter.getView so recycled rows skip the lookups.
 */
package com.obvirio.epaper.magazine.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MagazineNavAdapter$ViewHolder {
	   /** Field declaration of parent */
       final MagazineNavAdapter adapter;

	public ImageView leftIndicator;
	public TextView contentTV;

	 MagazineNavAdapter$ViewHolder( MagazineNavAdapter adapter) {
		this.adapter = adapter;
	}

	
}
