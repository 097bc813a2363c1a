/*
 * Keeps recommended magazines in the fixed table t_recommend. Each Magazine is mapped to the
 * columns named by RecommendColumns, and rows are mapped back the same way. The magazine id goes
 * to pid and the magazine name to type. Every read and write holds the inherited dbLock for its
 * whole run, so calls through instances that share that lock do not interleave.
 */
package com.obvirio.epaper.magazine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.Magazine;

import java.util.ArrayList;
import java.util.List;

public class RecommendPersistence extends DatabaseHelper implements
		CachePersistence {

	public RecommendPersistence(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, factory);
	}

	public RecommendPersistence(Context context) {
		super(context);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public int delete(Expression expression) {
		// The expression must be non-null because toSql is called unguarded. The count of deleted
		// rows is returned while the lock is still held.
		synchronized (dbLock) {
			String where = expression.toSql();
			return db.delete(getTableName(), where, null);
		}
	}

	@Override
	public String getTableName() {
		return "t_recommend";
	}

	@SuppressWarnings("rawtypes")
	@Override
	public long insert(Cache cache) {
		// The cache must be a Magazine, or the cast throws. The returned id is the new row id, or
		// -1 if SQLiteDatabase.insert fails.
		synchronized (dbLock) {
			final ContentValues values = new ContentValues();
			Magazine mg = (Magazine) cache;
			values.put(RecommendColumns.pid.toString(), mg.getId());
			values.put(RecommendColumns.title.toString(), mg.getProductName());
			values.put(RecommendColumns.url.toString(), mg.getUrl());
			values.put(RecommendColumns.coverurl.toString(), mg.getCoverPath());
			values.put(RecommendColumns.info.toString(), mg.getDescription());
			// The subscribed flag is stored as-is and read back with getInt in both query methods.
			values.put(RecommendColumns.subscribe.toString(),
							mg.getSubcribed());
			values.put(RecommendColumns.type.toString(),
					mg.getMagazineName());
			final long id = db.insert(getTableName(), null, values);
			return id;
		}
	}

	@Override
	public int merge(Cache cache) {
		return 0;
	}

	@Override
	public void open() {
		openDatabase();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List query(Expression expression) {
		// A null expression leaves the where clause null, so every recommended row is returned.
		// The cursor is closed before the lock is released.
		synchronized (dbLock) {
			String where = null;
			if (expression != null) {
				where = expression.toSql();
			}
			Cursor cursor = db.query(false, getTableName(), null, where, null,
					null, null, null, null);
			List result = new ArrayList();
			if (cursor.moveToFirst()) {
				do {
					Magazine entity = new Magazine();
					// Columns are looked up by name on every row. A column absent from the result
					// gives index -1, and the getter then fails.
					final String productID = cursor
							.getString(cursor
									.getColumnIndex(RecommendColumns.pid
											.toString()));
					entity.setId(productID);
					entity.setProductName(cursor.getString(cursor
							.getColumnIndex(RecommendColumns.title.toString())));
					entity.setUrl(cursor.getString(cursor
							.getColumnIndex(RecommendColumns.url.toString())));
					entity.setCoverPath(cursor.getString(cursor
							.getColumnIndex(RecommendColumns.coverurl
									.toString())));
					entity.setDescription(cursor.getString(cursor
							.getColumnIndex(RecommendColumns.info.toString())));
					entity.setSubcribed(cursor.getInt(cursor
							.getColumnIndex(RecommendColumns.subscribe
									.toString())));
					entity.setMagazineName(cursor.getString(cursor
							.getColumnIndex(RecommendColumns.type.toString())));
					result.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();
			return result;
		}
	}

	/**
	 * Runs caller-supplied SQL without bound arguments. The result must carry all seven
	 * RecommendColumns by name for the mapping below to succeed.
	 */
	public List query(String sql) {
		synchronized (dbLock) {
			List result = new ArrayList();
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					Magazine entity = new Magazine();
					final String productID = cursor
							.getString(cursor
									.getColumnIndex(RecommendColumns.pid
											.toString()));
					entity.setId(productID);
					entity.setProductName(cursor.getString(cursor
							.getColumnIndex(RecommendColumns.title.toString())));
					entity.setUrl(cursor.getString(cursor
							.getColumnIndex(RecommendColumns.url.toString())));
					entity.setCoverPath(cursor.getString(cursor
							.getColumnIndex(RecommendColumns.coverurl
									.toString())));
					entity.setDescription(cursor.getString(cursor
							.getColumnIndex(RecommendColumns.info.toString())));
					entity.setSubcribed(cursor.getInt(cursor
							.getColumnIndex(RecommendColumns.subscribe
									.toString())));
					entity.setMagazineName(cursor.getString(cursor
							.getColumnIndex(RecommendColumns.type.toString())));
					result.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();
			return result;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public int update(String key, Cache cache) {
		synchronized (dbLock) {
			// Enum concatenation uses toString, so this builds a pid=? clause. It matches on the
			// magazine id stored by insert, not on a row id.
			final String whereClause = RecommendColumns.pid + "=?";
			final ContentValues values = new ContentValues();
			Magazine mg = (Magazine) cache;
			values.put(RecommendColumns.pid.toString(), mg.getId());
			values.put(RecommendColumns.title.toString(), mg.getProductName());
			values.put(RecommendColumns.url.toString(), mg.getUrl());
			values.put(RecommendColumns.coverurl.toString(), mg.getCoverPath());
			values.put(RecommendColumns.info.toString(), mg.getDescription());
			values.put(RecommendColumns.subscribe.toString(),
					mg.getSubcribed());
			values.put(RecommendColumns.type.toString(),
					mg.getMagazineName());
			// Returns the count of changed rows, 0 when no pid matches. pid is rewritten too, so a
			// Magazine whose id differs from key changes the row's pid.
			int affected = db.update(getTableName(), values, whereClause,
					new String[] { String.valueOf(key) });
			return affected;
		}

	}

	@Override
	public int update(String key, Cache cache, String[] selectionArgs) {
		return 0;
	}

}
