/*
 * Shows a caller-supplied list of ready-made views in a ViewPager. Each view is added to the
 * container at index 0 and returned as its page key, and destroyItem removes it again.
 */
package com.obvirio.epaper.magazine.adapter;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HomeImagePagerAdapter extends PagerAdapter{

	private List mList;

    public HomeImagePagerAdapter(List imageViewList) {
        super();
        mList = imageViewList;
    }

    /**
     * Empties the list in place and drops the reference, so getCount then reports 0.
     */
    public void clear() {
    	if (mList != null) {
    		mList.clear();
    	}
    	mList = null;
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With no list or an empty one, no view is added and null is returned.
		if (mList != null && !mList.isEmpty()) {
			((ViewPager) container).addView((View)mList.get(position), 0);
			return mList.get(position);
		}
		return null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	public void setList(List mList) {
		// A null argument is ignored and the current list is kept. Otherwise the old list is
		// emptied in place before the new one is stored.
		if (mList != null) {
			clear();
			this.mList = mList;
		}
	}

}
