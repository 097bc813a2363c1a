/*
 * Tab for the sort list that shows the name of the chosen sort type when its list closes, and
 * switches colour and gray or blue indicators between the closed and open states. The four names
 * come from string resources loaded in init.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obvirio.epaper.R;
import com.obvirio.epaper.magazine.adapter.TaskSortComparator;

/**
 * Sort Tab 的 ItemVIew
 */
public class MagazineSortTabItemView extends TabItemView {
	private String mSortByDefault;
	private String mSortByTime;
	private String mSortBySize;
	private String mSortByName;

	public MagazineSortTabItemView(Context context) {
		super(context);
	}

	public MagazineSortTabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only Integer data changes the text; any other type keeps the current label.
	 */
	private void setText(Object data) {
		if (data instanceof Integer) {
			int type = (Integer) data;
			setText(getSortTypeName(type));
		}
	}

	/**
	 * Maps a TaskSortComparator sort constant to its label; an unknown value falls back to the
	 * default label, so the result is one of the four loaded names.
	 */
	public String getSortTypeName(int type) {
		String str;
		switch (type) {
		case TaskSortComparator.SORT_BY_DEFAULT:
			str = mSortByDefault;
			break;
		case TaskSortComparator.SORT_BY_RECEIVE_TIME:
			str = mSortByTime;
			break;
		case TaskSortComparator.SORT_BY_FILESIZE:
			str = mSortBySize;
			break;
		case TaskSortComparator.SORT_BY_PAPER_NAME:
			str = mSortByName;
			break;
		default:
			str = mSortByDefault;
			break;
		}
		return str;
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		mSortByDefault = mContext.getResources().getString(
				R.string.sort_by_default);
		mSortByTime = mContext.getResources().getString(R.string.sort_by_time);
		mSortBySize = mContext.getResources().getString(R.string.sort_by_size);
		mSortByName = mContext.getResources().getString(R.string.sort_by_name);
	}

	@Override
	public void onListDismiss(Object data) {
		setText(data);
		setTextColor(mUnselectedColor);
		setLeftIndicator(R.drawable.mag_tap_bar_down_triangle_gray);
		setRightIndicator(R.drawable.mag_tap_bar_category_line_right_gray);
	}

	@Override
	public void onListShow() {
		setTextColor(mSelectedColor);
		setLeftIndicator(R.drawable.mag_tap_bar_up_triangle_blue);
		setRightIndicator(R.drawable.mag_tap_bar_category_line_right_blue);
	}
}
