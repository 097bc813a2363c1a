/*
 * Supplies views for a scrolling image strip, where each row shows an item's title and its top
 * image. Items come in through init, which also supplies the ImageLoader and display options that
 * getView needs, or through addItem, which appends and creates the list if there is none. getView
 * reuses rows through ViewHolder, hands the image to the loader, and sends image clicks to
 * imgOnClickListener with the clicked item stored as the image view's tag. init must run before
 * the first getView, and a click listener must be set before any image is tapped.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.core.OnMagBtnClickListener;
import com.obvirio.epaper.magazine.entity.Cache;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ViewFlowAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The list is shared with callers: init keeps the given list itself and getListItem returns
     * it, so outside changes to it appear here. Nothing in this class calls notifyDataSetChanged,
     * so callers must do that after changing items.
     */
    private List newsItems;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    OnMagBtnClickListener imgOnClickListener;

    public ViewFlowAdapter(Context context)
    {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Creates the list on first use. getView casts every entry to OnlineNewsInfo, so only entries
     * that are OnlineNewsInfo instances can be displayed.
     */
    public void addItem(Cache item)
    {
        if (newsItems == null) {
            newsItems = new ArrayList();
        }
        newsItems.add(item);
    }

    /**
     * Appends the items in their given order. Passing a null list makes addAll throw
     * NullPointerException.
     */
    public void addItem(List items)
    {
        if (newsItems == null) {
            newsItems = new ArrayList();
        }
        newsItems.addAll(items);
    }

    /**
     * The number of items in the list.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any items exist.
        return newsItems == null ? 0 : newsItems.size();
    }

    /**
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position) {
        return newsItems == null ? null : newsItems.get(position);
    }

    /**
     * Use the array index as a unique id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        return position;
    }

    public List getListItem() {
        return newsItems;
    }

    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary
        // calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no
        // need
        // to reinflate it. We only inflate a new View when the convertView
        // supplied
        // by ListView is null.
        if (convertView == null) {
            // Because the parent is null, the layout_ attributes on the inflated root are not
            // resolved against a parent.
            convertView = mInflater.inflate(R.layout.viewflow_image_item, null);

            // Creates a ViewHolder and store references to the two children
            // views
            // we want to bind data to.
            holder = new ViewHolder(this);
            holder.image = (ImageView)convertView.findViewById(R.id.viewflow_image);
            holder.text = (TextView)convertView.findViewById(R.id.viewflow_text);

            // Bind the data efficiently with the holder.
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            holder = (ViewHolder)convertView.getTag();
        }

        // Reads the list directly, so the position must lie within getCount.
        final OnlineNewsInfo info = (OnlineNewsInfo)newsItems.get(position);
        holder.text.setText(info.getTitle());

        // A new listener is set on every bind and replaces the one from the row's previous item,
        // so a reused row reports its current item and position.
        holder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The item goes on the image view's tag. That tag is separate from the row's tag,
                // which holds the ViewHolder, so a listener can read the item back with getTag.
                view.setTag(info);
                imgOnClickListener.OnClick(view, position);
            }
        });

        // Depends on init having set mImageLoader and mOptions. A reused ImageView is handed to
        // the loader again with the new item's image URL.
        mImageLoader.displayImage(info.getTopImg(), holder.image, mOptions);

        return convertView;
    }

    /**
     * Replaces the current items with the given list by reference, and sets the loader and options
     * that getView uses.
     */
    public void init(List newsItems, ImageLoader mImageLoader, DisplayImageOptions options) {
        this.newsItems = newsItems;
        this.mImageLoader = mImageLoader;
        this.mOptions = options;
    }

    public void setImgOnClickListener(OnMagBtnClickListener listener) {
        this.imgOnClickListener = listener;
    }

    /**
     * A plain click listener gets the image view, whose tag holds the clicked OnlineNewsInfo.
     */
    public void setImgOnClickListener(final View.OnClickListener listener) {
        // Wraps the plain listener and drops the position. The clicked item can still be read from
        // view.getTag().
        this.imgOnClickListener = new OnMagBtnClickListener() {
            @Override
            public void OnClick(View view, int position) {
                listener.onClick(view);
            }
        };
    }

}
