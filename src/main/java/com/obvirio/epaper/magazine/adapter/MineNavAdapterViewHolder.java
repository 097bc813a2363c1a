/*
 * Caches a navigation row's indicator image and its text view.
 */
package com.obvirio.epaper.magazine.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MineNavAdapterViewHolder {
	public ImageView leftIndicator;
	
	public TextView contentTV;
}
