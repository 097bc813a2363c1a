package com.obvirio.epaper.magazine.entity;

/**
 * 引导页item实体
 */
public class GuidePageItem {
	/**
	 * 加载的引导页图片资源
	 */
	public int imgRid = -1;

	/**
	 * 是否开启button
	 */
	public boolean isEnableButton;

	/**
	 * This is the only constructor, so the -1 default of imgRid is always overwritten.
	 */
	public GuidePageItem(int imgRid, boolean isEnableButton) {
		this.imgRid = imgRid;
		this.isEnableButton = isEnableButton;
	}

}
