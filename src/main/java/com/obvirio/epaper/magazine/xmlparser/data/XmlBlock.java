/*
 * Holds one block of a parsed XML page: its id, root, block and product codes, title, link, brief
 * text, counts, time, price, member level, order link and a list of child XmlObject elements. It
 * passes TYPE_BLOCK to XmlObject. The constants name the numeric codes that blockType and
 * productType take; the setters store any int without checking it against them.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

public class XmlBlock extends XmlObject
{ 
	/**
	 * Values for productType. The field starts at 0, which equals the newspaper code.
	 */
	public static final int BLOCK_PRODUCT_TYPE_NEWSPAPER_ITEM = 0;
	public static final int BLOCK_PRODUCT_TYPE_MAG_ITEM = 1;
	public static final int BLOCK_PRODUCT_TYPE_BOOK_ITEM = 2;
	
	/**
	 * Values for blockType. They are not contiguous: 1 to 12, 20 to 24, 40, 60, and 5000 to 5005
	 * without 5003. blockType starts at 0, which matches none of them.
	 */
	public static final int BLOCK_TYPE_NAV = 1;
	public static final int BLOCK_TYPE_TEXT_LIST = 2;
	public static final int BLOCK_TYPE_IMAGE_TEXT_LIST = 3;
	public static final int BLOCK_TYPE_TEXT_LINK_LIST = 4;
	public static final int BLOCK_TYPE_TEXT_LINK_TILE = 5;
	public static final int BLOCK_TYPE_BOOK_DETAIL = 6;
	public static final int BLOCK_TYPE_TEXT = 7;
	public static final int BLOCK_TYPE_COMMENT_LIST = 8;
	public static final int BLOCK_TYPE_ANNOUNCE_LIST = 9;
	public static final int BLOCK_TYPE_SECOND_CATEGORY = 10;
	public static final int BLOCK_TYPE_CATEGORY_ITEM = 11;
	public static final int BLOCK_TYPE_CATEGORY_NEWS_TITLE_ITEM = 12;
	public static final int BLOCK_TYPE_AWARD_ITEM = 60;
	public static final int BLOCK_TYPE_CONTAINER = 20;
	public static final int BLOCK_TYPE_COVER_LIST = 21;
	public static final int BLOCK_TYPE_ORDER_LIST = 22;
	public static final int BLOCK_TYPE_CONTENT_LIST = 23;
	public static final int BLOCK_TYPE_EXHIBIT =24;
	public static final int BLOCK_TYPE_SONG_ORDER = 40; 
	public static final int BLOCK_TYPE_SUBJECT_LIST = 5000;
	public static final int BLOCK_TYPE_SUBJECT_MUSIC = 5001;
	public static final int BLOCK_TYPE_SUBJECT_SINGLE = 5002;
	public static final int BLOCK_TYPE_SUBJECT_ONLINENEWS=5004;
	public static final int BLOCK_TYPE_SUBJECT_MAG = 5005;

	
	public XmlBlock()
	{
		super(TYPE_BLOCK);
	}
	
	/**
	 * String fields start as "" rather than null, except sMemlevel and orderUrl, which stay null
	 * until set.
	 */
	private String root = "";
	private String id = "";
	private int blockType = 0;
	private int productType = 0;
	private String title = "";
	private String href = "";
	private String topicBrief = "";
	private int num = 0;
	private int totalnum = 0;
	private int totalCommentNum = 0;	
	/**
	 * Stays null until addElement or setElements runs, so getElements returns null for a block
	 * with no children.
	 */
	private List elements = null;
	private long currentTime;
	private int price;
	/**
	 * memlevel and sMemlevel are independent. getMemlevel and setMemlevel use the int,
	 * getMemberlevel and setMemberlevel use the string, and neither pair updates the other.
	 */
	private int memlevel;
	private String sMemlevel;
	private String orderUrl;
	
	/**
	 * Leaves productType, topicBrief, totalCommentNum, price, both member levels and orderUrl at
	 * their defaults. The given list is stored as the same object, so later changes to it show in
	 * the block.
	 */
	public XmlBlock(String root, String id, int blockType, String title, String href, int num,
			int totalnum, long currentTime, List elements)
	{
		this();
		this.root = root;
		this.id = id;
		this.blockType = blockType;
		this.title = title;
		this.href = href;
		this.num = num;
		this.totalnum = totalnum;
		this.currentTime = currentTime;
		this.elements = elements;
	}
	
	public void addElement(XmlObject xmlObject)
	{
		// The list is created on the first add; after setElements, the caller's list is the one
		// appended to.
		if (elements == null)
		{
			elements = new ArrayList();
		}
		
		elements.add(xmlObject);
	}
	
	public int getBlockType()
	{
		return blockType;
	}

	public long getCurrentTime()
	{
		return currentTime;
	}
	
	/**
	 * Returns the live list, or null if no element has been added or set.
	 */
	public List getElements()
	{
		return elements;
	}
	public String getHref()
	{
		return href;
	}
	public String getId()
	{
		return id;
	}
	public String getMemberlevel()
	{
		return sMemlevel;
	}
	public int getMemlevel()
	{
		return memlevel;
	}
	public int getNum()
	{
		return num;
	}
	public String getOrderUrl()
	{
		return orderUrl;
	}
	public int getPrice()
	{
		return price;
	}
	public int getProductType()
	{
		return productType;
	}
	public String getRoot()
	{
		return root;
	}
	public String getTitle()
	{
		return title;
	}
	public String getTopicBrief()
	{
		return topicBrief;
	}
	public int getTotalCommentNum()
	{
		return totalCommentNum;
	}
	public int getTotalnum()
	{
		return totalnum;
	}
	public void setBlockType(int blockType)
	{
		this.blockType = blockType;
	}
	public void setCurrentTime(long currentTime)
	{
		this.currentTime = currentTime;
	}
	public void setElements(List elements)
	{
		this.elements = elements;
	}
	public void setHref(String href)
	{
		this.href = href;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public void setMemberlevel(String memlevel)
	{
		sMemlevel = memlevel;
	}
	public void setMemlevel(int memlevel)
	{
		this.memlevel = memlevel;
	}
	public void setNum(int num)
	{
		this.num = num;
	}
	public void setOrderUrl(String orderUrl)
	{
		this.orderUrl = orderUrl;
	}
	public void setPrice(int price)
	{
		this.price = price;
	}
	public void setProductType(int productType)
	{
		this.productType = productType;
	}
	public void setRoot(String root)
	{
		this.root = root;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public void setTopicBrief(String topicBrief)
	{
		this.topicBrief = topicBrief;
	}
	public void setTotalCommentNum(int totalCommentNum)
	{
		this.totalCommentNum = totalCommentNum;
	}
	public void setTotalnum(int totalnum)
	{
		this.totalnum = totalnum;
	}
}
