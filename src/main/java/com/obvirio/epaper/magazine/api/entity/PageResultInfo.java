/*
 * Base for page results that carry display fields: a show id, show info text, a last-modified
 * stamp and a success flag.
 */
package com.obvirio.epaper.magazine.api.entity;

/**
 * 复合型页面，包含show_info等信息的分析基类
 *
 */
public class PageResultInfo extends BaseApiInfo {

    /**
     * LoadDataBaseRequest.onFinish compares this stamp between a cached and a fresh result. Equal
     * non-empty values other than "0" mark the fresh result as not needing a refresh.
     */
    String lastmodify;
    String show_id;

    /**
     * 显示信息
     */
    String show_info;

    boolean isSuccess;

    public String getLastmodify() {
        return lastmodify;
    }

    public String getShow_id() {
        return show_id;
    }

    public String getShow_info() {
        return show_info;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setLastmodify(String lastmodify) {
        this.lastmodify = lastmodify;
    }

    public void setShow_id(String show_id) {
        this.show_id = show_id;
    }

    public void setShow_info(String show_info) {
        this.show_info = show_info;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

}
