/*
 * Builds one TextView per ViewPager page inside ll_combo_tab_container, using the page titles, and
 * keeps the selected tab highlighted. initView wires the edit button and must run before
 * setViewPager, because rebuilding uses mTabContainer. setViewPager makes this controller the
 * pager's page-change listener and builds the tabs; after that, onPageSelected recolours them. Tab
 * clicks move the pager and then tell the listener, while the edit button only tells the listener.
 * Call notifyDataSetChanged again whenever the adapter's pages change.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvirio.epaper.R;

/**
 * ViewPager 顶部的 Tab 条：每页一个标题（取自 getPageTitle），点击标题切换到该页，
 * 当前页的标题高亮；右侧有一个编辑按钮。
 */
public class ComboTabIndicatorController extends ViewBaseController implements ViewPager.OnPageChangeListener {

	public interface OnComboTabIndicatorClickListener {
		void onTabClicked(int position);

		void onEditClicked(View v);
	}

	private ViewPager mViewPager;
	private LinearLayout mTabContainer;
	private Button mEditButton;
	private OnComboTabIndicatorClickListener mOnComboTabIndicatorClickListener;

	public ComboTabIndicatorController(Activity activity, int viewId, int layoutId) {
		super(activity, viewId, layoutId);
	}

	public ComboTabIndicatorController(Activity activity, View parent, int viewId, int layoutId) {
		super(activity, parent, viewId, layoutId);
	}

	@Override
	protected void initView() {
		mTabContainer = (LinearLayout) mView.findViewById(R.id.ll_combo_tab_container);
		mEditButton = (Button) mView.findViewById(R.id.btn_combo_tab_edit);
		mEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnComboTabIndicatorClickListener != null) {
					mOnComboTabIndicatorClickListener.onEditClicked(v);
				}
			}
		});
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// The pager keeps a single listener, so this replaces any set earlier. With
		// CirclePageIndicator on the same pager, only the one attached last receives events.
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/**
	 * 按 ViewPager 当前的适配器重建标题。
	 */
	public void notifyDataSetChanged() {
		// Clearing first means repeated calls rebuild the tabs instead of adding more.
		mTabContainer.removeAllViews();
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A final copy of the index, captured by this tab's click listener.
			final int position = i;
			TextView tab = new TextView(mActivity);
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.combo_tab_padding);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setCurrentItem fires onPageSelected when the page changes, which recolours
					// the tabs before the listener hears of the click.
					mViewPager.setCurrentItem(position);
					if (mOnComboTabIndicatorClickListener != null) {
						mOnComboTabIndicatorClickListener.onTabClicked(position);
					}
				}
			});
			mTabContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// With no pages nothing is highlighted. Otherwise the pager's current page is highlighted
		// at once, without waiting for a page change.
		if (count > 0) {
			updateTabs(mViewPager.getCurrentItem());
		}
	}

	private void updateTabs(int selected) {
		for (int i = 0; i < mTabContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabContainer.getChildAt(i);
			// Sets both the selected state and an explicit text colour, so the highlight shows
			// whether or not a selector is in use.
			tab.setSelected(i == selected);
			tab.setTextColor(mActivity.getResources().getColor(i == selected
					? R.color.navigation_selected_text_color : R.color.navigation_unselected_text_color));
		}
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE.
	 */
	public void setEditButtonVisible(int visibility) {
		mEditButton.setVisibility(visibility);
	}

	public void setOnComboTabIndicatorClickListener(OnComboTabIndicatorClickListener listener) {
		mOnComboTabIndicatorClickListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateTabs(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
