/*
 * Holds a list of child XmlObject elements together with a total item count and a page count,
 * tagged TYPE_CLIST. The list is created on the first addElement call, so getElements returns null
 * until then.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

public class XmlCList extends XmlObject
{
	private List elements = null;
	private int totalnum;
	private int totalPageNum;

	public XmlCList()
	{
		super(TYPE_CLIST);
	}

	public void addElement(XmlObject xmlObject)
	{
		if (elements == null)
		{
			elements = new ArrayList();
		}

		elements.add(xmlObject);
	}

	public List getElements()
	{
		return elements;
	}

	public int getTotalNum()
	{
		return totalnum;
	}

	public int getTotalPageNum()
	{
		return totalPageNum;
	}
	public void setElements(List elements)
	{
		this.elements = elements;
	}

	public void setTotalNum(int totalnum)
	{
		this.totalnum = totalnum;
	}

	public void setTotalPageNum(int totalPageNum)
	{
		this.totalPageNum = totalPageNum;
	}

}
