/*
 * Static entry points forwarding to one AsyncClient whose pool size is set by the most recently
 * constructed instance. Each constructor call shuts down the previous pool, which lets already
 * submitted tasks finish but refuses new ones. It also replaces the client, so requests tracked by
 * the old client can no longer be cancelled through cancel.
 */
package com.obvirio.epaper.magazine.async.core;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class FounderCustomAsyncClient extends AsyncClient {

    private static AsyncClient          client     = null;
    private ThreadPoolExecutor          threadPool = null;
    private static ExecutorService      sharedPool = null;

    public FounderCustomAsyncClient(int threadCount){
        ExecutorService service = Executors.newFixedThreadPool(threadCount);
        if (sharedPool != null) {
            sharedPool.shutdown();
        }
        sharedPool = service;
        client = new AsyncClient((ThreadPoolExecutor) service);
    }

    /**
     * At least one instance must have been constructed first, since client starts as null.
     */
    public static void cancel(Context context, boolean mayInterruptIfRunning) {
        client.cancelRequests(context, mayInterruptIfRunning);
    }

    public static Future execute(AsyncResponseHandler handler) {
        return client.sendRequest(handler, null);
    }

    public static Future execute(Context context, AsyncResponseHandler handler) {
        return client.sendRequest(handler, context);
    }
}
