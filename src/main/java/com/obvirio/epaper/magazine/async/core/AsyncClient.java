/*
 * Submits AsyncRequest tasks built from response handlers to a thread pool and, when a Context is
 * given, records each returned Future under that Context so cancelRequests can cancel them as a
 * group. The no-argument constructor uses the shared pool from ExecutorDelegate, and the other
 * constructor takes any ThreadPoolExecutor. The map holds contexts weakly and futures through
 * WeakReference, so this tracking does not keep either one reachable.
 */
package com.obvirio.epaper.magazine.async.core;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class AsyncClient {

    /**
     * 线程池
     */
    private ThreadPoolExecutor threadPool = null;

    /**
     * 请求的映射表
     */
    private Map                requestMap = null;

    public AsyncClient(){
        if (threadPool == null) {
            threadPool = (ThreadPoolExecutor) ExecutorDelegate.getExecutorService();
        }
        if (requestMap == null) {
            requestMap = new WeakHashMap();
        }
    }

    public AsyncClient(ThreadPoolExecutor threadPool){
        if (this.threadPool == null) {
            setThreadPool(threadPool);
        }
        if (requestMap == null) {
            requestMap = new WeakHashMap();
        }
    }

    /**
     * Cancels every future recorded for the context that has not been collected, skipping cleared
     * references, then drops the context's entry. An untracked context changes nothing.
     */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        List requestList = (List) requestMap.get(context);
        if (requestList != null) {
            Iterator itor = requestList.iterator();
            while (itor.hasNext()) {
                WeakReference request = (WeakReference) itor.next();
                Future future = (Future) request.get();
                if (future != null) {
                    future.cancel(mayInterruptIfRunning);
                }
            }
        }
        requestMap.remove(context);
    }

    public Map getRequestMap() {
        return requestMap;
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    public Future sendRequest(AsyncResponseHandler handler, Context context) {
        Future future = threadPool.submit(new AsyncRequest(handler));
        // A null context leaves the request untracked, so only the returned Future can cancel it.
        if (context != null) {
            List requestList = (List) requestMap.get(context);
            if (requestList == null) {
                requestList = new LinkedList();
                requestMap.put(context, requestList);
            }
            // References are only added here and leave the list through cancelRequests or when the
            // context is collected, so finished requests stay listed until then.
            requestList.add(new WeakReference(future));
        }
        return future;
    }

    public void setThreadPool(ThreadPoolExecutor threadPool) {
        this.threadPool = threadPool;
    }

}
