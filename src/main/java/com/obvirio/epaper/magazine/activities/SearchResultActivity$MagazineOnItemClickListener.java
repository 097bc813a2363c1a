/*
 * Grid click handler that opens MagazineListInfoActivity for the tapped entry, passing its URL and
 * a "mode" extra; it expects the adapter to hold OrderItem objects and ignores positions past the
 * adapter's count and null items.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvirio.epaper.cache.OrderItem;
import com.obvirio.epaper.magazine.log.Log;

class SearchResultActivity$MagazineOnItemClickListener implements AdapterView.OnItemClickListener {
    final SearchResultActivity activity;

    SearchResultActivity$MagazineOnItemClickListener(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to or beyond getCount() has no item, e.g. count 4 and position 4
        // returns early.
        if (parent.getAdapter().getCount() <= position)
            return;

        OrderItem item = (OrderItem) parent.getAdapter()
                .getItem(position);
        if (item == null) {
            Log.w("Unexcepted click item when click the paper item");
            return;
        }

        Intent intent = new Intent(activity,
                MagazineListInfoActivity.class);
        Bundle bundle = new Bundle();
        // The value is the literal string "mode", the same key and value that startMagazineInfo
        // sends to this activity.
        bundle.putString("mode", "mode");
        bundle.putString("url", item.getUrl());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
