/*
 * Runs a blocking load and reports it through a LoadDataBaseRequest. Each constructor builds an
 * anonymous request whose onStart calls onPreExecute and whose onFinish calls onPostExecute.
 * excute wraps that request in a BaseAsyncResponseHandler and passes it to FounderAsyncClient. The
 * handler's sendResponseMessage calls doInBackground and turns its result into a success or
 * failure message. A subclass supplies doInBackground.
 */
package com.obvirio.epaper.magazine.async;

import android.content.Context;

import com.obvirio.epaper.magazine.async.core.FounderAsyncClient;

/**
 * @项目名称: MobileB10084
 * @类名: LoadDataBaseAsyncTask
 * @类描述: 异步请求的基类。
 * @说明 doInBackground()方法中由于会线程阻塞，所以默认开启子线程执行
 */
public abstract class LoadDataBaseAsyncTask {
    public Context mContext;
    LoadDataBaseRequest request;

    public LoadDataBaseAsyncTask(Context context, String flag) {
        this.mContext = context;
        request = new LoadDataBaseRequest(context, flag) {
            @Override
            public void onFinish(AsyncResult localresult) {
                super.onFinish(localresult);
                LoadDataBaseAsyncTask.this.onPostExecute(localresult);
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadDataBaseAsyncTask.this.onPreExecute();
            }
        };
    }

    public LoadDataBaseAsyncTask(Context context, String startInfo, String flag) {
        this.mContext = context;
        request = new LoadDataBaseRequest(context, startInfo, flag) {
            @Override
            public void onFinish(AsyncResult localresult) {
                super.onFinish(localresult);
                // Only this constructor copies flag onto a non-null result; the other two leave
                // the result's flag as doInBackground set it.
                if (localresult != null)
                    localresult.setFlag(flag);
                LoadDataBaseAsyncTask.this.onPostExecute(localresult);
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadDataBaseAsyncTask.this.onPreExecute();
            }
        };
    }

    public LoadDataBaseAsyncTask(Context context, boolean isShowLoading, String flag) {
        this.mContext = context;
        request = new LoadDataBaseRequest(context, isShowLoading, flag) {
            @Override
            public void onFinish(AsyncResult localresult) {
                super.onFinish(localresult);
                LoadDataBaseAsyncTask.this.onPostExecute(localresult);
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadDataBaseAsyncTask.this.onPreExecute();
            }
        };
    }

    /**
     * Its return value decides the path. A non-null result with isSuccess true is sent as a
     * success message. Null or an unsuccessful result is sent as a failure carrying a generic
     * "async fail" Throwable.
     */
    abstract protected AsyncResult doInBackground();

    /**
     * 异步方法触发入口
     */
    public void excute() {
        // A new handler is built on each call, so each excute starts a separate load. parseSucObj
        // returns the result as it is.
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(request) {

            @Override
            public AsyncResult parseSucObj(AsyncResult res) {
                return res;
            }

            @Override
            public void sendResponseMessage() {
                // 阻塞执行的操作需要放在这里,因为该方法属于子线程
                super.sendResponseMessage();
                AsyncResult rs = doInBackground();
                if (rs != null && rs.isSuccess()) {
                    sendSuccessMessage(rs);
                } else {
                    sendFailureMessage(new Throwable("async fail"), rs);
                }
            }

        };
        FounderAsyncClient.execute(mContext, handler);
    }

    /**
     * 返回到主线程
     */
    protected void onPostExecute(AsyncResult localresult) {
    }

    /**
     * 从主线程开启
     */
    protected void onPreExecute() {
    }
}
