/*
 * BaseAdapter over NewGuidePageAdapter's mMagazineList that renders each magazine's name as a grid
 * cell. The cell is gray when the magazine cannot be edited, orange when selected (status 1), and
 * a second gray for status 0. The list is read at each call, so the adapter follows whatever list
 * the pager adapter currently holds. That list must be set before getCount is called, since
 * getCount dereferences it.
 */
package com.obvirio.epaper.magazine.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.entity.Magazine;

class defaultOrderedAdapter extends BaseAdapter {
	final NewGuidePageAdapter adapter ;
defaultOrderedAdapter (NewGuidePageAdapter aAdapter) {
	super ();
	adapter = aAdapter;
}
	
	
	@Override
	public int getCount() {
		return adapter.mMagazineList.size();
	}
	@Override
	public Object getItem(int position) {
		return adapter.mMagazineList.size();
	}
	@Override
	public long getItemId(int position) {
		return adapter.mMagazineList.size();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Magazine magazine = (Magazine) adapter.mMagazineList.get (position);
		
		LayoutInflater layoutinflater= LayoutInflater.from(adapter.mContext);
	    //使用LayoutInflater 将 XML转换成View对象。
		LinearLayout linearLayout= (LinearLayout) layoutinflater.inflate(R.layout.grid_item_defaultordered, null);
		
	    TextView textView = (TextView) linearLayout.findViewById(R.id.tv_name);
	    textView.setText (magazine.getProductName ());
	    
	  
		if (!magazine.canEdit ())
		{
			textView.setBackgroundResource(R.drawable.checkout_gray);
		}
		else
		{
			// Editable magazines with a status other than 0 or 1 keep the layout's own background.
			if (magazine.getSelectedStatus() == 1)
			{
				textView.setBackgroundResource(R.drawable.checkout_orange);
			}
			else if (magazine.getSelectedStatus() == 0)
			{
				textView.setBackgroundResource(R.drawable.checkout_gray2);
			}
		}
    return linearLayout;
	}

}
