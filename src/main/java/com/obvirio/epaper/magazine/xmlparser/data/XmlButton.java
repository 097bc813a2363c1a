/*
 * Holds one button of a parsed page: its type code, label, shown flag, link, a dl string and a
 * price string. It passes TYPE_BUTTON to XmlObject.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

public class XmlButton extends XmlObject
{
	/**
	 * Values for buttonType: 1 to 11, 1001 to 1005, and 1105 to 1106. buttonType starts at 0,
	 * which is none of them.
	 */
	public static final int TYPE_BUTTON_DOWNLOAD = 1;
	public static final int TYPE_BUTTON_VIEW_COMMENT = 2;
	public static final int TYPE_BUTTON_POST_COMMENT = 3;
	public static final int TYPE_BUTTON_NEXTPAGE = 4;
	public static final int TYPE_BUTTON_TRY_READ = 5;
	public static final int TYPE_BUTTON_COLLECT = 6;
	public static final int TYPE_BUTTON_QUICK_MESSAGE = 7;
	public static final int TYPE_BUTTON_SORT_TIME = 8;
	public static final int TYPE_BUTTON_SORT_LEVEL = 9;
	public static final int TYPE_BUTTON_SORT_AUTHOR = 10;
	public static final int TYPE_BUTTON_SORT_BOOKNAME = 11;
	public static final int TYPE_BUTTON_SUBSCRIBE_PAPER = 1001;
	public static final int TYPE_BUTTON_TRY_READ_PAPER = 1002;
	public static final int TYPE_BUTTON_UNSUBSCRIBE_PAPER = 1003;
	public static final int TYPE_BUTTON_PRIVILEGE = 1004;
	public static final int TYPE_BUTTON_CONTINUE_SUBSCRIBE = 1005;
	
	public static final int TYPE_BUTTON_ONLINEREADER_SUBSCRIBE = 1105;
	public static final int TYPE_BUTTON_ONLINEREADER_DOWNLOAD = 1106;
	
	/**
	 * Int codes for the shown state. The show field is a boolean, and nothing in this class
	 * converts between the two.
	 */
	public static final int SHOW_YES = 1;
	public static final int SHOW_NO = 0;
	
	private int buttonType = 0;
	private String name = "";
	/**
	 * A new button is hidden and has an empty name and href; dl and price stay null until set.
	 */
	private boolean show = false;
	private String href = "";
	private String dl;
	private String price = null;
	
	public XmlButton()
	{
		super(TYPE_BUTTON);
	}
	
	/**
	 * Sets four fields; dl and price keep their null defaults.
	 */
	public XmlButton(int buttonType, String name, boolean show, String href)
	{
		this();
		this.buttonType = buttonType;
		this.name = name;
		this.show = show;
		this.href = href;
	}
	
	
	public int getButtonType()
	{
		return buttonType;
	}
	public String getDl()
	{
		return dl;
	}
	public String getHref()
	{
		return href;
	}
	public String getName()
	{
		return name;
	}
	public String getPrice()
	{
		return price;
	}
	public boolean isShow()
	{
		return show;
	}
	public void setButtonType(int buttonType)
	{
		this.buttonType = buttonType;
	}
	public void setDl(String dl)
	{
		this.dl = dl;
	}
	public void setHref(String href)
	{
		this.href = href;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setPrice(String price)
	{
		this.price = price;
	}
	public void setShow(boolean show)
	{
		this.show = show;
	}
	
}
