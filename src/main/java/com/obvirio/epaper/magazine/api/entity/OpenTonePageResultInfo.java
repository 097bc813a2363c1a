/*
 * Page result carrying pricing for two kinds of tone, normal and special, each with a type code, a
 * price string and an order URL, on top of the fields inherited from PageResultInfo.
 */
package com.obvirio.epaper.magazine.api.entity;

public class OpenTonePageResultInfo extends PageResultInfo {
    public static class OpenTonePageItemInfo {
        /**
         * Type code held as an int; it is 0 until set.
         */
        int cType;

        String order_url;
        String price;

        public String getOrder_url() {
            return order_url;
        }

        public String getPrice() {
            return price;
        }

        public int getcType() {
            return cType;
        }

        public void setOrder_url(String order_url) {
            this.order_url = order_url;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setcType(int cType) {
            this.cType = cType;
        }

    }

    /**
     * 普通音符
     */
    public OpenTonePageItemInfo normalToneItem;
    /**
     * 特殊音符
     */
    public OpenTonePageItemInfo specialToneItem;
}
