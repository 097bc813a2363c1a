/*
 * Gives the whole process one shared pool of ten worker threads, created on the first getInstance
 * call and reached only through that instance. Every other method hands its call straight to the
 * wrapped ExecutorService, so tasks wait in its queue while all ten threads are busy.
 */
package com.obvirio.epaper.magazine.utils.concurrent;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ExecutorDelegate {

    private static final Object synObj = new Object();
    private static ExecutorDelegate instance = null;

    private ExecutorService executor = null;

    private final int POOL_SIZE = 10;

    private ExecutorDelegate() {
        executor = Executors.newFixedThreadPool(POOL_SIZE);
    }

    public static ExecutorDelegate getInstance() {
        // Every call takes the lock, so concurrent first calls create exactly one instance and one
        // pool.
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

    /**
     * Shutting down lasts for the whole process: getInstance keeps returning this instance, and
     * its executor then rejects new tasks.
     */
    public void shutdown() {
        executor.shutdown();
    }

    public List shutdownNow() {
        return executor.shutdownNow();
    }

    public Future submit(Runnable task) {
        return executor.submit(task);
    }

    public Future submit(Runnable task, Object result) {
        return executor.submit(task, result);
    }

    public Future submit(Callable task) {
        return executor.submit(task);
    }
}
