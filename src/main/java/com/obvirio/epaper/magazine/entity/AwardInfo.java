/*
 * Carries one gift entry for the asset screen as string fields with paired getters and setters.
 * Nothing is parsed or validated, so values are stored exactly as given.
 */
package com.obvirio.epaper.magazine.entity;

/**
 * 我的资产界面的礼物实体类
 */
public class AwardInfo extends Cache
{
    private static final long serialVersionUID = 1L;
    private String mTitle;
    private String mSubtitle;
    private String mType;
    private String mStrDate;
    /**
     * The read flag is kept as a string rather than a boolean, so any check on it must compare
     * text.
     */
    private String mIsRead;
    private String mAwardId;
    private String mStrUid;

    /**
     * Every field starts as "" except the read flag, which starts as "0". A freshly built award
     * never returns null from a getter unless a setter later passes null.
     */
    public AwardInfo()
    {
        this.mAwardId = "";
        this.mTitle = "";
        this.mSubtitle = "";
        this.mType = "";
        this.mStrDate = "";
        this.mIsRead = "0";
        this.mStrUid = "";
    }
    
    public String getAwardId()
    {
        return mAwardId;
    }

    public String getDate()
    {
        return mStrDate;
    }

    public String getIsRead()
    {
        return mIsRead;
    }

    public String getSubTitle()
    {
        return mSubtitle;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getType()
    {
        return mType;
    }

    public String getUid()
    {
        return mStrUid;
    }
    
    
    public void setAwardId(String strAwardId)
    {
        mAwardId = strAwardId;
    }

    public void setDate(String strDate)
    {
        mStrDate = strDate;
    }

    public void setIsRead(String isRead)
    {
        mIsRead = isRead;
    }

    public void setSubTitle(String subTitle)
    {
        mSubtitle = subTitle;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public void setType(String type)
    {
        mType = type;
    }

    public void setUid(String Uid)
    {
        mStrUid = Uid;
    }
    
    
}
