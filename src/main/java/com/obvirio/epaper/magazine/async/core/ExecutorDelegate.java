/*
 * Wraps one process-wide fixed pool of POOL_SIZE threads, created when the class loads, behind a
 * lazily created singleton whose methods all forward to that static pool. AsyncClient's default
 * constructor takes the same pool through getExecutorService, so shutdown or shutdownNow here also
 * stops work for every client built that way, and later submissions to the pool are rejected.
 */
package com.obvirio.epaper.magazine.async.core;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 各类线程池代理
 * 单例模式
 */
public class ExecutorDelegate {

    /**
     * 线程池数量
     */
    private static final int        POOL_SIZE = 10;
    /**
     * Lock guarding the lazy creation of the singleton in getInstance.
     */
    private static final Object     synObj    = new Object();
    private static ExecutorService  executor  = Executors.newFixedThreadPool(POOL_SIZE);
    private static ExecutorDelegate instance  = null;

    private ExecutorDelegate(){
    };

    public static ExecutorService getExecutorService() {
        return executor;
    }

    public static ExecutorDelegate getInstance() {
        // Holding the lock makes concurrent first calls create only one instance.
        synchronized (synObj) {
            if (instance == null) {
                instance = new ExecutorDelegate();
            }
        }
        return instance;
    }

    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return executor.awaitTermination(timeout, unit);
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

    public boolean isShutdown() {
        return executor.isShutdown();
    }

    public boolean isTerminated() {
        return executor.isTerminated();
    }

    public void shutdown() {
        executor.shutdown();
    }

    /**
     * Returns the tasks that were queued but never started, as ExecutorService.shutdownNow does.
     */
    public List shutdownNow() {
        return executor.shutdownNow();
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Future submit(Runnable task) {
        return executor.submit(task);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Future submit(Runnable task, Object result) {
        return executor.submit(task, result);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Future submit(Callable task) {
        return executor.submit(task);
    }

}
