/*
 * Static entry points that forward to one AsyncClient on the shared ExecutorDelegate pool.
 * Requests executed without a Context are not tracked, so cancel cannot reach them.
 */
package com.obvirio.epaper.magazine.async.core;

import android.content.Context;

import java.util.concurrent.Future;

public class FounderAsyncClient extends AsyncClient {

    private static AsyncClient client = new AsyncClient();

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
