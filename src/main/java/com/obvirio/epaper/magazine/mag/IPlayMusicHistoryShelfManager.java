/*
 * Declares the play history operations: loading the history list, adding an entry for a MusicFile,
 * deleting one PlayMusicHistory and removing expired entries.
 */
package com.obvirio.epaper.magazine.mag;

import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.entity.PlayMusicHistory;

import java.util.List;

public interface IPlayMusicHistoryShelfManager {
	
	public List loadMusicHistoryList();
	
	public boolean addMusicHistory(MusicFile mic);
	
	public boolean deleteMusicHistory(PlayMusicHistory mph);
	
	public void removeExpiredMusicMusicHistory();
}
