/*
 * Picks the icon of a navigation tab from the tab count and its position, showing the "_s"
 * drawable when the tab is the current one and the "_n" drawable otherwise. Two layouts exist:
 * with two tabs, position 0 is recommend and 1 is order; with three tabs, a category tab sits in
 * between at position 1 and order moves to 2.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obvirio.epaper.R;
import com.obvirio.epaper.magazine.log.Log;

public class MagazineNavItemView extends NavItemView {
	private static final String TAG_MNIV = "maniv";

	/** Two Tab Mode */
	private static final int MODE_TWO_TAB = 2;

	private static final int MODE_TWO_TAB_POSITION_RECOMMEND = 0;
	private static final int MODE_TWO_TAB_POSITION_ORDER = 1;

	/** Three Tab Mode */
	private static final int MODE_THREE_TAB = 3;

	private static final int MODE_THREE_TAB_POSITION_RECOMMEND = 0;
	private static final int MODE_THREE_TAB_POSITION_CATEGORY = 1;
	private static final int MODE_THREE_TAB_POSITION_ORDER = 2;

	public MagazineNavItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The first argument is the tab's own position; it picks the tab type, and comparing it to
	 * currentPostion picks selected or normal. For example, position 1 with current 0 sets the
	 * normal order icon.
	 */
	private void updateIndicatorInTwoTabMode(int mode, int currentPostion) {
		switch (mode) {
		case MODE_TWO_TAB_POSITION_RECOMMEND:
			if (mode == currentPostion) {
				setLeftIndicator(R.drawable.mag_main_bar_recommend_s);
			} else {
				setLeftIndicator(R.drawable.mag_main_bar_recommend_n);
			}
			break;
		case MODE_TWO_TAB_POSITION_ORDER:
			if (mode == currentPostion) {
				setLeftIndicator(R.drawable.mag_main_bar_order_s);
			} else {
				setLeftIndicator(R.drawable.mag_main_bar_order_n);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Same rule with three tabs: position 1 with current 1 sets the selected category icon, while
	 * position 2 with current 1 sets the normal order icon.
	 */
	private void updateIndicatorInThreeTabMode(int mode, int currentPostion) {
		switch (mode) {
		case MODE_THREE_TAB_POSITION_RECOMMEND:
			if (mode == currentPostion) {
				setLeftIndicator(R.drawable.mag_main_bar_recommend_s);
			} else {
				setLeftIndicator(R.drawable.mag_main_bar_recommend_n);
			}
			break;
		case MODE_THREE_TAB_POSITION_CATEGORY:
			if (mode == currentPostion) {
				setLeftIndicator(R.drawable.mag_main_bar_category_s);
			} else {
				setLeftIndicator(R.drawable.mag_main_bar_category_n);
			}
			break;
		case MODE_THREE_TAB_POSITION_ORDER:
			if (mode == currentPostion) {
				setLeftIndicator(R.drawable.mag_main_bar_order_s);
			} else {
				setLeftIndicator(R.drawable.mag_main_bar_order_n);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void updateIndicator(int mode, int position, int currentPostion) {
		Log.d(TAG_MNIV, "MineNavItemView updateIndicator() position = "
				+ position + "   currentPos = " + currentPostion);
		switch (mode) {
		case MODE_TWO_TAB:
			updateIndicatorInTwoTabMode(position, currentPostion);
			break;
		case MODE_THREE_TAB:
			updateIndicatorInThreeTabMode(position, currentPostion);
			break;

		default:
			break;
		}
	}
}
