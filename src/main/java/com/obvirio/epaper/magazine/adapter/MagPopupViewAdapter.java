/*
 * Backs a popup list of magazine categories and pairs each name with the count at the same index
 * in a parallel list. One row is marked selected by position. setSelectedByName maps a name to its
 * index and falls back to 0 when the name is absent. getView paints the selected row with the
 * highlight background and text colour. Neither selection setter calls notifyDataSetChanged, so
 * the list redraws only when the caller asks.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;

import java.util.List;

public class MagPopupViewAdapter extends BaseAdapter {
	
	private static final String TAG_MVA = "mva";
    
	private Context mContext;
    private List mClassifyNames;//杂志分类名称集合
    private List mClassifyCounts;//杂志分类对应在线数量集合
    private int mSelectedPosition = 0;//当前杂志分类下标

    /**
     * Both lists are kept by reference. They must have matching lengths, because getView reads the
     * count at each name's index.
     */
    public MagPopupViewAdapter(Context context, List classifyNames, List classifyCounts) {
        mContext = context;
        mClassifyNames = classifyNames;
        mClassifyCounts = classifyCounts;
    }

    @Override
    public int getCount() {
        return mClassifyNames == null ? 0 : mClassifyNames.size();
    }

    @Override
    public String getItem(int position) {
        return mClassifyNames == null ? null : (String)mClassifyNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //根据杂志类别名称获取在集合中的下标值
	public int getSelectedPosition(String classifyName) {
		Log.d(TAG_MVA, "getSelectedPosition classifyName  = " + classifyName);
		// Starts at 0, so an unknown or null name selects the first category. When names repeat,
		// the first match wins.
		int ret = 0;
		int count = mClassifyNames.size();
		for (int i=0; i<count; ++i) {
			if (((String)mClassifyNames.get(i)).equals(classifyName)) {
				ret = i;
				break;
			}
		}
		Log.d(TAG_MVA, "getSelectedPosition ret  = " + ret);
		return ret;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is given. Recycled rows keep their old background
        // and colours, so both branches below set them every time.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mag_popup_item, parent, false);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_left);
        TextView tv_address_input = (TextView) convertView.findViewById(R.id.tv_right);

        if (mSelectedPosition == position) {//当前杂志类型则改变字体颜色及背景
        	Log.d(TAG_MVA, "getView() mSelectedPosition = " + mSelectedPosition);
        	convertView.setBackgroundResource(R.drawable.mag_popup_item_bg);
        	tv_name.setTextColor(mContext.getResources().getColor(R.color.selected_popup_item_bg));
        } 
        else {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_transparent));
			tv_name.setTextColor(mContext.getResources().getColor(R.color.unselected_popup_item_bg));
        }
        
        // Counts are cast to String, so the count list must hold strings rather than numbers.
        String classifyName = (String) mClassifyNames.get(position);
        String classifyCount = (String) mClassifyCounts.get(position);
        
        Log.d("===== name  = " + classifyName);
        Log.d("===== count = " + classifyCount);
       
        // The check uses String.equals, so only the exact text "-1" hides the count; a value such
        // as "0" is shown.
        String flagCount = "-1";
       
        if (flagCount.equals(classifyCount))//“-1”不显示在线数，其他显示在线数
        {
        	tv_address_input.setVisibility(View.GONE);
        	
        } else {
        	tv_address_input.setVisibility(View.VISIBLE);
        }
        
        tv_name.setText(classifyName);
        tv_address_input.setText(classifyCount);

        return convertView;
    }
	
	//通过杂志类别改变背景改变字色
	public void setSelectedByName(String classifyName) {
		setSelectedByPosition(getSelectedPosition(classifyName));
	}

	/**
	 * Only stores the index and does no range check. An index past the end leaves no row
	 * highlighted.
	 */
	public void setSelectedByPosition(int position) {
		this.mSelectedPosition = position;
	}
}
