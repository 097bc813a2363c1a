/*
 * API result wrapping a single uid string, which is null until setUid is called.
 */
package com.obvirio.epaper.magazine.api.entity;

public class UidResultInfo extends BaseApiInfo {

    /**
     * 用户在本服务获取到的唯一UID
     */
    String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
