/*
 * Adapts the core AsyncResponseHandler callbacks to a RequestListener. onStart is forwarded
 * directly, onSuccess runs the subclass's parseSucObj on the response, onFailure wraps the error,
 * and onFinish hands the stored AsyncResult to the listener. The result is kept in the res field
 * between these callbacks, so onFinish sees whatever the last success or failure callback stored.
 */
package com.obvirio.epaper.magazine.async;

import com.obvirio.epaper.magazine.async.core.AsyncResponseHandler;
import com.obvirio.epaper.magazine.log.Log;

/**
 * @项目名称: MobileB10084
 * @类名: BaseAsyncResponseHandler
 * @类描述: 数据解析后返回的类 若解析过程发生错误，则返回AsyncResult 里面存放Throwable
 */

public abstract class BaseAsyncResponseHandler extends AsyncResponseHandler {

    private RequestListener listener = null;
    /**
     * Written by onSuccess and onFailure and read by onFinish; it is still null if neither ran
     * before onFinish.
     */
    AsyncResult res;

    public BaseAsyncResponseHandler(RequestListener listener) {
        this.listener = listener;
    }

    public void doInBackgroundPos() {
    }

    public void doInBackgroundPre() {
    }

    public abstract AsyncResult parseSucObj(AsyncResult res);

    /**
     * 异常处理,将异常对象封装到AsyncResult里面
     */
    @Override
    public void onFailure(Throwable error) {
        super.onFailure(error);
        Log.e(">>> onfailure");
        // If a parsed result already exists, the error is attached to it and its success flag and
        // object are left unchanged. Otherwise a failed result with an empty localflag is created
        // to hold the error.
        if (res != null) {
            res.setE(error);
        } else {
            res = new AsyncResult(false, "", null);
            res.setE(error);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        listener.onFinish(res);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * 对异步请求返回的对象做解析处理,转成真正需要序列化的实体类
     */
    @Override
    public void onSuccess(Object response) {
        super.onSuccess(response);
        try {

            // The response must be an AsyncResult. Any other type throws ClassCastException, which
            // the catch below turns into a stored error, just like an exception thrown by
            // parseSucObj.
            res = parseSucObj((AsyncResult) response);
        } catch (Exception e) {
            e.printStackTrace();
            if (res != null) {
                res.setE(e);
            } else {
                res = new AsyncResult(false, "", null);
                res.setE(e);
            }
        }
    }

    /**
     * These send overrides delegate unchanged to AsyncResponseHandler; a subclass can override
     * them, as LoadDataBaseAsyncTask does with sendResponseMessage.
     */
    @Override
    public void sendFailureMessage(Throwable e, Object responseBody) {
        super.sendFailureMessage(e, responseBody);
    }

    @Override
    public void sendFinishMessage() {
        super.sendFinishMessage();
    }

    @Override
    public void sendProgressMessage(Object progress) {
        super.sendProgressMessage(progress);
    }

    @Override
    public void sendResponseMessage() {
        super.sendResponseMessage();
    }

    @Override
    public void sendStartMessage() {
        super.sendStartMessage();
    }

    @Override
    public void sendSuccessMessage(Object responseBody) {
        super.sendSuccessMessage(responseBody);
    }

}
