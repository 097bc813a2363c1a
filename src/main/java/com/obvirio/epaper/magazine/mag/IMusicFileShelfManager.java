/*
 * Declares the music file shelf operations: loading the list, adding a file from a MusicFileTask,
 * removing expired files and deleting one MusicFile.
 */
package com.obvirio.epaper.magazine.mag;

import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.entity.MusicFile;

import java.util.List;

public interface IMusicFileShelfManager {
	
	public List loadMusicFileList();
	
	public boolean addMusicFile(MusicFileTask download);
	
	public void removeExpiredMusicFile();
	
	public boolean deleteMusicFile(MusicFile mic);
}
