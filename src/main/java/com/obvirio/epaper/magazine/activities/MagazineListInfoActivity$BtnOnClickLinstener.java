/*
 * Click listener for the activity's action buttons that routes each tap by a type code. Instances
 * built with an XmlButton dispatch on that button's type, while instances built with only a type
 * code handle 1001 and 1004 themselves; each tap first records its button in m_clickXmlBtn for
 * later dialog handlers.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlButton;

import java.util.concurrent.Executor;

class MagazineListInfoActivity$BtnOnClickLinstener
  implements View.OnClickListener
{
  final MagazineListInfoActivity activity;
  XmlButton xBtn = null;
  /**
   * Stays -1 unless the type-code constructor sets it; only 1001 and 1004 are acted on when xBtn
   * is null.
   */
  private int btnType = -1;

  public MagazineListInfoActivity$BtnOnClickLinstener(MagazineListInfoActivity activity)
  {
    this.activity = activity;
    this.xBtn = null;
  }

  public MagazineListInfoActivity$BtnOnClickLinstener(MagazineListInfoActivity activity, int btnType)
  {
    this.activity = activity;
    this.xBtn = null;
    this.btnType = btnType;
  }

  public MagazineListInfoActivity$BtnOnClickLinstener(MagazineListInfoActivity activity, XmlButton xBtn)
  {
    this.activity = activity;
    this.xBtn = xBtn;
  }

  public void onClick(View view)
  {
    // Recorded even when null, so dialog handlers reading m_clickXmlBtn see the button of this
    // latest click.
    this.activity.m_clickXmlBtn = this.xBtn;
    if ((this.xBtn == null) && (this.btnType == 1001))
    {
      // A subscribed item whose activity needs login triggers an auto login; otherwise dialog 12
      // is shown.
      if ((this.activity.magInfoItem.getSubcribed() == 1) && (this.activity.isNeedLogin()))
        this.activity.mAccountManager.autoLogin(0L, true);
      else
        this.activity.showDialog(12);
      return;
    }
    if ((this.xBtn == null) && (this.btnType == 1004))
    {
      // The toast chosen depends on whether the item's non-empty member level appears inside a
      // string resource.
      if ((this.activity.magInfoItem != null) && (!TextUtils.isEmpty(this.activity.magInfoItem.getMemLevel())) && (this.activity.getResources().getString(2131296625).contains(this.activity.magInfoItem.getMemLevel())))
        ToastUtil.ToastLong(this.activity, 2131296575);
      else
        ToastUtil.ToastLong(this.activity, 2131296576);
      return;
    }
    if (1002 == this.xBtn.getButtonType())
    {
      Log.d("---------try reader---------");
      // Trial reading: if prefs already hold the item id and the magazine is subscribed, dialog 13
      // is shown; otherwise the downloaded record is removed before fetching.
      if ((this.activity.prefs.contains(this.activity.item.getId())) && (this.activity.magInfoItem.getSubcribed() == 1))
      {
        this.activity.showDialog(13);
        return;
      }
      this.activity.mMagazineShelfManager.deleteMagazineRecordAtDownloadedList(this.activity.item);
      String href = this.xBtn.getHref();
      String url = Utils.addPhoneNumber(this.activity, href);
      MagazineListInfoActivity$LoadTryReadPaperTask loadTryReadPaperTask = new MagazineListInfoActivity$LoadTryReadPaperTask(this.activity);
      if (Utils.isHoneycombOrHigher())
      {
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        String[] params = new String[1];
        params[0] = url;
        loadTryReadPaperTask.executeOnExecutor(executor, params);
        return;
      }
      loadTryReadPaperTask.execute(new String[] { url });
      return;
    }
    // Other button types map to dialogs: 1004 to 14, 1003 to 15, 1005 to 16; unknown types do
    // nothing.
    if (1004 == this.xBtn.getButtonType())
    {
      this.activity.showDialog(14);
      return;
    }
    if (1003 == this.xBtn.getButtonType())
    {
      this.activity.showDialog(15);
      return;
    }
    if (1005 == this.xBtn.getButtonType())
    {
      this.activity.showDialog(16);
      return;
    }
  }

  public void setBtutton(XmlButton xBtn)
  {
    this.xBtn = xBtn;
  }
}
