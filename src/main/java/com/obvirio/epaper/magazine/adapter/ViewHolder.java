/*
 * Holds one row's title and image views, so that a reused row skips findViewById.
 */
package com.obvirio.epaper.magazine.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    final ViewFlowAdapter adapter;
    public TextView text;
    public ImageView image;

    ViewHolder(ViewFlowAdapter adapter) {
        this.adapter = adapter;
    }
}
