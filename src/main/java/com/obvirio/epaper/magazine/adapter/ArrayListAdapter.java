/*
 * Serves as the base adapter for activities backed by an ArrayList, leaving only getView to
 * subclasses; replacing the list through setList also refreshes the attached views. It also holds
 * an optional OnItemSubViewClickListener that subclasses can use for clicks on a row's sub-views.
 */
package com.obvirio.epaper.magazine.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvirio.epaper.magazine.adapter.subItem.OnItemSubViewClickListener;

import java.util.ArrayList;

public abstract class ArrayListAdapter extends BaseAdapter{
	
	protected ArrayList mList;
	
	protected Activity mContext; 
	
	public OnItemSubViewClickListener mOnItemSubViewClickListener;

	public abstract View getView(int position, View convertView, ViewGroup parent);
	
	public ArrayListAdapter(Activity context){
		mContext = context;
		mList = new ArrayList();
	}
	
	public void refresh(){
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		 // A null list, which setList(null) can produce, counts as empty.
		 return mList != null ? mList.size() : 0;
	}

	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(ArrayList newList) {
		mList = newList;
		refresh();
	}
	
	/**
	 * Copies the array elements in order into a new ArrayList and then delegates, so later changes
	 * to the array are not seen by the adapter.
	 */
	public void setList(Object[] newList) {
		ArrayList tmp = new ArrayList();
		for(Object item : newList){
			tmp.add(item);
		}
		setList(tmp);
	}

	public ArrayList getList() {
		return mList;
	}
	
	public void setOnItemSubViewClickListener(
			OnItemSubViewClickListener onItemSubViewClickListener) {
		mOnItemSubViewClickListener = onItemSubViewClickListener;
	}
	
	public final OnItemSubViewClickListener getOnItemSubViewClickListener() {
		return mOnItemSubViewClickListener;
	}
}
