/*
 * Manages downloaded songs on the device. It moves a finished download into the music shelf
 * directory and records it in the local music-file table. It also keeps a play-history table and
 * named list tables, which it writes, reads back newest first and deletes from by id. Every method
 * builds its own persistence object for its database work and does not keep one between calls.
 * History and list rows come back as PlayMusicHistory objects and are copied field by field into
 * MusicFile objects for callers. The four list methods normalise the list name the same way, so
 * creating, adding, reading and removing all use the same table.
 */
package com.obvirio.epaper.magazine.mag;

import android.content.Context;
import android.text.TextUtils;

import com.obvirio.epaper.file.FileUtil;
import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.db.DatabaseHelper.MusicFileColumns;
import com.obvirio.epaper.magazine.db.DatabaseHelper.PlayMusicHistoryColumns;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.db.LocalMusicFilePersistence;
import com.obvirio.epaper.magazine.db.PlayMusicHistoryPersistence;
import com.obvirio.epaper.magazine.db.PlayMusicToDBPersistence;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.entity.PlayMusicHistory;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicFileShelfManager implements IMusicFileShelfManager,IPlayMusicHistoryShelfManager {

	private final Context mContext;
	/**
	 * Used only to find the shelf directory, through the "key_musicfile" key, when a download is
	 * moved.
	 */
	private final LocalFileManager mLocalFileManager;

	/**
	 * Extension given to every moved file, whatever extension the source file had.
	 */
	String MUSICFILE_SUFFIX = "mp3";

	public MusicFileShelfManager(Context context) {
		mContext = context;
		mLocalFileManager = new LocalFileManager(mContext);
	}

	/**
	 * Inserts one MusicFile row and counts any positive value from insert as success.
	 */
	private boolean addMusicFileToShelf(MusicFile magazine) {
		LocalMusicFilePersistence persistence = new LocalMusicFilePersistence(
				mContext);
		persistence.open();
		long count = persistence.insert(magazine);
		persistence.close();
		return count > 0;
	}

	/**
	 * Returns true when some MusicFile in the list has exactly this path. Entries that are not
	 * MusicFile are skipped, and a null or empty list gives false.
	 */
	private boolean isExist(List books, String filePath) {
		if (books != null && !books.isEmpty()) {
			Iterator iterator = books.iterator();
			while (iterator.hasNext()) {
				Cache book = (Cache) iterator.next();
				if (book instanceof MusicFile) {
					MusicFile magazine = (MusicFile) book;
					if (magazine != null
							&& magazine.getFilePath().equals(filePath)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * The new name keeps the source's base name, which is the text between the last separator and
	 * the last dot. For example, "/sdcard/dl/song.tmp" becomes "<shelf dir>/song.mp3". The source
	 * name must have a dot after its last separator, or substring throws.
	 */
	private String moveFileToMusicFileShelf(String sourceFilePath) {
		File sourceFile = new File(sourceFilePath);
		String destFilePath = null;
		String filename = sourceFilePath.substring(
				sourceFilePath.lastIndexOf(File.separatorChar) + 1,
				sourceFilePath.lastIndexOf('.'));

		destFilePath = mLocalFileManager.getPath("key_musicfile")
				+ File.separatorChar + filename + "." + MUSICFILE_SUFFIX;

		File destFile = new File(destFilePath);
		// If the destination already exists, no rename is tried and the existing path is returned.
		// Otherwise a failed rename returns null.
		if (!destFile.exists() && !sourceFile.renameTo(destFile)) {
			destFilePath = null;
		}

		return destFilePath;
	}

	/**
	 * Deletes the music-file rows whose id matches. It logs a warning and returns false when no
	 * row matched.
	 */
	private boolean removeMusicFileFromShelf(MusicFile magazine) {
		LocalMusicFilePersistence persistence = new LocalMusicFilePersistence(
				mContext);
		persistence.open();
		Expression expression = new Expression();
		expression.eq(MusicFileColumns.id.toString(), magazine.getId());
		int count = persistence.delete(expression);
		persistence.close();

		if (count <= 0) {
			Log.w("fail to delete the paper record from db");
			return false;
		}
		return true;
	}

	/**
	 * Same delete-by-id as the music-file case, but on the play-history table.
	 */
	private boolean removeMusicHistory(PlayMusicHistory magazine) {
		PlayMusicHistoryPersistence persistence = new PlayMusicHistoryPersistence(
				mContext);
		persistence.open();
		Expression expression = new Expression();
		expression.eq(PlayMusicHistoryColumns.id.toString(), magazine.getId());
		int count = persistence.delete(expression);
		persistence.close();

		if (count <= 0) {
			Log.w("fail to delete the paper record from db");
			return false;
		}
		return true;
	}

	@Override
	public boolean addMusicFile(MusicFileTask task) {
		if (task == null) {
			Log.w("unexcepted null task while adding paper to shelf");
			return false;
		}
		if (!task.isCompleted()) {
			Log.w("unexcepted task status while adding paper to shelf");
			return false;
		}
		String filePath = task.getFilePath();
		boolean result = false;
		// move the paper pkg to local store
		File file = new File(filePath);
		if (!file.exists() || !file.isFile() || !file.canRead()) {
			Log.w("The specified file is not exist or can not read");
			return false;
		}

		filePath = moveFileToMusicFileShelf(filePath);
		// isEmpty also catches the null returned by a failed move, and in that case nothing is
		// recorded and the method returns false.
		if (!TextUtils.isEmpty(filePath)) {
			// The task's path is updated before the copy, so the record stores the file's place in
			// the shelf and not the download location.
			task.setFilePath(filePath);
			MusicFile magazine = new MusicFile();
			magazine.setId(task.getId());
			magazine.setFilePath(task.getFilePath());
			magazine.setFileSize(task.getFileSize());
			magazine.setSongid(task.getSongid());
			magazine.setSong_name(task.getSong_name());
			magazine.setSinger(task.getSinger());
			magazine.setSong_preview_url(task.getSong_preview_url());
			magazine.setSong_page_url(task.getSong_page_url());
			magazine.setCopyright(task.getCopyright());
			magazine.setContentid(task.getContentid());
			magazine.setDurl(task.getUrl());
			magazine.setImg(task.getImg());
			magazine.setType(task.getType());
			magazine.setLimit(task.getLimit());
			magazine.setAsRingTone(task.getAsRingTone());

			// the result of the db insert does not affect the return value
			addMusicFileToShelf(magazine);
			result = true;

			// The ringtone is set only when asRingTone is 1 and the type is anything but 1.
			if (task.getAsRingTone() == 1) {
				if (task.getType() != 1) {
					Utils.setTelRingtone(mContext, magazine.getFilePath());
				}
			}
		}

		return result;
	}

	@Override
	public boolean addMusicHistory(MusicFile book) {
		if (book == null) {
			return false;
		}
		if (TextUtils.isEmpty(book.getFilePath())) {
			return false;
		} else {
			PlayMusicHistory magazine = new PlayMusicHistory();
			magazine.setContentid(book.getContentid());
			magazine.setCopyright(book.getCopyright());
			magazine.setFilePath(book.getFilePath());
			magazine.setId(book.getId());
			magazine.setImg(book.getImg());
			// The history queries sort by this time, so a replayed song comes first in them.
			magazine.setLastplaytime(System.currentTimeMillis());
			magazine.setLimit(book.getLimit());
			magazine.setSinger(book.getSinger());
			magazine.setSong_name(book.getSong_name());
			magazine.setSong_page_url(book.getSong_page_url());
			magazine.setSong_preview_url(book.getSong_preview_url());
			magazine.setSongid(book.getSongid());
			magazine.setType(book.getType());
			PlayMusicHistoryPersistence persistence = new PlayMusicHistoryPersistence(
					mContext);
			persistence.open();
			long musicHistoryId = persistence.insert(magazine);
			// When insert gives no positive id, the existing row with this id is updated instead.
			// The method returns true only if the insert or the update gave a positive result.
			if (musicHistoryId <=0 ) {
				musicHistoryId = persistence.update(magazine.getId(), magazine);
			}
			persistence.close();
			if (musicHistoryId <=0 ) {
				return false;
			}
			return true;
		}

	}

	/**
	 * Normalises the name as createMusicDB does, then stores the song in that list's table.
	 */
	public boolean addMusicFileToMusicDB(MusicFile book, String musicLisName) {
		musicLisName = musicLisName.replace(" ", "");
		musicLisName = musicLisName.replace("(", "");
		musicLisName = musicLisName.replace(")", "");
		musicLisName = musicLisName.replace("（", "");
		musicLisName = musicLisName.replace("）", "");
		PlayMusicToDBPersistence persistence = new PlayMusicToDBPersistence(
				mContext, musicLisName);
		persistence.open();
		// Writes the song into the table for the normalised list name and reports success when the
		// row id is positive.
		long rowId = persistence.insert(book);
		persistence.close();
		return rowId > 0;
	}

	public void createMusicDB(String musicLisName) {
		// Removes spaces and both ASCII and full-width parentheses, so "Road Trip (2)" becomes
		// "RoadTrip2". The same name is then used by the add, read and remove list methods.
		musicLisName = musicLisName.replace(" ", "");
		musicLisName = musicLisName.replace("(", "");
		musicLisName = musicLisName.replace(")", "");
		musicLisName = musicLisName.replace("（", "");
		musicLisName = musicLisName.replace("）", "");
		PlayMusicToDBPersistence persistence = new PlayMusicToDBPersistence(
				mContext, musicLisName);
		persistence.open();
		 persistence.createDBTable();
	}

	@Override
	public boolean deleteMusicFile(MusicFile book) {
		if (book == null) {
			Log.w("unexcepted the paper object while del it");
			return false;
		}
		if (TextUtils.isEmpty(book.getFilePath())) {
			Log.w("invalid file path param when delete local paper file");
			return false;
		} else {
			if (removeMusicFileFromShelf(book)
					&& FileUtil.deleteFile(book.getFilePath())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean deleteMusicHistory(PlayMusicHistory book) {
		if (book == null) {
			Log.w("unexcepted the history music while del it");
			return false;
		}
		else {
			boolean removed = removeMusicHistory(book);
			if (removed
					&& removed) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Copies the shared metadata and play status. File size, download URL, ringtone flag and last
	 * play time are not carried over.
	 */
	public MusicFile getMusicFileFormPlayMusicHistory(PlayMusicHistory music) {
		MusicFile musicFile = new MusicFile();
		musicFile.setContentid(music.getContentid());
		musicFile.setCopyright(music.getCopyright());
		musicFile.setFilePath(music.getFilePath());
		musicFile.setId(music.getId());
		musicFile.setImg(music.getImg());
		musicFile.setLimit(music.getLimit());
		musicFile.setSinger(music.getSinger());
		musicFile.setSong_name(music.getSong_name());
		musicFile.setSong_page_url(music.getSong_page_url());
		musicFile.setSong_preview_url(music.getSong_preview_url());
		musicFile.setSongid(music.getSongid());
		musicFile.setType(music.getType());
		musicFile.setPlayStatue(music.getPlayStatue());
		return musicFile;
	}

	public List getMusicFormMusicDBList(String musicLisName) {
		// Normalises the name in the same way as createMusicDB, then reads up to 20 rows from that
		// list's table, newest lastplaytime first.
		musicLisName = musicLisName.replace(" ", "");
		musicLisName = musicLisName.replace("(", "");
		musicLisName = musicLisName.replace(")", "");
		musicLisName = musicLisName.replace("（", "");
		musicLisName = musicLisName.replace("）", "");

		PlayMusicToDBPersistence persistence = new PlayMusicToDBPersistence(
				mContext, musicLisName);
		persistence.open();
		Expression expression = new Expression();
		String sql_String = "SELECT * FROM " + persistence.getTableName()
				+ " ORDER BY "
				+ PlayMusicHistoryColumns.lastplaytime.toString() + " DESC"
				+ " LIMIT 20;";
		List books = persistence.query(sql_String);
		persistence.close();
		List<MusicFile> musicFiles = new ArrayList<MusicFile>();
		Iterator iterator = books.iterator();
		while (iterator.hasNext()) {
			Cache book = (Cache) iterator.next();
			// Every row returned must be a PlayMusicHistory, or this cast throws.
			PlayMusicHistory music = (PlayMusicHistory) book;
			MusicFile musicFile = getMusicFileFormPlayMusicHistory(music);
			musicFiles.add(musicFile);
		}
		

		return musicFiles;

	}

	/**
	 * Returns the 20 most recently played history rows, converted into MusicFile objects.
	 */
	public List getMusicHistoryList() {
		PlayMusicHistoryPersistence persistence = new PlayMusicHistoryPersistence(
				mContext);
		persistence.open();
		Expression expression = new Expression();
		String sql_String = "SELECT * FROM play_music_history ORDER BY "
				+ PlayMusicHistoryColumns.lastplaytime.toString() + " DESC"
				+ " LIMIT 20;";
		List books = persistence.query(sql_String);
		persistence.close();
		List<MusicFile> musicFiles = new ArrayList<MusicFile>();
		Iterator iterator = books.iterator();
		while (iterator.hasNext()) {
			Cache book = (Cache) iterator.next();
			PlayMusicHistory music = (PlayMusicHistory) book;
			MusicFile musicFile = getMusicFileFormPlayMusicHistory(music);
			musicFiles.add(musicFile);
		}

		return musicFiles;

	}

	/**
	 * Reads the same 20 newest play_music_history rows as getMusicHistoryList and converts them
	 * the same way.
	 */
	public List getMusicLikeList() {
		PlayMusicHistoryPersistence persistence = new PlayMusicHistoryPersistence(
				mContext);
		persistence.open();
		Expression expression = new Expression();
		String sql_String = "SELECT * FROM play_music_history ORDER BY "
				+ PlayMusicHistoryColumns.lastplaytime.toString() + " DESC"
				+ " LIMIT 20;";
		List books = persistence.query(sql_String);
		persistence.close();
		List<MusicFile> musicFiles = new ArrayList<MusicFile>();
		Iterator iterator = books.iterator();
		while (iterator.hasNext()) {
			Cache book = (Cache) iterator.next();
			PlayMusicHistory music = (PlayMusicHistory) book;
			MusicFile musicFile = getMusicFileFormPlayMusicHistory(music);
			musicFiles.add(musicFile);
		}

		return musicFiles;

	}

	/**
	 * Loads every downloaded record, and an empty shelf gives false. A record matches when its
	 * contentid starts with the given song's contentid, so "123" matches both "123" and "12345".
	 * Only a matching record of type 2 gives true.
	 */
	public boolean hasOnlineSongDownloaded(MusicFile musicFile) {
		List downloadedBooks = loadMusicFileList();
		if (downloadedBooks == null || downloadedBooks.isEmpty()) {
			return false;
		}
		int size = downloadedBooks.size();
		Log.d("music_download", "hasOnlineSongDownloaded() list size = " + size);

		for (int i = 0; i < size; i++) {
			Cache cache = (Cache) downloadedBooks.get(i);
			if (!(cache instanceof MusicFile)) {
				continue;
			}
			MusicFile downloadedFile = (MusicFile) cache;
			String downloadedContentID = downloadedFile.getContentid();
			if (!downloadedContentID.startsWith(musicFile.getContentid())) {
				continue;
			}

			int type = downloadedFile.getType();

			if (type == 2) {
				return true;
			}

		}

		return false;
	}

	@Override
	public List loadMusicFileList() {
		LocalMusicFilePersistence persistence = new LocalMusicFilePersistence(
				mContext);
		persistence.open();
		Expression expression = new Expression();
		List books = persistence.query(expression);
		persistence.close();
		List<MusicFile> musicFiles = new ArrayList<MusicFile>();
		Iterator iterator = books.iterator();
		while (iterator.hasNext()) {
			Cache book = (Cache) iterator.next();
			MusicFile magazine = (MusicFile) book;
			musicFiles.add(magazine);
		}

		return musicFiles;
	}

	@Override
	public List loadMusicHistoryList() {
		PlayMusicHistoryPersistence persistence = new PlayMusicHistoryPersistence(
				mContext);
		persistence.open();
		Expression expression = new Expression();
		String sql_String = "SELECT * FROM play_music_history ORDER BY "
				+ PlayMusicHistoryColumns.lastplaytime.toString() + " DESC"
				+ " LIMIT 20;";
		List books = persistence.query(sql_String);
		persistence.close();
		List<PlayMusicHistory> musicFiles = new ArrayList<PlayMusicHistory>();
		Iterator iterator = books.iterator();
		while (iterator.hasNext()) {
			Cache book = (Cache) iterator.next();
			PlayMusicHistory magazine = (PlayMusicHistory) book;
			musicFiles.add(magazine);
		}

		return musicFiles;
	}

	@Override
	public void removeExpiredMusicFile() {
	}

	@Override
	public void removeExpiredMusicMusicHistory() {
	}

	/**
	 * Normalises the list name as createMusicDB does, then deletes the rows with this song's id
	 * from that list's table. It logs a warning and returns false when nothing was deleted.
	 */
	public boolean removeMusicFileFromMusicDB(MusicFile magazine,
			String musicLisName) {
		musicLisName = musicLisName.replace(" ", "");
		musicLisName = musicLisName.replace("(", "");
		musicLisName = musicLisName.replace(")", "");
		musicLisName = musicLisName.replace("（", "");
		musicLisName = musicLisName.replace("）", "");

		PlayMusicToDBPersistence persistence = new PlayMusicToDBPersistence(
				mContext, musicLisName);
		persistence.open();
		Expression expression = new Expression();
		expression.eq(MusicFileColumns.id.toString(), magazine.getId());
		int count = persistence.delete(expression);
		persistence.close();

		if (count <= 0) {
			Log.w("fail to delete the paper record from db");
			return false;
		}
		return true;
	}

	/**
	 * Needs a non-null song with a file path. It builds a history copy of the song, but
	 * deleteMusicHistory matches only the id, so the other copied fields do not affect which row
	 * is removed.
	 */
	public boolean removeMusicHistory(MusicFile book) {
		if (book == null) {
			return false;
		}
		if (TextUtils.isEmpty(book.getFilePath())) {
			return false;
		} else {
			PlayMusicHistory magazine = new PlayMusicHistory();
			magazine.setContentid(book.getContentid());
			magazine.setCopyright(book.getCopyright());
			magazine.setFilePath(book.getFilePath());
			magazine.setId(book.getId());
			magazine.setImg(book.getImg());
			magazine.setLastplaytime(System.currentTimeMillis());
			magazine.setLimit(book.getLimit());
			magazine.setSinger(book.getSinger());
			magazine.setSong_name(book.getSong_name());
			magazine.setSong_page_url(book.getSong_page_url());
			magazine.setSong_preview_url(book.getSong_preview_url());
			magazine.setSongid(book.getSongid());
			magazine.setType(book.getType());

			if (deleteMusicHistory(magazine)) {
				return true;
			}

		}

		return false;
	}

}
