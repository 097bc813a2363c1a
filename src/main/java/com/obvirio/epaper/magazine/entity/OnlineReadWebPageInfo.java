/*
 * Pairs one catalog entry from an online reading result with the web image address shown for it,
 * so a page can present both text and picture. Both fields are package-private and stay null until
 * set.
 */
package com.obvirio.epaper.magazine.entity;

import com.obvirio.epaper.magazine.api.entity.OnlineReaderResultInfo.OnlineReaderCatalogItemResultInfo;

/**
 * 在线阅读中，包含目录文字信息和网络图片
 */
public class OnlineReadWebPageInfo {
    String webImgUrl;
    OnlineReaderCatalogItemResultInfo catelogItemInfo;

    public OnlineReaderCatalogItemResultInfo getCatelogItemInfo() {
        return catelogItemInfo;
    }

    public String getWebImgUrl() {
        return webImgUrl;
    }

    public void setCatelogItemInfo(OnlineReaderCatalogItemResultInfo catelogItemInfo) {
        this.catelogItemInfo = catelogItemInfo;
    }

    public void setWebImgUrl(String webImgUrl) {
        this.webImgUrl = webImgUrl;
    }

}
