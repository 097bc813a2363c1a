package com.obvirio.epaper.xeb;

public class XebInteractive
{
    public static final int INTERACT_UNDEFINE = 0;
    public static final int INTERACT_TYPE_TRANS = 1;
    public static final int INTERACT_TYPE_REMARK = 2;
    public static final int INTERACT_TYPE_SUB = 3;
    
    public static final int INTERACT_TYPE_MP4 = 4;
    public static final int INTERACT_TYPE_3GP = 5;
    public static final int INTERACT_TYPE_MP3 = 6;
    public static final int INTERACT_TYPE_AMR = 7;
    public static final int INTERACT_TYPE_AAC = 8;
    public static final int INTERACT_TYPE_M4A = 9;
    public static final int INTERACT_TYPE_TEXT = 10;
    public static final int INTERACT_TYPE_PIC = 11;
    
    public static final int INTERACT_TYPE_OFFSITE_LINK = 12;
    
    public static final int INTERACT_TYPE_INNER_NEWS = 13;
    
    public static final int INTERACT_TYPE_NA = 14;
    public static final int INTERACT_TYPE_MUSIC = 15;
    /**
     * The url payload for every kind except INTERACT_TYPE_OFFSITE_LINK.
     */
    private String aid;
    private int type;
    /**
     * The url payload only for INTERACT_TYPE_OFFSITE_LINK; the XebUtil url methods ignore it for
     * other kinds.
     */
    private String xref;
    
    public XebInteractive()
    {
    }
    
    public XebInteractive(final int type)
    {
        this.type = type;
    }
    
    public String getAid()
    {
        return aid;
    }
    
    public int getType()
    {
        return type;
    }
    
    public String getXref()
    {
        return xref;
    }
    
    public void setAid(String aid)
    {
        this.aid = aid;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
    public void setXref(String xref)
    {
        this.xref = xref;
    }
    
}
