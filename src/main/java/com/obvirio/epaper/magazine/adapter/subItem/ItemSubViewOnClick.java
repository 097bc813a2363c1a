/*
 * Base for click listeners on views inside a list row. It captures the row view, its position and
 * the parent at construction, so a subclass's onClick can use them.
 */
package com.obvirio.epaper.magazine.adapter.subItem;

import android.view.View;
import android.view.ViewGroup;

public abstract class ItemSubViewOnClick implements View.OnClickListener {

    protected View convertView;
    protected int position;
    protected ViewGroup parent;

    public ItemSubViewOnClick(View view, int position, ViewGroup parent) {
        this.convertView = view;
        this.position = position;
        this.parent = parent;
    }

}
