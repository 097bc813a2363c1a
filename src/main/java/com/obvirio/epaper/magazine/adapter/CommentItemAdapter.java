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
  
  public CommentItemAdapter(Context paramContext, List paramList)
  {
    this.mInflater = LayoutInflater.from(paramContext);
    this.commentList = paramList;
  }
  
  /**
   * Returns a copy, so changing it never alters the adapter's list. It is empty when there are no
   * comments.
   */
  public ArrayList getAllCommentList()
  {
    ArrayList localArrayList = new ArrayList();
    if ((this.commentList != null) && (!this.commentList.isEmpty())) {
      localArrayList.addAll(this.commentList);
    }
    return localArrayList;
  }
  
  public int getCount()
  {
    if (this.commentList == null) {
      return 0;
    }
    return this.commentList.size();
  }
  
  /**
   * Always null, and ids are always 0, so items cannot be looked up through the adapter.
   */
  public Object getItem(int paramInt)
  {
    return null;
  }
  
  public long getItemId(int paramInt)
  {
    return 0L;
  }
  
  public View getView(int paramPosition, View paramView, ViewGroup paramViewGroup)
  {
    // The recycled row is reused, but its text views are looked up again each time because no
    // holder is kept.
    if (paramView == null) {
      paramView = this.mInflater.inflate(R.layout.item_comment_list, paramViewGroup, false);
    }
    TextView localTextView1 = (TextView)paramView.findViewById(R.id.comment_author);
    TextView localTextView2 = (TextView)paramView.findViewById(R.id.comment_date);
    TextView localTextView3 = (TextView)paramView.findViewById(R.id.comment_content);
    CommentInfo localCommentInfo = (CommentInfo)this.commentList.get(paramPosition);
    // A null entry is logged and the row's text is left unchanged.
    if (localCommentInfo == null)
    {
      Log.w("The CommentInfo is null.");
      return paramView;
    }
    localTextView1.setText(localCommentInfo.getAuthor());
    localTextView2.setText(localCommentInfo.getDate());
    localTextView3.setText(localCommentInfo.getComment());
    return paramView;
  }
}
