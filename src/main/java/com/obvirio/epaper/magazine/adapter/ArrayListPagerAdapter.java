/*
 * Backs a ViewPager with a plain list and remembers the view of each live page by position.
 * setList replaces the list, sizes mPageViews to match and notifies the pager. Because
 * getItemPosition always returns POSITION_NONE, the pager then destroys every page and recreates
 * it through createViewItem. instantiateItem and destroyItem keep mPageViews in step with the
 * pager, so getItemView returns null for pages not currently created.
 */
package com.obvirio.epaper.magazine.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的列表适配器：每一项一页，页面由 createViewItem 创建并保存在 mPageViews 中。
 */
public class ArrayListPagerAdapter extends PagerAdapter {

	protected Activity mContext;

	protected List mList;

	/**
	 * Indexed by page position; an entry is null while that page is not instantiated.
	 */
	protected View[] mPageViews;

	public ArrayListPagerAdapter(Activity context) {
		mContext = context;
		mList = new ArrayList();
		mPageViews = new View[0];
	}

	public List getList() {
		return mList;
	}

	public void setList(List list) {
		mList = list;
		// Sized from the new list, so setList(null) leaves a zero-length array and a count of 0.
		mPageViews = new View[getCount()];
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	public View getItemView(int position) {
		// Negative or too-large positions give null instead of throwing.
		if (mPageViews != null && position >= 0 && position < mPageViews.length) {
			return mPageViews[position];
		}
		return null;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	/**
	 * 创建第 position 页的视图，子类覆盖。
	 */
	public View createViewItem(int position) {
		return new View(mContext);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = createViewItem(position);
		// A position beyond the array is still added to the container but is not cached.
		if (position < mPageViews.length) {
			mPageViews[position] = view;
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// The slot is cleared only when it still holds the view being destroyed, so a newer view
		// already stored for that position is kept.
		if (position < mPageViews.length && mPageViews[position] == object) {
			mPageViews[position] = null;
		}
	}

	/**
	 * 数据变化后重建所有页面（与本项目其它 ViewPager 适配器相同）。
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
