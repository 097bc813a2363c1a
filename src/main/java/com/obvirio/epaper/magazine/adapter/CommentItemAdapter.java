/*
 * Lists comments, one row per CommentInfo, showing author, date and text. The list passed in is
 * kept as is, while getAllCommentList hands out a new ArrayList with the same entries, so callers
 * can add or remove items without changing the adapter's list.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.api.entity.CommentInfo;
import com.obvirio.epaper.magazine.log.Log;

import java.util.ArrayList;
import java.util.List;

public class CommentItemAdapter
  extends BaseAdapter
{
  private LayoutInflater mInflater;
  private List commentList;
  
  public CommentItemAdapter(Context context, List comments)
  {
    this.mInflater = LayoutInflater.from(context);
    this.commentList = comments;
  }
  
  public ArrayList getAllCommentList()
  {
    ArrayList copy = new ArrayList();
    if ((this.commentList != null) && (!this.commentList.isEmpty())) {
      copy.addAll(this.commentList);
    }
    return copy;
  }
  
  public int getCount()
  {
    if (this.commentList == null) {
      return 0;
    }
    return this.commentList.size();
  }
  
  /**
   * Always null; rows are read straight from the list in getView.
   */
  public Object getItem(int position)
  {
    return null;
  }
  
  /**
   * Every row reports the same id 0.
   */
  public long getItemId(int position)
  {
    return 0L;
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Rows are recycled, but their views are looked up again on every call since no holder is
    // kept.
    if (convertView == null) {
      convertView = this.mInflater.inflate(R.layout.item_comment_list, parent, false);
    }
    TextView authorView = (TextView)convertView.findViewById(R.id.comment_author);
    TextView dateView = (TextView)convertView.findViewById(R.id.comment_date);
    TextView contentView = (TextView)convertView.findViewById(R.id.comment_content);
    CommentInfo comment = (CommentInfo)this.commentList.get(position);
    // A null entry only logs a warning and returns the row without setting any text.
    if (comment == null)
    {
      Log.w("The CommentInfo is null.");
      return convertView;
    }
    authorView.setText(comment.getAuthor());
    dateView.setText(comment.getDate());
    contentView.setText(comment.getComment());
    return convertView;
  }
}
