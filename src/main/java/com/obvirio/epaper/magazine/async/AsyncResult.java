/*
 * Carries the outcome of an asynchronous load from the worker to the listeners: a success flag,
 * the result object, the error if any, and several string tags. LoadDataBaseRequest reads
 * localflag to tell a local result ("local") from a network one ("net-local"). It clears isRefresh
 * when the data has not changed.
 */
package com.obvirio.epaper.magazine.async;

/**
 * @类名: AsyncResult
 * @类描述: 异步请求返回的结果对象
 */

public class AsyncResult {
    /**
     * 出错误时的异常对象
     */
    Throwable e;
    /**
     * 是否请求成功
     */
    boolean isSuccess;
    /**
     * 本地请求,网络请求
     */
    String localflag;
    /**
     * 扩展字段
     */
    String extra;

    /**
     * Starts true. LoadDataBaseRequest.onFinish sets it false when a net-local result has the same
     * last-modified stamp as the stored local one.
     */
    boolean isRefresh = true;

    String flag;

    /**
     * 获取结果对象
     */
    Object obj;

    /**
     * A fresh result counts as successful; a failure must set the flag false explicitly.
     */
    public AsyncResult() {
        isSuccess = true;
    }

    /**
     * Copies the success flag, tags and error, but not obj or isRefresh. The copy therefore has a
     * null object and isRefresh true.
     */
    public AsyncResult(AsyncResult result) {
        this.isSuccess = result.isSuccess;
        this.localflag = result.localflag;
        this.extra = result.extra;
        this.flag = result.flag;
        this.e = result.e;
    }

    public AsyncResult(boolean isSuccess, String localflag, Object obj) {
        super();
        this.isSuccess = isSuccess;
        this.localflag = localflag;
        this.obj = obj;
    }

    public AsyncResult(boolean isSuccess, String localflag, Object obj, String extra) {
        super();
        this.isSuccess = isSuccess;
        this.localflag = localflag;
        this.obj = obj;
        this.extra = extra;
    }

    public Throwable getE() {
        return e;
    }

    public String getExtra() {
        return extra;
    }

    public String getFlag() {
        return flag;
    }

    public String getLocalflag() {
        return localflag;
    }

    public Object getObj() {
        return obj;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setE(Throwable e) {
        this.e = e;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setLocalflag(String localflag) {
        this.localflag = localflag;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public void setRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }


}
