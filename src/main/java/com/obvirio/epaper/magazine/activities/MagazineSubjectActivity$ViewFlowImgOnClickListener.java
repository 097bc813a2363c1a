/*
 * Routes taps on carousel images to the owning activity: it reads the tapped view's tag as an
 * OnlineNewsInfo and, when there is one, passes it to showNoticeView, which opens the news reader.
 */
package com.obvirio.epaper.magazine.activities;

import android.view.View;

import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.core.OnMagBtnClickListener;
import com.obvirio.epaper.magazine.log.Log;

import java.util.List;

class MagazineSubjectActivity$ViewFlowImgOnClickListener
  implements OnMagBtnClickListener
{
  final MagazineSubjectActivity activity;

  private List<OnlineNewsInfo> items;

  public MagazineSubjectActivity$ViewFlowImgOnClickListener(MagazineSubjectActivity activity, List items)
  {
    this.activity = activity;
    this.items = items;
  }

  @Override
  public void OnClick(View view, int position)
  {
    Log.d("-------ViewFlowImgOnClickListener---------XmlItem pager tag = " + view.getTag());
    Log.d("----------------XmlItem pager tag = " + view.getTag());
    // The tag must be an OnlineNewsInfo or null. Any other type throws ClassCastException, and a
    // null tag makes the tap do nothing.
    OnlineNewsInfo info = (OnlineNewsInfo)view.getTag();
    if (info != null)
      this.activity.showNoticeView(info);
  }
}
