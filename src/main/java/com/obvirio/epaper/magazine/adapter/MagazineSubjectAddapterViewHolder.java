/*
 * Holds the four views of a subject row so recycled rows skip findViewById.
 */
package com.obvirio.epaper.magazine.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MagazineSubjectAddapterViewHolder {
	public TextView title;
	
	public TextView subtitle;
	
	public ImageView background;
	
	public ImageView icon;
}
