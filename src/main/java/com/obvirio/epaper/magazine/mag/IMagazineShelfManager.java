/*
 * Declares the magazine shelf operations: loading the shelf list, adding a magazine from a
 * MagazineXebTask, removing expired magazines and expired delete records, syncing, deleting,
 * reading, locking and unlocking a magazine, counting all and unread magazines, saving the last
 * read page, and cleaning the shelf.
 */
package com.obvirio.epaper.magazine.mag;

import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Magazine;

import java.util.List;

public interface IMagazineShelfManager {
	
	public List loadMagazineList();
	
	public boolean addMagazine(MagazineXebTask download);
	
	public void removeExpiredMagazine();
	
	public void removeExpiredDeleteMagazineRecord();
	
	public void syncMagazineShelf();
	
	public boolean deleteMagazine(Magazine mag);
	
	public boolean readMagazine(Magazine mag);
	
	public int statisticsMagazineCount();
	
	public int statisticsUnreadMagazine();
	
	public boolean updateMagazineLastReadPosition(Magazine mag, int lastPagePos);
	
	public boolean lockMagazine(Magazine mag);
	
	public boolean unlockMagazine(Magazine mag);
	
	public void cleanShelf();
	
	
}
