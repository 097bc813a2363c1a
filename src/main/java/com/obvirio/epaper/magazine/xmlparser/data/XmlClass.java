/*
 * Holds one class record: buy and fee factors, a fee type, a base price, a content list link, a
 * type_show string and a list of child elements that is created on first use. It passes TYPE_CLASS
 * to XmlObject.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

public class XmlClass extends XmlObject
{
	private int buy_factor;
	private int fee_factor;
	private int fee_type;
	/**
	 * A float, while the constructor takes an int, so 5 is stored as 5.0; setBase_price accepts
	 * fractions.
	 */
	private float base_price;
	private String content_list_url;
	private String type_show;
	/**
	 * Null until addElement or setElements runs.
	 */
	private List elements = null;
	
	public XmlClass()
	{
		super(TYPE_CLASS);
	}
	
	/**
	 * Leaves type_show and elements null.
	 */
	public XmlClass(int buy_factor, int fee_factor, int fee_type, int base_price, String content_list_url)
	{
		this();
		this.buy_factor = buy_factor;
		this.fee_factor = fee_factor;
		this.fee_type = fee_type;
		this.base_price = base_price;
		this.content_list_url = content_list_url;
	}
	
	public void addElement(XmlObject xmlObject)
	{
		if (elements == null)
		{
			elements = new ArrayList();
		}
		
		elements.add(xmlObject);
	}
	
	public float getBase_price()
	{
		return base_price;
	}
	public int getBuy_factor()
	{
		return buy_factor;
	}
	public String getContent_list_url()
	{
		return content_list_url;
	}
	/**
	 * Returns the live list, or null when nothing has been added or set.
	 */
	public List<XmlObject> getElements()
	{
		return elements;
	}
	public int getFee_factor()
	{
		return fee_factor;
	}
	public int getFee_type()
	{
		return fee_type;
	}
	public String getTypeShow()
	{
		return type_show;
	}
	
	public void setBase_price(float base_price)
	{
		this.base_price = base_price;
	}
	public void setBuy_factor(int buy_factor)
	{
		this.buy_factor = buy_factor;
	}
	public void setContent_list_url(String content_list_url)
	{
		this.content_list_url = content_list_url;
	}
	public void setElements(List elements)
	{
		this.elements = elements;
	}
	public void setFee_factor(int fee_factor)
	{
		this.fee_factor = fee_factor;
	}
	public void setFee_type(int fee_type)
	{
		this.fee_type = fee_type;
	}
	public void setTypeShow(String type_show)
	{
		this.type_show = type_show;
	}
}
