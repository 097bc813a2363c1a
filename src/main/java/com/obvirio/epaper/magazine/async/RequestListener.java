package com.obvirio.epaper.magazine.async;

/**
 * @项目名称: MobileB10084
 * @类名: RequestListener
 * @类描述: Async的辅助监听事件
 */

public interface RequestListener {

    /**
     * 请求结果返回事件
     *
     * @param res 请求返回的结果
     */
    public void onFinish(AsyncResult res);

    /**
     * 开始请求事件
     */
    public void onStart();

}
