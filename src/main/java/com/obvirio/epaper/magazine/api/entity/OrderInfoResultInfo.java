/*
 * Page result for an order screen that adds the purchase method, two button descriptors, a
 * category item, a subscription flag and a member level to the inherited show and success fields.
 */
package com.obvirio.epaper.magazine.api.entity;

public class OrderInfoResultInfo extends PageResultInfo {

    /**
     * 购买方式
     */
    public MagItemClassResultInfo classInfo;

    /**
     * 继续续订的按钮信息
     */
    public MagButtonResultInfo continueSubscribeBtn;
    int isSubscribe;
    public MagCategoryItemListResultInfo.MagCategoryItemResultInfo mCategoryItem;
    String memlevel;
    public MagButtonResultInfo privilegeBtn;

    public int getIsSubscribe() {
        return isSubscribe;
    }

    public String getMemlevel() {
        return memlevel;
    }

    public void setIsSubscribe(int isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public void setMemlevel(String memlevel) {
        this.memlevel = memlevel;
    }


}
