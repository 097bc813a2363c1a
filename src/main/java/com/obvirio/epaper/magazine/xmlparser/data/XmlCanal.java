/*
 * Holds one canal record: two ids, a fee factor and fee price, a member level, a name, order and
 * unsubscribe command strings, attached info and a content list link. It passes TYPE_CANAL to
 * XmlObject.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

public class XmlCanal extends XmlObject
{
	/**
	 * id, serviceId and canal_serviceId are separate fields; the int serviceId and the string
	 * canal_serviceId are not kept in step.
	 */
	private int id;
	private int serviceId;
	private String canal_serviceId;
	private int fee_factor;
	/**
	 * The field is a float, but the full constructor takes an int, so 3 is stored as 3.0. A
	 * fractional price can only come through setFee_price.
	 */
	private float fee_price;
	private String memlevel;
	private String name;
	private String order_cmd;
	private String unsub_cmd;
	private String attach_info;
	private String content_list_url;

	public XmlCanal()
	{
		super(TYPE_CANAL);
	}

	/**
	 * Leaves memlevel and content_list_url null; those two are set only through their setters.
	 */
	public XmlCanal(int id, int serviceId, String canal_serviceId, int fee_factor, int fee_price, String name, String order_cmd, String unsub_cmd, String attach_info)
	{
		this();
		this.id = id;
		this.serviceId = serviceId;
		this.canal_serviceId = canal_serviceId;
		this.fee_factor = fee_factor;
		this.fee_price = fee_price;
		this.name = name;
		this.order_cmd = order_cmd;
		this.unsub_cmd = unsub_cmd;
		this.attach_info = attach_info;
	}

	public String getAttach_info()
	{
		return attach_info;
	}

	public String getCanal_serviceId()
	{
		return canal_serviceId;
	}

	public String getContent_list_url()
	{
		return content_list_url;
	}

	public int getFee_factor()
	{
		return fee_factor;
	}

	public float getFee_price()
	{
		return fee_price;
	}

	public int getId()
	{
		return id;
	}

	public String getMemLevel()
	{
		return memlevel;
	}

	public String getName()
	{
		return name;
	}

	public String getOrder_cmd()
	{
		return order_cmd;
	}

	public int getServiceId()
	{
		return serviceId;
	}

	public String getUnsub_cmd()
	{
		return unsub_cmd;
	}

	public void setAttach_info(String attach_info)
	{
		this.attach_info = attach_info;
	}

	public void setCanal_serviceId(String canal_serviceId)
	{
		this.canal_serviceId = canal_serviceId;
	}

	public void setContent_list_url(String content_list_url)
	{
		this.content_list_url = content_list_url;
	}

	public void setFee_factor(int fee_factor)
	{
		this.fee_factor = fee_factor;
	}

	public void setFee_price(float fee_price)
	{
		this.fee_price = fee_price;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setMemLevel(String memlevel)
	{
		this.memlevel = memlevel;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setOrder_cmd(String order_cmd)
	{
		this.order_cmd = order_cmd;
	}

	public void setServiceId(int serviceId)
	{
		this.serviceId = serviceId;
	}

	public void setUnsub_cmd(String unsub_cmd)
	{
		this.unsub_cmd = unsub_cmd;
	}
}
