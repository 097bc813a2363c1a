package com.obvirio.epaper.magazine.html;

import java.util.List;

/**
 * Rewrites image tags in HTML to fit a screen and reports the block_ids of the images it found.
 */
public interface HtmlFilter {
    /**
     * 初始化HtmlFilter可使用的数据
     * @param html          初始化HtmlFilter可使用的HTML
     * @param imageBaseUrl  HTML中图片资源的url
     * @param screenW       设备的横向宽度，单位是像素
     * @param screenH       设备的纵向高度，单位是像素
     */
    public void init(String html, String imageBaseUrl, int screenW, int screenH);
    /**
     * 对HTML进行过滤，过滤规则是：
     * 1、所有HTML中的图片都设定到一个最大边界内，并记录下来；
     * 
     * @return 过滤之后的HTML文本
     */
    public String filter();
    /**
     * 返回过滤过程中对HTML对象的统计：
     * 1、所有图片资源的block_id；
     */
    public List getResources();
}
