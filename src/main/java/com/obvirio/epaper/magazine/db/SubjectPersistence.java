/*
 * Persists Subject entries in the table subject. Each Subject's fields are written as columns
 * named by SubjectColumns, and rows are read back into new Subject objects. The TYPE enum is
 * stored through its integer code and restored by a switch. Every method that touches the database
 * holds the inherited dbLock, so inserts, updates, deletes and reads issued through it run one at
 * a time.
 */
package com.obvirio.epaper.magazine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.Subject;
import com.obvirio.epaper.magazine.entity.Subject.TYPE;

import java.util.ArrayList;
import java.util.List;

public class SubjectPersistence extends DatabaseHelper implements
		CachePersistence {

	public SubjectPersistence(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, factory);
	}

	public SubjectPersistence(Context context) {
		super(context);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public int delete(Expression expression) {
		synchronized (dbLock) {
			// The expression must be non-null because toSql is called without a check. The method
			// returns how many rows were deleted.
			String where = expression.toSql();
			return db.delete(getTableName(), where, null);
		}
	}

	@Override
	public String getTableName() {
		return "subject";
	}

	@SuppressWarnings("rawtypes")
	@Override
	public long insert(Cache cache) {
		synchronized (dbLock) {
			final ContentValues values = new ContentValues();
			// The cache must be a Subject, or the cast throws. Its getType() must be non-null,
			// since getType().getType() is dereferenced to get the stored integer.
			Subject ss = (Subject) cache;
			values.put(SubjectColumns.id.toString(), ss.getId());
			values.put(SubjectColumns.comp_id.toString(), ss.getComp_id());
			values.put(SubjectColumns.type.toString(), ss.getType().getType());
			values.put(SubjectColumns.title.toString(), ss.getTitle());
			values.put(SubjectColumns.subtitle.toString(), ss.getSubtitle());
			values.put(SubjectColumns.url.toString(), ss.getUrl());
			values.put(SubjectColumns.coverurl.toString(), ss.getCoverurl());
			values.put(SubjectColumns.topicurl.toString(), ss.getTopicUrl());
			values.put(SubjectColumns.commenturl.toString(), ss.getCommentUrl());
			values.put(SubjectColumns.cnum.toString(), ss.getCnum());
			// Returns the new row id, or -1 if SQLiteDatabase.insert reports failure.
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
		synchronized (dbLock) {
			// A null expression means no where clause, so every subject row is returned.
			String where = null;
			if (expression != null) {
				where = expression.toSql();
			}
			Cursor cursor = db.query(false, getTableName(), null, where, null,
					null, null, null, null);
			List result = new ArrayList();
			if (cursor.moveToFirst()) {
				do {
					Subject entity = new Subject();
					final String id = cursor.getString(cursor
							.getColumnIndex(SubjectColumns.id.toString()));
					entity.setId(id);
					entity.setComp_id(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.comp_id.toString())));
					int value = cursor.getInt(cursor
							.getColumnIndex(SubjectColumns.type.toString()));
					// The stored integer maps back to a TYPE: 0 to MAGAZINE, 1 to MUSIC and 2 to
					// SINGLE. Any other value matches no case and leaves the entity's type as the
					// new Subject had it.
					switch (value) {
					case 0:
						entity.setType(TYPE.MAGAZINE);
						break;
					case 1:
						entity.setType(TYPE.MUSIC);
						break;
					case 2:
						entity.setType(TYPE.SINGLE);
						break;
					}
					entity.setTitle(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.title.toString())));
					entity.setSubtitle(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.subtitle.toString())));
					entity.setUrl(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.url.toString())));
					entity.setCoverurl(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.coverurl.toString())));
					entity.setTopicUrl(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.topicurl.toString())));
					entity.setCommentUrl(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.commenturl
									.toString())));
					// cnum is read back as a string, whatever type getCnum produced on write.
					entity.setCnum(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.cnum.toString())));
					result.add(entity);
				} while (cursor.moveToNext());
			}
			// The cursor is closed inside the lock, so no other dbLock holder runs while it is
			// open.
			cursor.close();
			return result;
		}
	}

	/**
	 * Executes caller-supplied SQL without bound arguments. The statement must return every
	 * SubjectColumns column by name, because a missing one yields index -1 and the read fails.
	 */
	public List query(String sql) {
		synchronized (dbLock) {
			List result = new ArrayList();
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					Subject entity = new Subject();
					final String id = cursor.getString(cursor
							.getColumnIndex(SubjectColumns.id.toString()));
					entity.setId(id);
					entity.setComp_id(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.comp_id.toString())));
					int value = cursor.getInt(cursor
							.getColumnIndex(SubjectColumns.type.toString()));
					// Same integer-to-TYPE mapping as the expression query; unknown codes leave
					// the type unset.
					switch (value) {
					case 0:
						entity.setType(TYPE.MAGAZINE);
						break;
					case 1:
						entity.setType(TYPE.MUSIC);
						break;
					case 2:
						entity.setType(TYPE.SINGLE);
						break;
					}
					entity.setTitle(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.title.toString())));
					entity.setSubtitle(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.subtitle.toString())));
					entity.setUrl(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.url.toString())));
					entity.setCoverurl(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.coverurl.toString())));
					entity.setTopicUrl(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.topicurl.toString())));
					entity.setCommentUrl(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.commenturl
									.toString())));
					entity.setCnum(cursor.getString(cursor
							.getColumnIndex(SubjectColumns.cnum.toString())));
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
			// Builds the id=? clause through the enum's toString. The key is passed as the bound
			// argument.
			final String whereClause = SubjectColumns.id + "=?";
			final ContentValues values = new ContentValues();
			Subject ss = (Subject) cache;
			values.put(SubjectColumns.id.toString(), ss.getId());
			values.put(SubjectColumns.comp_id.toString(), ss.getComp_id());
			values.put(SubjectColumns.type.toString(), ss.getType().getType());
			values.put(SubjectColumns.title.toString(), ss.getTitle());
			values.put(SubjectColumns.subtitle.toString(), ss.getSubtitle());
			values.put(SubjectColumns.url.toString(), ss.getUrl());
			values.put(SubjectColumns.coverurl.toString(), ss.getCoverurl());
			values.put(SubjectColumns.topicurl.toString(), ss.getTopicUrl());
			values.put(SubjectColumns.commenturl.toString(), ss.getCommentUrl());
			values.put(SubjectColumns.cnum.toString(), ss.getCnum());
			// Returns the number of rows changed, 0 when no id matches. The id column is rewritten
			// as well, so a Subject whose id differs from key renames the row.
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
