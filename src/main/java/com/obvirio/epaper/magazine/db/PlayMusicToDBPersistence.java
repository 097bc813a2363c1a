/*
 * Stores and reads play-history rows in a table named pm_db_ plus the suffix given to the
 * constructor, using the db handle inherited from DatabaseHelper. Writes go through
 * getContentValues, which flattens a MusicFile into values keyed by PlayMusicHistoryColumns. Reads
 * map each cursor row back into a PlayMusicHistory. open delegates to openDatabase, and every
 * other method uses the inherited db field directly without taking dbLock.
 */
package com.obvirio.epaper.magazine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.entity.PlayMusicHistory;
import com.obvirio.epaper.magazine.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 播放歌曲记录的读写实现，表名为 pm_db_ 加上传入的表名
 */
public class PlayMusicToDBPersistence extends DatabaseHelper implements
		CachePersistence {
	/**
	 * Suffix appended to pm_db_ by getTableName; it stays empty when the factory constructor is
	 * used.
	 */
	String mTableName = "";

	public PlayMusicToDBPersistence(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, factory);
	}

	/**
	 * Only this constructor sets the table suffix, so each instance built this way works on its
	 * own pm_db_ table.
	 */
	public PlayMusicToDBPersistence(Context context, String tableName) {
		super(context);
		mTableName = tableName;
	}

	@Override
	public synchronized void close() {

	}

	/**
	 * Passes the prefixed table name to the inherited builder; any exception is printed and
	 * swallowed, so callers get no failure signal.
	 */
	public void createDBTable() {
		try {
			buildPlayMusicTableCreateSQL(getTableName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据条件删除记录
	 */
	@Override
	public int delete(Expression expression) {
		// The expression must be non-null because toSql is called without a check, unlike query;
		// the result is the number of rows removed.
		String where = expression.toSql();
		return db.delete(getTableName(), where, null);
	}

	@Override
	public String getTableName() {
		// For example, a suffix of history gives the table pm_db_history.
		return "pm_db_" + mTableName;
	}

	@Override
	public long insert(Cache cache) {
		final ContentValues values = getContentValues(cache);
		// Stays -1 if insert throws, which matches the -1 that SQLiteDatabase.insert itself
		// returns on failure, so callers test for -1 either way.
		long id = -1L;
		try {
			id = db.insert(getTableName(), null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public int merge(Cache cache) {
		return 0;
	}

	@Override
	public void open() {
		openDatabase();
	}

	@Override
	public List query(Expression expression) {
		// A null expression leaves the where clause null, which makes the query return every row
		// of the table.
		String where = null;
		if (expression != null) {
			where = expression.toSql();
		}
		// The read runs inside a transaction begun here and ended after the loop. Nothing is
		// written, so ending it without marking success changes no data.
		db.beginTransaction();
		Cursor cursor = db.query(false, getTableName(), null, where, null, null,
				null, null, null);
		List result = new ArrayList();
		if (cursor.moveToFirst()) {
			do {
				PlayMusicHistory pls = new PlayMusicHistory();
				// Each column is found by name on every row. A column missing from the result
				// gives index -1, and the read then fails.
				pls.setId(cursor.getString(cursor
						.getColumnIndex(PlayMusicHistoryColumns.id.toString())));
				pls.setFilePath(cursor.getString(cursor
						.getColumnIndex(PlayMusicHistoryColumns.filePath
								.toString())));
				pls.setSongid(cursor.getString(cursor
						.getColumnIndex(PlayMusicHistoryColumns.songid
								.toString())));
				pls.setSong_name(cursor.getString(cursor
						.getColumnIndex(PlayMusicHistoryColumns.song_name
								.toString())));
				pls.setSinger(cursor.getString(cursor
						.getColumnIndex(PlayMusicHistoryColumns.singer
								.toString())));
				pls.setSong_preview_url(cursor.getString(cursor
						.getColumnIndex(PlayMusicHistoryColumns.song_preview_url
								.toString())));
				pls.setSong_page_url(cursor.getString(cursor
						.getColumnIndex(PlayMusicHistoryColumns.song_page_url
								.toString())));
				pls.setCopyright(cursor.getString(cursor
						.getColumnIndex(PlayMusicHistoryColumns.copyright
								.toString())));
				pls.setContentid(cursor.getString(cursor
						.getColumnIndex(PlayMusicHistoryColumns.contentid
								.toString())));
				pls.setImg(cursor.getString(cursor
						.getColumnIndex(PlayMusicHistoryColumns.img.toString())));
				// type and limittime are read as ints and lastplaytime as a long. The remaining
				// columns are read as strings.
				pls.setType(cursor.getInt(cursor
						.getColumnIndex(PlayMusicHistoryColumns.type
								.toString())));
				pls.setLimit(cursor.getInt(cursor
						.getColumnIndex(PlayMusicHistoryColumns.limittime
								.toString())));
				pls.setLastplaytime(cursor.getLong(cursor
						.getColumnIndex(PlayMusicHistoryColumns.lastplaytime
								.toString())));
				result.add(pls);
			} while (cursor.moveToNext());
		}
		db.endTransaction();
		// The cursor is closed only after the transaction ends. An exception in the loop skips
		// both steps.
		cursor.close();
		return result;
	}

	/**
	 * Runs caller-supplied SQL as is, with no bound arguments. The statement must return every
	 * PlayMusicHistory column by name, or getColumnIndex gives -1 and the read fails.
	 */
	public List query(String sql) {
		List result = new ArrayList();
		db.beginTransaction();
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			do {
				PlayMusicHistory pls = new PlayMusicHistory();

				int index = cursor
						.getColumnIndex(PlayMusicHistoryColumns.id.toString());
				String id = cursor.getString(index);
				pls.setId(id);

				index = cursor
						.getColumnIndex(PlayMusicHistoryColumns.filePath
								.toString());
				String filePath = cursor.getString(index);
				pls.setFilePath(filePath);

				index = cursor.getColumnIndex(PlayMusicHistoryColumns.songid
						.toString());
				String songid = cursor.getString(index);
				pls.setSongid(songid);

				index = cursor.getColumnIndex(PlayMusicHistoryColumns.song_name
						.toString());
				String song_name = cursor.getString(index);
				pls.setSong_name(song_name);

				index = cursor
						.getColumnIndex(PlayMusicHistoryColumns.singer
								.toString());
				String singer = cursor.getString(index);
				pls.setSinger(singer);

				index = cursor
						.getColumnIndex(PlayMusicHistoryColumns.song_preview_url
								.toString());
				String song_preview_url = cursor.getString(index);
				pls.setSong_preview_url(song_preview_url);

				index = cursor
						.getColumnIndex(PlayMusicHistoryColumns.song_page_url
								.toString());
				String song_page_url = cursor.getString(index);
				pls.setSong_page_url(song_page_url);

				index = cursor
						.getColumnIndex(PlayMusicHistoryColumns.copyright
								.toString());
				String copyright = cursor.getString(index);
				pls.setCopyright(copyright);

				index = cursor
						.getColumnIndex(PlayMusicHistoryColumns.contentid
								.toString());
				String contentid = cursor.getString(index);
				pls.setContentid(contentid);

				index = cursor.getColumnIndex(PlayMusicHistoryColumns.img
						.toString());
				String img = cursor.getString(index);
				pls.setImg(img);

				index = cursor.getColumnIndex(PlayMusicHistoryColumns.type
						.toString());
				int type = cursor.getInt(index);
				pls.setType(type);

				index = cursor
						.getColumnIndex(PlayMusicHistoryColumns.limittime
								.toString());
				int limit = cursor.getInt(index);
				pls.setLimit(limit);

				index = cursor
						.getColumnIndex(PlayMusicHistoryColumns.lastplaytime
								.toString());
				int lastplaytime = cursor.getInt(index);
				pls.setLastplaytime(lastplaytime);

				result.add(pls);
			} while (cursor.moveToNext());
		}
		db.endTransaction();
		cursor.close();
		// Logs how many rows were mapped before returning them.
		Log.d("list size = " + result.size());
		return result;
	}

	@Override
	public int update(String key, Cache cache) {
		// Matches the row by its id column. The key is bound as a parameter rather than
		// concatenated into the SQL.
		final String whereClause = "id=?";
		final ContentValues values = getContentValues(cache);
		// Returns the number of rows changed, 0 when no id matches. The values also include the id
		// column, so a cache whose id differs from key moves the row to a new id.
		int affected = db.update(getTableName(), values, whereClause,
				new String[] { String.valueOf(key) });
		return affected;
	}

	@Override
	public int update(String key, Cache cache, String[] selectionArgs) {
		return 0;
	}

	/**
	 * The cache must be a MusicFile, or the cast throws ClassCastException. The column set here is
	 * shared by insert and update.
	 */
	private ContentValues getContentValues(Cache cache) {
		ContentValues values = new ContentValues();
		MusicFile pls = (MusicFile) cache;
		values.put(PlayMusicHistoryColumns.id.toString(), pls.getId());
		values.put(PlayMusicHistoryColumns.filePath.toString(),
				pls.getFilePath());
		values.put(PlayMusicHistoryColumns.songid.toString(), pls.getSongid());
		values.put(PlayMusicHistoryColumns.song_name.toString(),
				pls.getSong_name());
		values.put(PlayMusicHistoryColumns.singer.toString(), pls.getSinger());
		values.put(PlayMusicHistoryColumns.song_preview_url.toString(),
				pls.getSong_preview_url());
		values.put(PlayMusicHistoryColumns.song_page_url.toString(),
				pls.getSong_page_url());
		values.put(PlayMusicHistoryColumns.copyright.toString(),
				pls.getCopyright());
		values.put(PlayMusicHistoryColumns.contentid.toString(),
				pls.getContentid());
		values.put(PlayMusicHistoryColumns.img.toString(), pls.getImg());
		values.put(PlayMusicHistoryColumns.limittime.toString(), pls.getLimit());
		values.put(PlayMusicHistoryColumns.type.toString(), pls.getType());
		values.put(PlayMusicHistoryColumns.lastplaytime.toString(), "");
		return values;
	}

}
