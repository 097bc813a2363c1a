/*
 * Routes clicks on the grid info screen's buttons. Each click records the listener's XmlButton in
 * the activity's m_clickXmlBtn. An action is then chosen from the fixed btnType when no XmlButton
 * is set, or from the XmlButton's own button type. The actions are auto-login, one of the
 * activity's numbered dialogs, a toast chosen by member level, or a try-read request run by
 * LoadTryReadPaperTask.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlButton;

/**
 * 所有按钮的监听设置
 */
@SuppressLint("NewApi")
class MagazineGridInfoActivity$BtnOnClickLinstener
  implements View.OnClickListener
{
  final MagazineGridInfoActivity activity;
  /**
   * Button parsed from XML. When it is null, btnType decides the action; setBtutton can replace it
   * later.
   */
  XmlButton xBtn = null;
  /**
   * -1 means no fixed type; with xBtn null, only 1001 and 1004 have branches.
   */
  private int btnType = -1;

  public MagazineGridInfoActivity$BtnOnClickLinstener(MagazineGridInfoActivity activity)
  {
    this.activity = activity;
  }

  public MagazineGridInfoActivity$BtnOnClickLinstener(MagazineGridInfoActivity activity, int btnType)
  {
    this.activity = activity;
    this.btnType = btnType;
  }

  public MagazineGridInfoActivity$BtnOnClickLinstener(MagazineGridInfoActivity activity, XmlButton xBtn)
  {
    this.activity = activity;
    this.xBtn = xBtn;
  }

  public void onClick(View view)
  {
    // Stored before any branch, so later dialog listeners that read m_clickXmlBtn get this
    // button's href.
    this.activity.m_clickXmlBtn = this.xBtn;
    if ((this.xBtn == null) && (this.btnType == 1001))
    {
      // A subscribed magazine whose account needs login triggers auto-login; otherwise dialog 12
      // is shown.
      if ((this.activity.magInfoItem.getSubcribed() == 1) && (this.activity.isNeedLogin()))
      {
        this.activity.mAccountManager.autoLogin(0L, true);
      }
      else
      {
        this.activity.showDialog(12);
      }
    }
    else if ((this.xBtn == null) && (this.btnType == 1004))
    {
      // The level counts as matched when the resource string contains it as a substring; a null
      // magInfoItem or an empty level takes the other toast.
      if ((this.activity.magInfoItem != null) && (!TextUtils.isEmpty(this.activity.magInfoItem.getMemLevel())) && (this.activity.getResources().getString(2131296625).contains(this.activity.magInfoItem.getMemLevel())))
      {
        ToastUtil.ToastLong(this.activity, 2131296575);
      }
      else
      {
        ToastUtil.ToastLong(this.activity, 2131296576);
      }
    }
    else if (1002 == this.xBtn.getButtonType())
    {
      Log.d("---------try reader---------");
      // If prefs already holds this item's id and the magazine is subscribed, dialog 13 is shown
      // instead of another try-read request.
      if ((this.activity.prefs.contains(this.activity.item.getId())) && (this.activity.magInfoItem.getSubcribed() == 1))
      {
        this.activity.showDialog(13);
      }
      else
      {
        // The item's downloaded record is removed before the try-read request is sent.
        this.activity.mMagazineShelfManager.deleteMagazineRecordAtDownloadedList(this.activity.item);
        String href = this.xBtn.getHref();
        // The phone number is added to the button's href to form the request URL.
        String url = Utils.addPhoneNumber(this.activity, href);
        MagazineGridInfoActivity$LoadTryReadPaperTask task = new MagazineGridInfoActivity$LoadTryReadPaperTask(this.activity);
        if (Utils.isHoneycombOrHigher())
          task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url });
        else
          task.execute(new String[] { url });
      }
    }
    else if (1004 == this.xBtn.getButtonType())
    {
      this.activity.showDialog(14);
    }
    else if (1003 == this.xBtn.getButtonType())
    {
      this.activity.showDialog(15);
    }
    else if (1005 == this.xBtn.getButtonType())
    {
      this.activity.showDialog(16);
    }
  }

  public void setBtutton(XmlButton xBtn)
  {
    this.xBtn = xBtn;
  }
}
