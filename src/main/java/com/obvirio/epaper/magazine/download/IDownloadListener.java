/*
 * Callbacks through which a download handler reports started, progress, status changes, errors,
 * break points, completion and termination, each passing the reporting handler so one listener can
 * serve several downloads.
 */
package com.obvirio.epaper.magazine.download;

public interface IDownloadListener {

    public void onDownloadProcess(AbstractDownloadHandler currHandler, int process);

    public void  onDownloadError(AbstractDownloadHandler currHandler, int type);
    
    public void onDownloadCompleted(AbstractDownloadHandler currHandler);
    
    public void onDownloadBreakPoint(AbstractDownloadHandler currHandler);
    
    public void onDownloadStarted(AbstractDownloadHandler currHandler);
    
    public void onDownloadStatusChanged(AbstractDownloadHandler currHandler, int newStatus);
    
    public void onDownloadTerminated(AbstractDownloadHandler currHandler);
}
