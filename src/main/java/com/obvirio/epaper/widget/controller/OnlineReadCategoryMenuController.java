/*
 * Builds the catalogue side menu: a SlideCutListView of catalogue entries, where tapping a row
 * passes on the entry and its row position. lv is public so the owner can attach a RemoveListener
 * for horizontal swipes; this controller handles only taps.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.obvirio.epaper.R;
import com.obvirio.epaper.magazine.adapter.OnlineReadCategoryAdapter;
import com.obvirio.epaper.magazine.api.entity.OnlineReaderResultInfo.OnlineReaderCatalogItemResultInfo;

import java.util.ArrayList;

/**
 * 封面旁的目录菜单：目录列表 lv，点击目录项回调其序号，横向滑动一行由 lv 的 RemoveListener 处理。
 */
public class OnlineReadCategoryMenuController extends ViewBaseController {

	public interface OnOnlineReadCategoryClickListener {
		void OnOnlineReadCategoryClick(OnlineReaderCatalogItemResultInfo resultinfo, int index);

		void OnBackClick();
	}

	public SlideCutListView lv;
	OnlineReadCategoryAdapter mAdapter;
	OnOnlineReadCategoryClickListener mOnOnlineReadCategoryClickListener;

	public OnlineReadCategoryMenuController(Activity activity) {
		// Always inflates its layout, since the base receives no parent.
		super(activity, R.id.online_read_category_menu, R.layout.online_read_category_menu);
	}

	@Override
	protected void initView() {
		lv = (SlideCutListView) mView.findViewById(R.id.lv_online_read_category_menu);
		mAdapter = new OnlineReadCategoryAdapter(mActivity);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnOnlineReadCategoryClickListener != null) {
					// No header rows are added to lv here, so the row position indexes the adapter
					// directly.
					mOnOnlineReadCategoryClickListener.OnOnlineReadCategoryClick(
							(OnlineReaderCatalogItemResultInfo) mAdapter.getItem(position), position);
				}
			}
		});
	}

	public void setOnOnlineReadCategoryClickListener(OnOnlineReadCategoryClickListener listener) {
		mOnOnlineReadCategoryClickListener = listener;
	}

	public void setCategory(ArrayList<OnlineReaderCatalogItemResultInfo> list) {
		mAdapter.setList(list);
	}
}
