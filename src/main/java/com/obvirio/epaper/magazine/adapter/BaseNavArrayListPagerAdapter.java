/*
 * Titles each pager page with the nav name of the BaseNavInfo stored at that position in the
 * inherited list.
 */
package com.obvirio.epaper.magazine.adapter;

import android.app.Activity;

import com.obvirio.epaper.magazine.entity.BaseNavInfo;

public class BaseNavArrayListPagerAdapter extends ArrayListPagerAdapter {

	public BaseNavArrayListPagerAdapter(Activity activity) {
		super(activity);
	}


	public CharSequence getPageTitle(int position) {
		BaseNavInfo navInfo = (BaseNavInfo) this.mList.get(position);

		return navInfo.getNavName();
	}

}
