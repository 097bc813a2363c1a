/*
 * Serves a fixed list of ready-made views to a ViewPager, using each view as its own page key.
 * instantiateItem adds the view and returns it, so isViewFromObject can compare by identity; list
 * elements must be Views for the casts to hold.
 */
package com.obvirio.epaper.magazine.adapter;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obvirio.epaper.magazine.log.Log;

import java.util.List;

public class OnlineNewsPagerAdapter extends PagerAdapter {
	private List mList;

	public OnlineNewsPagerAdapter(List list) {
		this.mList = list;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		Log.d("pager adapter-----destroyItem ViewGroup");
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes notifyDataSetChanged remove and re-add all pages
		// instead of keeping existing ones.
		return -2; // POSITION_NONE
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d("pager adapter-----instantiateItem ViewGroup");

		((ViewPager) container).addView((View) mList.get(position), 0);

		return mList.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
