/*
 * Caches a membership row's icon and its two text views for reuse.
 */
package com.obvirio.epaper.magazine.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MemberShipAdapterViewHolder {
	ImageView icon;

	TextView function;

	TextView permission;
}
