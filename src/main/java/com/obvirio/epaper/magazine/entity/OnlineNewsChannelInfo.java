/*
 * Joins a navigation entry's name and icon from the base class with the online channel record it
 * opens, which is kept as the API result object.
 */
package com.obvirio.epaper.magazine.entity;

import com.obvirio.epaper.magazine.api.entity.OnlineChannelListResultInfo.OnlineChannelResultInfo;

/**
 * 实体类，包含在线频道信息和导航项信息
 */
public class OnlineNewsChannelInfo extends BaseNavInfo {
    OnlineChannelResultInfo channelInfo;

    public OnlineChannelResultInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(OnlineChannelResultInfo channelInfo) {
        this.channelInfo = channelInfo;
    }
}
