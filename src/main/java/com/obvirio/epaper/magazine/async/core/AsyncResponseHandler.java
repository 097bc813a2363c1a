package com.obvirio.epaper.magazine.async.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Worker code calls the send* methods; the matching on* callbacks run on the constructing thread's
 * Looper (or the Looper passed in), or inline on the sending thread when no handler was made.
 */
public class AsyncResponseHandler {

    /**
     * The Constant SUCCESS_MESSAGE.
     */
    protected static final int   SUCCESS_MESSAGE = 0;

    /**
     * The Constant FAILURE_MESSAGE.
     */
    protected static final int   FAILURE_MESSAGE = 1;

    /**
     * The Constant START_MESSAGE.
     */
    protected static final int   START_MESSAGE   = 2;

    /**
     * The Constant FINISH_MESSAGE.
     */
    protected static final int   FINISH_MESSAGE  = 3;

    /**
     * 进度
     */
    protected static final int   RUNNING_MESSAGE = 4;

    /**
     * status,设置status为false可停止当前task,通常配合TaskManager使用
     */
    protected boolean            isRun           = true;

    /**
     * 句柄,用于异步消息处理
     */
    private UIHandler            handler         = null;

    /**
     * Instantiates a new async response handler.
     */
    public AsyncResponseHandler(){
        // On a thread without a Looper no UIHandler is made, and sendMessage then handles every
        // message synchronously on the caller's thread.
        if (Looper.myLooper() != null) {
            handler = new UIHandler(this);
        }
    }

    /**
     * Instantiates a new async response handler.
     * 
     * @param looper the new looper
     */
    public AsyncResponseHandler(Looper looper){
        // UIHandler is bound to the Looper passed in.
        if (looper != null) {
            handler = new UIHandler(looper, this);
        }
    }

    /**
     * Handle failure message.
     * 
     * @param e the e
     * @param responseBody the response body
     */
    protected void handleFailureMessage(Throwable e, String responseBody) {
        onFailure(e, responseBody);
    }

    /**
     * Handle message.
     * 
     * @param msg the msg
     */
    protected void handleMessage(Message msg) {
        // msg.obj is an Object[] where index 0 holds the Throwable for failures (an empty string
        // otherwise) and index 1 holds the payload; START and FINISH carry null. Unknown codes are
        // ignored.
        switch (msg.what) {
            case RUNNING_MESSAGE:
                Object[] response2 = (Object[]) msg.obj;
                handleProgressMessage(response2[1]);
                break;
            case SUCCESS_MESSAGE:
                Object[] response = (Object[]) msg.obj;
                handleSuccessMessage(response[1]);
                break;
            case FAILURE_MESSAGE:
                Object[] response1 = (Object[]) msg.obj;
                // A String (or null) body goes through handleFailureMessage; any other body is
                // passed to onFailure as is.
                if (response1[1] == null || response1[1] instanceof String) {
                    handleFailureMessage((Throwable) response1[0], (String) response1[1]);
                } else {
                    onFailure((Throwable) response1[0], response1[1]);
                }
                break;
            case START_MESSAGE:
                onStart();
                break;
            case FINISH_MESSAGE:
                onFinish();
                break;
        }
    }

    protected void handleProgressMessage(Object o) {
        onProgress(o);
    }

    /**
     * Handle success message.
     * 
     * @param object the response body
     */
    protected void handleSuccessMessage(Object object) {
        onSuccess(object);
    }

    /**
     * This class only stores the flag; a running task stops only if its own code checks isRun().
     * AsyncTaskManager clears it when removing a task.
     */
    public boolean isRun() {
        return isRun;
    }

    /**
     * Obtains a message.
     * 
     * @param responseMessage the response message
     * @param response the response
     * @return the message
     */
    protected Message obtainMessage(int responseMessage, Object response) {
        // Without a handler there is no target to obtain from, so a plain Message is built for
        // inline handling.
        Message msg = null;
        if (handler != null) {
            msg = this.handler.obtainMessage(responseMessage, response);
        } else {
            msg = new Message();
            msg.what = responseMessage;
            msg.obj = response;
        }
        return msg;
    }

    /**
     * On failure.
     * 
     * @param e the e
     */
    public void onFailure(Throwable e) {
    }

    /**
     * On failure.
     * 
     * @param e the e
     * @param obj the error response
     */
    public void onFailure(Throwable e, Object obj) {
        onFailure(e);
    }

    public void onFinish() {
    }

    public void onProgress(Object object) {
    }

    /**
     * On start.
     */
    public void onStart() {
    }

    /**
     * On success.
     * 
     * @param object the response body
     */
    public void onSuccess(Object object) {
    }

    /**
     * Send failure message.
     * 
     * @param error the error
     * @param responseBody the response body
     */
    protected void sendFailureMessage(Throwable error, Object responseBody) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { error, responseBody }));
    }

    /**
     * Send finish message.
     */
    protected void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }

    /**
     * Send message.
     * 
     * @param msg the msg
     */
    protected void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            // Callbacks then run on the worker thread itself, not on a UI thread.
            handleMessage(msg);
        }
    }

    protected void sendProgressMessage(Object object) {
        sendMessage(obtainMessage(RUNNING_MESSAGE, new Object[] { "", object }));
    }

    public void sendResponseMessage() {

    }

    /**
     * Send start message.
     */
    protected void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    /**
     * Send success message.
     * 
     * @param responseBody the response body
     */
    protected void sendSuccessMessage(Object responseBody) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { "", responseBody }));
    }

    public void setRun(boolean isRun) {
        this.isRun = isRun;
    }

    /**
     * Static so it keeps no hidden outer reference; the response handler is held through the
     * explicit field instead.
     */
    static class UIHandler extends Handler {

        private AsyncResponseHandler responseHandler = null;

        public UIHandler(AsyncResponseHandler responseHandler){
            this.responseHandler = responseHandler;
        }

        public UIHandler(Looper looper, AsyncResponseHandler responseHandler){
            super(looper);
            this.responseHandler = responseHandler;
        }

        @Override
        public void handleMessage(Message message) {
            if (responseHandler != null) {
                responseHandler.handleMessage(message);
            }
        }
    }
}
