package com.obvirio.epaper.magazine.adapter;

import android.view.View;
import android.widget.AdapterView;

/**
 * Callback for clicks on a child view of a list item.
 */
public interface MagazineListAdapter$onItemChildClickListener {
	/**
	 * Receives the list, the clicked child view, the row position and its id.
	 */
	void onItemChildClick(AdapterView parent, View view, int position, long id);

}
