/*
 * Tab for the classify list that shows the chosen category name when its list closes, falling back
 * to a default label from resources, and switches colour and triangle indicators between the open
 * and closed states.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obvirio.epaper.R;

/**
 * Classify Tab 的 ItemView
 */
public class MagazineClassifyTabItemView extends TabItemView {
	private String mClassifyByDefault;

	public MagazineClassifyTabItemView(Context context) {
		super(context);
	}

	public MagazineClassifyTabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Acts only on String data: a non-empty string is shown as is, an empty or null string shows
	 * the default label, and any other type leaves the text unchanged.
	 */
	private void setText(Object data) {
		if (data instanceof String) {
			String text = (String) data;
			if (!TextUtils.isEmpty(text)) {
				setText(text);
			} else {
				setText(mClassifyByDefault);
			}
		}
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		// The default label is loaded here so it is ready before onListDismiss can use it.
		mClassifyByDefault = mContext.getResources().getString(
				R.string.tab_item_classify_default);
	}

	@Override
	public void onListDismiss(Object data) {
		setText(data);
		setTextColor(mUnselectedColor);
		setLeftIndicator(R.drawable.mag_tap_bar_down_triangle);
		setRightIndicator(R.drawable.mag_tap_bar_category_line_right);
	}

	@Override
	public void onListShow() {
		setTextColor(mSelectedColor);
		setLeftIndicator(R.drawable.mag_tap_bar_up_triangle);
		setRightIndicator(R.drawable.mag_tap_bar_category_line_right_selected);
	}
}
