/*
 * Holds widget references for one guide page, together with the adapter that created it;
 * instantiateItem fills in only imgtip.
 */
package com.obvirio.epaper.magazine.activities;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

class NewGuidePageAdapterViewHolder {
     final NewGuidePageAdapter adapter ;
     NewGuidePageAdapterViewHolder (NewGuidePageAdapter aAdapter) {
 		super ();
 		adapter = aAdapter;
 	}
     	public CheckBox autoTokenLogin;
     	public GridView  gridview;
     	public Button  imgbtn;
     	public ImageView imgtip;
}
