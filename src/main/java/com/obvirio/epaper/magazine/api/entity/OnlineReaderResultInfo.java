/*
 * Holds the parsed result of an online magazine reader request: the magazine's own fields, two
 * button descriptors and a list of catalog entries, each a nested item object. The plain fields
 * are package-private and reached through getters and setters. The buttons and the list are public
 * fields with no accessors, so callers read and write them directly. Both the outer class and the
 * catalog item implement Serializable, so a whole result, list included, can be written out as one
 * object graph.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class OnlineReaderResultInfo extends BaseApiInfo implements Serializable {
    /**
     * One catalog entry stored in mList; a plain holder whose six fields are filled through its
     * setters or directly from this package.
     */
    @SuppressWarnings("unused")
    public static final class OnlineReaderCatalogItemResultInfo implements Serializable {

        String href;
        String id;
        /**
         * Stays 0 until setRead is called, since an unset int field defaults to zero.
         */
        int read;
        String subTitle;
        /**
         * 杂志名称
         */
        String title;
        String wap_href;

        public final String getHref() {
            return href;
        }

        public final String getId() {
            return id;
        }

        public final int getRead() {
            return read;
        }

        public final String getSubTitle() {
            return subTitle;
        }

        public final String getTitle() {
            return title;
        }

        public final String getWap_href() {
            return wap_href;
        }

        public final void setHref(String href) {
            this.href = href;
        }

        public final void setId(String id) {
            this.id = id;
        }

        public final void setRead(int read) {
            this.read = read;
        }

        public final void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public final void setTitle(String title) {
            this.title = title;
        }

        public final void setWap_href(String wap_href) {
            this.wap_href = wap_href;
        }

    }

    /**
     * Fixed version number checked when a serialized copy is read back; a stream written with a
     * different value is rejected.
     */
    private static final long serialVersionUID = 1L;

    String cid;
    String classificationId;
    String classificationName;
    /**
     * 杂志点击加载的封面资源
     */
    String cover_img;
    /**
     * 杂志创建时间
     */
    String createTime;

    String img;

    /**
     * 记录当前杂志是否已订阅:1已订阅 0未订阅
     */
    int isSubscribe;
    /**
     * Public with no getter or setter. Like subscribeBtn and mList, it is not transient, so it is
     * written out with the rest of the object and its type must be serializable for serialization
     * to succeed.
     */
    public MagButtonResultInfo downloadBtn;

    public MagButtonResultInfo subscribeBtn;
    /**
     * Null until some code assigns it; nothing in this class creates the list.
     */
    public ArrayList<OnlineReaderCatalogItemResultInfo> mList;
    /**
     * 杂志名
     */
    String name;
    String pid;
    String popularize_word;
    String useTime;
    String vpid;
    String vType;

    public String getCid() {
        return cid;
    }

    public String getClassificationId() {
        return classificationId;
    }

    public String getClassificationName() {
        return classificationName;
    }

    public String getCover_img() {
        return cover_img;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getImg() {
        return img;
    }

    /**
     * Returns the raw int flag rather than a boolean, and 0 if it was never set, which reads as
     * not subscribed.
     */
    public int getIsSubscribe() {
        return isSubscribe;
    }


    public String getName() {
        return name;
    }

    public String getPid() {
        return pid;
    }

    public String getPopularize_word() {
        return popularize_word;
    }

    public String getUseTime() {
        return useTime;
    }

    public String getVpid() {
        return vpid;
    }

    public String getvType() {
        return vType;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setClassificationId(String classificationId) {
        this.classificationId = classificationId;
    }

    public void setClassificationName(String classificationName) {
        this.classificationName = classificationName;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsSubscribe(int isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPopularize_word(String popularize_word) {
        this.popularize_word = popularize_word;
    }


    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public void setVpid(String vpid) {
        this.vpid = vpid;
    }

    public void setvType(String vType) {
        this.vType = vType;
    }
}
