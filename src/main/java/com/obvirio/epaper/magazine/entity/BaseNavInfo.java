/*
 * Base for side-drawer navigation entries, pairing a display name with an image resource id
 * through plain accessors.
 */
package com.obvirio.epaper.magazine.entity;

/**
 * 侧滑栏导航项基类
 */
public class BaseNavInfo
{
    int resImgId;
    String navName;
    
    public String getNavName()
    {
        return navName;
    }

    public int getResImgId()
    {
        return resImgId;
    }

    public void setNavName(String navName)
    {
        this.navName = navName;
    }

    public void setResImgId(int resImgId)
    {
        this.resImgId = resImgId;
    }
}
