package com.obvirio.epaper.magazine.html;

import java.util.List;

/**
 * Parses Hth markup into Xeb navigation nodes, their categories and related lookups.
 */
public interface IHtmlFetcher {
    /**
     * 
     * @param initData 这里传的是Hth内容
     * @param encoding Hth的编码格式
     */
    public void init(byte[] initData, String encoding);
    /**
     * 从hth根据init传递的数据解析出Xeb导航信息
     * 
     * @return 解析出的各个Xeb导航节点
     */
    public List fetch();
    /**
     * 根据分类获取具体的Xeb导航
     * 
     * @param category  xeb导航的分类名
     * @return          该分类下所有的Xeb导航节点
     */
    public List fetchByCategroy(String category);
    /**
     * 获得该Xeb导航中所有的分类
     */
    public List getCategoryList();

}
