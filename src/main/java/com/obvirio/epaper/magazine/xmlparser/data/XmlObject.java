/*
 * Base of the node classes here; each subclass passes a TYPE_ constant to the single constructor,
 * so getType tells callers which kind of node they hold without instanceof. Every node can also
 * carry free text in elementText. The class is Serializable, and the subclasses keep their
 * children in ArrayList, which lets whole node trees be serialized.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

public class XmlObject implements java.io.Serializable {
	/**
	 * Each tag value is distinct, so one int identifies one kind of node.
	 */
	public static final int TYPE_BLOCK = 1;
	public static final int TYPE_BUTTON = 2;
	public static final int TYPE_CANAL = 15;
	public static final int TYPE_CLASS = 12;
	public static final int TYPE_CLIST = 18;
	public static final int TYPE_CONTENT = 21;
	public static final int TYPE_CONTENT_LIST = 17;
	public static final int TYPE_ENTITY = 16;
	public static final int TYPE_FIMG = 19;
	public static final int TYPE_IMAGE = 3;
	public static final int TYPE_ITEM = 4;
	public static final int TYPE_OBJECT = 5;
	public static final int TYPE_OPFBLOCK = 11;
	public static final int TYPE_ORDER = 13;
	public static final int TYPE_PAGE = 6;
	public static final int TYPE_POPULARIZE_WORD = 23;
	public static final int TYPE_RATIO = 7;
	public static final int TYPE_RECOMMEND = 14;
	public static final int TYPE_RESPONSE = 8;
	public static final int TYPE_RESPONSEITEM = 9;
	public static final int TYPE_RSP = 22;
	public static final int TYPE_SONG = 20;
	public static final int TYPE_TEXT = 10;
	protected String elementText;
	/**
	 * 0 matches no TYPE_ constant and is overwritten by the constructor. setType can change it
	 * later, so the tag is not fixed to the subclass.
	 */
	protected int type = 0;

	/**
	 * The only constructor, so every subclass must supply a type tag.
	 */
	public XmlObject(int type) {
		this.type = type;
	}
  
	public String getElementText() {
		return elementText;
	}
	
	public int getType() {
		return type;
	}

	/**
	 * Stores the text as given; getElementText returns null until this is called.
	 */
	public void setElementText(String content) {
		this.elementText = content;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Class name and decimal hashCode are joined with no separator. For a hashCode of 12345 this
	 * gives "com.obvirio.epaper.magazine.xmlparser.data.XmlItem12345@ [type = 4]".
	 */
	@Override
	public String toString() {
		return this.getClass().getName() + this.hashCode() + "@ [type = " + this.type + "]";
	}
}
