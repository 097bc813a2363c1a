/*
 * Getter and setter pairs for a local file's last read time and lock flag, plus isRead, which
 * implementers derive from the read time.
 */
package com.obvirio.epaper.file;

/**
 * Reading and lock state of a local file (a magazine on the shelf or its download task).
 */
public interface IFileStatus {

	public long getLastReadTime();

	public boolean isLock();

	/**
	 * A file counts as read once it has a read time.
	 */
	public boolean isRead();

	public void setLastReadTime(long lastReadTime);

	public void setLock(boolean lock);

}
