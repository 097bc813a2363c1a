/*
 * Lists AwardInfo entries with a title, subtitle and date per row. The constructor copies the
 * given entries into its own list, casting each one, so an element that is not an AwardInfo fails
 * with ClassCastException there. releaseResource drops the context, inflater and list, and after
 * that getCount reports zero.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.entity.AwardInfo;

import java.util.ArrayList;
import java.util.List;

public class AwardInfoListAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater layoutInflater;
	private List mList;
	/**
	 * Shared holder field, reassigned on every getView call to the holder of the row being bound.
	 */
	private ViewHolder mHolder = null;

	public AwardInfoListAdapter(Context contextParameter, List list) {
		context = contextParameter;
		layoutInflater = LayoutInflater.from(context);
		mList = new ArrayList();
		// A null or empty source leaves the adapter with an empty list.
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				AwardInfo realm = (AwardInfo) list.get(i);
				mList.add(realm);
			}
		}

	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * 根据指定的位置，获取对应的奖励信息
	 */
	public AwardInfo getSongPostion(int position) {
		// Returns the same element as getItem, already cast to AwardInfo.
		AwardInfo downloadFile = (AwardInfo) mList.get(position);
		return downloadFile;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.award_item, null);
			mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_award_title);
			mHolder.mTvContent= (TextView) convertView
					.findViewById(R.id.tv_award_content);
			mHolder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// An out-of-range position or a null list leaves the row showing whatever it held before.
		if (mList != null && position < mList.size() && position >= 0) {
			mHolder.mTvTitle.setText(((AwardInfo) mList.get(position))
					.getTitle());
			mHolder.mTvContent.setText(((AwardInfo) mList.get(position))
					.getSubTitle());
			mHolder.mTvDate.setText(((AwardInfo) mList.get(position))
					.getDate());
		}
		return convertView;
	}

	/**
	 * 释放资源
	 */
	public void releaseResource() {
		context = null;
		layoutInflater = null;
		mList = null;
	}

	public final class ViewHolder {
		public TextView mTvTitle;//标题
		public TextView mTvContent;//简介
		public TextView mTvDate;//时间

	}

	public List getmSongList() {
		return mList;
	}

	/**
	 * Replaces the list reference without notifying the view; callers need notifyDataSetChanged to
	 * redraw.
	 */
	public void setmSongList(List songList) {
		this.mList = songList;
	}

}
