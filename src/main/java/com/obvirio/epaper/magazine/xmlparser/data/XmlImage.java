/*
 * Image node tagged TYPE_IMAGE, with a source, a link target and an int mode.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

public class XmlImage extends XmlObject {
	public static final int IMAGE_TYPE_NORMAL = 0;
	public static final int IMAGE_TYPE_SQUARE = 1;
	private int imageType;
	private String src;
	private String href;

	/**
	 * Starts src and href as empty strings rather than null, and the mode as IMAGE_TYPE_NORMAL
	 * (0).
	 */
	public XmlImage(){
		super(TYPE_IMAGE);
		
		this.src = "";
		this.href = "";
		this.imageType = IMAGE_TYPE_NORMAL;
	}

	public XmlImage(String src, String href){
		// Keeps the defaults from the no-argument constructor and then overwrites src and href;
		// imageType stays IMAGE_TYPE_NORMAL.
		this();
		
		this.src = src;
		this.href = href;
	}

	public String getHref() {
		return href;
	}
	
	public int getImageType() {
		return imageType;
	}
	
	public String getSrc() {
		return src;
	}
	
	public void setHref(String href) {
		this.href = href;
	}
	
	/**
	 * Stores any int as given; nothing limits it to the two IMAGE_TYPE constants.
	 */
	public void setImageType(int mode) {
		this.imageType = mode;
	}
	
	public void setSrc(String src) {
		this.src = src;
	}
}
