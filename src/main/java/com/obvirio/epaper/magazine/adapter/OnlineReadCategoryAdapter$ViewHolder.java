/*
 * Caches the title, subtitle and free-marker views of one category grid cell for reuse across
 * recycled cells.
 */
package com.obvirio.epaper.magazine.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class OnlineReadCategoryAdapter$ViewHolder {

	final OnlineReadCategoryAdapter adapter;
	TextView tv_title;
	TextView tv_subtitle;
	ImageView iv_free;

	OnlineReadCategoryAdapter$ViewHolder(
			OnlineReadCategoryAdapter adapter) {
		this.adapter = adapter;
	}
}
