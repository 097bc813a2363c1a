/*
 * Lists playlists in the add-to-playlist dialog, one row per MusicMenuInfo showing its title and
 * song count. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;

import java.util.List;

public class MusicRankingInfoActivity$MyAdapter extends BaseAdapter{
    final MusicRankingInfoActivity activity;
    private List mList;
    private Context mContext;
    LayoutInflater mInflater;
    
    public MusicRankingInfoActivity$MyAdapter(MusicRankingInfoActivity activity,Context context,List list) {
        this.activity = activity;
        mContext=context;
        mList=list;

        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    
    @Override
    public Object getItem(int position) {
        // Returns the MusicMenuInfo itself; every element must be one, since getView casts it.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	MusicRankingInfoActivity$MyAdapter$ViewHolder holder;
    	
        if(convertView==null){
      
        	// Inflating against the parent with attachToRoot false keeps the row's XML layout
        	// params without adding the row to the list yet.
        	convertView=mInflater.inflate(R.layout.list_music_menu_item, parent,false);
        	holder=new MusicRankingInfoActivity$MyAdapter$ViewHolder(this);
        	holder.contentTV=(TextView)convertView.findViewById(R.id.menu_item_text);
        	holder.number=(TextView)convertView.findViewById(R.id.menu_item_number);
        	convertView.setTag(holder);
        	}
        	else{ 
        		holder=(MusicRankingInfoActivity$MyAdapter$ViewHolder)convertView.getTag();
        }
        holder.contentTV.setText(((MusicRankingInfoActivity$MusicMenuInfo)mList.get(position)).getTitle());
        // A count of 5 shows as "(5)".
        holder.number.setText("("+((MusicRankingInfoActivity$MusicMenuInfo)mList.get(position)).getNum()+")");
        return convertView;
    }
}
