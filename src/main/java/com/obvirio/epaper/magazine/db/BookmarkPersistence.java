/*
 * Persists reading bookmarks in the "bookmarks" table. insert writes a Bookmark's magazine id,
 * position, percent, description and creation time, and query rebuilds Bookmark objects from those
 * columns plus the row id. Reads and deletions are filtered by an Expression rendered to SQL.
 * close is an empty override, so the inherited handle stays as it is.
 */
package com.obvirio.epaper.magazine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvirio.epaper.magazine.entity.Bookmark;
import com.obvirio.epaper.magazine.entity.Cache;

import java.util.ArrayList;
import java.util.List;

public class BookmarkPersistence extends DatabaseHelper implements
		CachePersistence {

	public BookmarkPersistence(Context context) {
		super(context);
	}

	public BookmarkPersistence(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, factory);
	}

	@Override
	public synchronized void close() {

	}

	@Override
	public int delete(Expression e) {
		// e must be non-null, since toSql is called on it without a check.
		String where = e.toSql();
		return db.delete(getTableName(), where, null);
	}

	@Override
	public String getTableName() {
		return "bookmarks";
	}

	@Override
	public long insert(Cache c) {
		// No id value is put, so the row's id comes from the table, and query later reports it
		// through setBmId.
		ContentValues v = new ContentValues();
		Bookmark bookmark = (Bookmark) c;
		v.put(BookmarkColumns.magId.toString(), bookmark.getMagId());
		v.put(BookmarkColumns.position.toString(), bookmark.getPosition());
		v.put(BookmarkColumns.percent.toString(), bookmark.getPercent());
		v.put(BookmarkColumns.description.toString(),
				bookmark.getDescription());
		// The bookmark's create time is stored in the createTaskTime column, which query reads
		// back with getLong.
		v.put(BookmarkColumns.createTaskTime.toString(),
				bookmark.getCreateTime());
		return db.insert(getTableName(), null, v);
	}

	@Override
	public int merge(Cache c) {
		return 0;
	}

	@Override
	public void open() {
		this.openDatabase();

	}

	@SuppressWarnings("unguarded")
	@Override
	public List query(Expression e) {
		// A null expression gives a null selection and returns every bookmark. The cursor is
		// closed before returning, and no match yields an empty list.
		String sql = e != null ? e.toSql() : null;
		Cursor cursor = db.query(false, getTableName(), null, sql, null, null,
				null, null, null);
		List bms = new ArrayList();
		if (cursor.moveToFirst()) {
			do {
				Bookmark bookmark = new Bookmark();
				bookmark.setBmId(cursor.getInt(cursor
						.getColumnIndex(BookmarkColumns.id.toString())));
				bookmark
						.setMagId(cursor.getString(cursor
								.getColumnIndex(BookmarkColumns.magId
										.toString())));
				bookmark.setPosition(cursor.getInt(cursor
						.getColumnIndex(BookmarkColumns.position.toString())));
				// Percent is read back with getFloat and position with getInt.
				bookmark.setPercent(cursor.getFloat(cursor
						.getColumnIndex(BookmarkColumns.percent.toString())));
				bookmark.setDescription(cursor.getString(cursor
						.getColumnIndex(BookmarkColumns.description.toString())));
				bookmark.setCreateTime(cursor.getLong(cursor
						.getColumnIndex(BookmarkColumns.createTaskTime
								.toString())));
				bms.add(bookmark);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return bms;
	}

	@Override
	public int update(String id, Cache c) {
		return 0;
	}

	@Override
	public int update(String id, Cache c, String[] columns) {
		return 0;
	}

}
