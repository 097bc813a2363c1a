/*
 * Broadcast action names, each starting with the BASE_PREFIX string, plus two calls that reload
 * the magazine and music download queues.
 */
package com.obvirio.epaper.magazine.service;

public abstract interface IReceiverAction {
    String ACTION_LOGIN_SUCCEED = "com.obvirio.epaper.magazine.action.login.succeed";
    String ACTION_DOWNLOAD_TASK_START = "com.obvirio.epaper.magazine.action.download.start";
    String ACTION_DOWNLOAD_TASK_TRANSFER = "com.obvirio.epaper.magazine.action.download.transfer";
    String ACTION_ORDER_SUCCEED = "com.obvirio.epaper.magazine.action.order.succeed";
    String INTENT_ACTION_CLIENT_UPGRADE = "com.obvirio.epaper.magazine.action.client.upgrade";
    String ACTION_START_SERVICE = "com.obvirio.epaper.magazine.action.start.Service";
    /**
     * These two actions differ only by "musictask" versus "music" in the path.
     */
    public static final String ACTION_MUSICTASK_STOP = "com.obvirio.epaper.magazine.action.musictask.stop";
    public static final String ACTION_MUSIC_STOP = "com.obvirio.epaper.magazine.action.music.stop";
    public static final String BASE_PREFIX = "com.obvirio.epaper.magazine";

    public void retrieveMusicFileTaskQueue();

    public void retrieveTaskQueue();
}
