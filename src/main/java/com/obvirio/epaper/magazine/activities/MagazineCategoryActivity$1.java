package com.obvirio.epaper.magazine.activities;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

class MagazineCategoryActivity$1 implements TextView.OnEditorActionListener {
    final MagazineCategoryActivity activity;
    private final EditText searchKey;

    MagazineCategoryActivity$1(MagazineCategoryActivity activity, EditText text) {
        this.activity = activity;
        searchKey = text;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
            KeyEvent event) {
        // Every editor action is handled and consumed, whatever its actionId.
        String keyword = searchKey.getText().toString();
        activity.startSearch(keyword);
        return true;
    }
}
