/*
 * Records one reader bookmark: the magazine it belongs to, where the mark sits as both a position
 * and a percentage, a text description and when it was made. Values are stored as given, with no
 * checks.
 */
package com.obvirio.epaper.magazine.entity;

/**
 * 阅读器书签实体类
 */
public class Bookmark extends Cache
{
    private static final long serialVersionUID = 176774422618386750L;
    
    private int bmId;
    
    /**
     * Ties the bookmark to a magazine through that magazine's string id.
     */
    private String magId;
    
    /**
     * Both position and percent describe where the mark is. Nothing here keeps the two consistent,
     * so callers must set both.
     */
    private int position;
    
    private float percent;
    
    private String description;
    
    private long createTime;
    
    public int getBmId()
    {
        return bmId;
    }
    
    public long getCreateTime()
    {
        return createTime;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public String getMagId()
    {
        return magId;
    }
    
    public float getPercent()
    {
        return percent;
    }
    
    public int getPosition()
    {
        return position;
    }
    
    public void setBmId(int bmId)
    {
        this.bmId = bmId;
    }
    
    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public void setMagId(String magId)
    {
        this.magId = magId;
    }
    
    public void setPercent(float percent)
    {
        this.percent = percent;
    }
    
    public void setPosition(int position)
    {
        this.position = position;
    }
}
