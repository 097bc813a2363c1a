/*
 * Base for download handlers that run a DownloadTask on a background thread and report to one
 * IDownloadListener. start() marks the task CONNECTING, tells the listener, then runs the
 * subclass's run() on a new thread. The notify helpers let run() set the task status and call the
 * matching listener method. stop() only changes the status, so a subclass loop must check it to
 * halt.
 */
package com.obvirio.epaper.magazine.download;

import com.obvirio.epaper.magazine.download.task.DownloadTask;
import com.obvirio.epaper.magazine.download.task.ITaskStatus;

public abstract class AbstractDownloadHandler implements IDownloadHandler, Runnable {
    protected String url;
    protected DownloadTask task;
    protected IDownloadListener listener;

    /**
     * 102400 bytes, the read buffer size the music handler uses for each read.
     */
    protected static final int buffer_size = 100 * 1024;

    protected String userAgent;

    public AbstractDownloadHandler(DownloadTask task, IDownloadListener listener) {
        this.task = task;
        this.url = task.getUrl();
        this.listener = listener;
    }

    public DownloadTask getTask() {
        return task;
    }

    protected void notifyBreakPoint() {
        if (listener != null) {
            listener.onDownloadBreakPoint(this);
        }
    }

    /**
     * With a null task, nothing happens and the listener is not told. COMPLETE and CONNECTING go
     * to their own callbacks, and every other state goes to onDownloadStatusChanged.
     */
    protected void notifyChanged(int state) {
        if (task == null) {
            return;
        }

        task.setStatus(state);
        if (listener != null) {
            // 6: completed, 2: started
            if (state == ITaskStatus.STATUS_COMPLETE) {
                listener.onDownloadCompleted(this);
            } else if (state == ITaskStatus.STATUS_CONNECTING) {
                listener.onDownloadStarted(this);
            } else
                listener.onDownloadStatusChanged(this, state);

        }
    }

    /**
     * A null task returns before the listener is called, so the error is neither counted nor
     * reported.
     */
    protected void notifyError(int errorCode) {
        if (task != null) {
            // 5: error
            task.setStatus(ITaskStatus.STATUS_FAILURE);
            int failureTimes = task.getFailureTimes();
            task.setFailureTimes(failureTimes + 1);
        } else {
            return;
        }

        if (listener != null) {
            listener.onDownloadError(this, errorCode);
        }
    }

    protected void notifyProcess(int percent) {
        if (listener != null) {
            listener.onDownloadProcess(this, percent);
        }
    }

    public void setDownloadListener(IDownloadListener listener) {
        this.listener = listener;
    }

    public void setDownloadTask(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void setUserAgent(String agent) {
        this.userAgent = agent;
    }

    @Override
    public void start() {
        task.setStatus(ITaskStatus.STATUS_CONNECTING);

        if (listener != null) {
            listener.onDownloadStarted(this);
        }

        // The music handler's run() also reports CONNECTING, which reaches onDownloadStarted a
        // second time.
        new Thread(this).start();
    }

    @Override
    public void stop() {
        // 4: stopped
        task.setStatus(ITaskStatus.STATUS_STOP);

        if (listener != null) {
            listener.onDownloadTerminated(this);
        }
    }

}
