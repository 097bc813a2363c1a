/*
 * Opens the subcategory for a tapped row by handing the row's href and title from the shared item
 * list to the activity's startSubCategory.
 */
package com.obvirio.epaper.magazine.activities;

import android.view.View;
import android.widget.AdapterView;

import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;

import java.util.List;

class MagazineCategoryActivity$CategoryOnItemClickListener implements
        AdapterView.OnItemClickListener {
    final MagazineCategoryActivity activity;
    List items;

    public MagazineCategoryActivity$CategoryOnItemClickListener(MagazineCategoryActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Positions are offset by one, so row 1 reads items index 0; position 0 would ask for
        // index -1 and throw.
        XmlItem cate = (XmlItem) items.get(position - 1);
        String url = cate.getHref();
        String title = cate.getTitle();
        activity.startSubCategory(url, title);
    }
}
