/*
 * Lifecycle contract a download handler offers: start, stop, release, user agent.
 */
package com.obvirio.epaper.magazine.download;

public interface IDownloadHandler {

    public void start();

    public void stop();
    
    public void release();

    public void setUserAgent(String ua);
}
