/*
 * Stores magazine download tasks as rows of the magazine_task table and reads them back as
 * MagazineXebTask objects. open() must run first, because every operation uses the db handle it
 * prepares, and close() leaves that handle as it is. Writes go from a task through
 * getContentValues, which maps every field to a column, or through putValues, which maps one named
 * column. query turns each cursor row back into a task using the same column names. merge uses
 * existCache to choose between update and insert by id, so a caller can save a task without
 * knowing whether it is already stored.
 */
package com.obvirio.epaper.magazine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods that write rows cast the Cache they receive to MagazineXebTask before reading its
 * fields, so any other Cache type fails there with a ClassCastException.
 */
public class MagazineTaskPersistence extends DatabaseHelper implements CachePersistence {

	public MagazineTaskPersistence(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, factory);
	}

	public MagazineTaskPersistence(Context context) {
		super(context);
	}

	/**
	 * Reports whether a row with the task's id exists by counting matches rather than loading the
	 * row, and throws a bare RuntimeException when db has not been set up by open().
	 */
	private boolean existCache(Cache cache) {
		if (db == null) {
			throw new RuntimeException();
		}
		StringBuffer sql = new StringBuffer();
		// "nums" follows COUNT(*) with no AS, which SQLite accepts as a column alias; the count is
		// read back by that alias below, so both spellings must change together.
		sql.append("SELECT COUNT(*) ").append("nums");
		sql.append(" FROM ").append(getTableName());
		sql.append(" WHERE ").append(MagazineTaskColumns.id).append("=?");
		// The id is bound as a parameter, so its text is never spliced into the SQL.
		Cursor cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(cache.getId()) });
		// COUNT(*) yields a row, so this branch is the normal path and the false return after it
		// only runs if the cursor is empty.
		if (cursor.moveToFirst()) {
			int i = cursor.getInt(cursor.getColumnIndex("nums"));
			cursor.close();
			return i > 0;
		}
		cursor.close();
		return false;
	}

	/**
	 * Builds the full row for a task, with each field under its column name. Both insert and the
	 * full update use it, so a new column has to be added here, in putValues and in query.
	 */
	private ContentValues getContentValues(Cache cache) {
		ContentValues contentvalues = new ContentValues();
		MagazineXebTask xeb = (MagazineXebTask) cache;
		contentvalues.put(MagazineTaskColumns.id.toString(), xeb.getId());
		contentvalues.put(MagazineTaskColumns.url.toString(), xeb.getUrl());
		contentvalues.put(MagazineTaskColumns.magazineName.toString(), xeb.getMagazineName());
		contentvalues.put(MagazineTaskColumns.productName.toString(), xeb.getProductName());
		contentvalues.put(MagazineTaskColumns.productId.toString(), xeb.getProductId());
		contentvalues.put(MagazineTaskColumns.filePath.toString(), xeb.getFilePath());
		contentvalues.put(MagazineTaskColumns.productDate.toString(), xeb.getProductDate());
		contentvalues.put(MagazineTaskColumns.description.toString(), xeb.getDescription());
		contentvalues.put(MagazineTaskColumns.createTaskTime.toString(), xeb.getCreateTaskTime());
		contentvalues.put(MagazineTaskColumns.startDownloadTime.toString(), xeb.getStartDownloadTime());
		contentvalues.put(MagazineTaskColumns.finishDownloadTime.toString(), xeb.getFinishDownloadTime());
		contentvalues.put(MagazineTaskColumns.failureTimes.toString(), xeb.getFailureTimes());
		contentvalues.put(MagazineTaskColumns.fileSize.toString(), xeb.getFileSize());
		contentvalues.put(MagazineTaskColumns.pubTime.toString(), xeb.getPubTime());
		contentvalues.put(MagazineTaskColumns.price.toString(), xeb.getPrice());
		// SQLite has no boolean type, so lock is stored as 1 or 0, and query reads any value above
		// 0 as true.
		contentvalues.put(MagazineTaskColumns.lock.toString(), xeb.isLock() ? 1 : 0);
		contentvalues.put(MagazineTaskColumns.speed.toString(), xeb.getSpeed());
		contentvalues.put(MagazineTaskColumns.range.toString(), xeb.getRange());
		contentvalues.put(MagazineTaskColumns.status.toString(), xeb.getStatus());
		contentvalues.put(MagazineTaskColumns.pt.toString(), xeb.getPt());
		contentvalues.put(MagazineTaskColumns.repeat.toString(), xeb.getRepeat());
		contentvalues.put(MagazineTaskColumns.point.toString(), xeb.getPoint());
		contentvalues.put(MagazineTaskColumns.vType.toString(), xeb.getvType());
		contentvalues.put(MagazineTaskColumns.skinId.toString(), xeb.getSkinId());

		// These two keys come from MagazineColumns, not MagazineTaskColumns, so their column names
		// are whatever that enum defines.
		contentvalues.put(MagazineColumns.classificationId.toString(), xeb.getClassificationId());
		contentvalues.put(MagazineColumns.classificationName.toString(), xeb.getClassificationName());
		return contentvalues;
	}

	/**
	 * Puts the value of just the one named column into values, and a name that matches no branch
	 * leaves values unchanged. The key written is always the enum's own string, so the stored
	 * column name does not depend on the caller's text beyond the match.
	 */
	private void putValues(ContentValues values, String column, MagazineXebTask xeb) {
		if (column.equals(MagazineTaskColumns.id.toString())) {
			values.put(MagazineTaskColumns.id.toString(), xeb.getId());
		} else if (column.equals(MagazineTaskColumns.url.toString())) {
			values.put(MagazineTaskColumns.url.toString(), xeb.getUrl());
		} else if (column.equals(MagazineTaskColumns.magazineName.toString())) {
			values.put(MagazineTaskColumns.magazineName.toString(), xeb.getMagazineName());
		} else if (column.equals(MagazineTaskColumns.productName.toString())) {
			values.put(MagazineTaskColumns.productName.toString(), xeb.getProductName());
		} else if (column.equals(MagazineTaskColumns.productId.toString())) {
			values.put(MagazineTaskColumns.productId.toString(), xeb.getProductId());
		} else if (column.equals(MagazineTaskColumns.filePath.toString())) {
			values.put(MagazineTaskColumns.filePath.toString(), xeb.getFilePath());
		} else if (column.equals(MagazineTaskColumns.productDate.toString())) {
			values.put(MagazineTaskColumns.productDate.toString(), xeb.getProductDate());
		} else if (column.equals(MagazineTaskColumns.description.toString())) {
			values.put(MagazineTaskColumns.description.toString(), xeb.getDescription());
		} else if (column.equals(MagazineTaskColumns.createTaskTime.toString())) {
			values.put(MagazineTaskColumns.createTaskTime.toString(), xeb.getCreateTaskTime());
		} else if (column.equals(MagazineTaskColumns.startDownloadTime.toString())) {
			values.put(MagazineTaskColumns.startDownloadTime.toString(), xeb.getStartDownloadTime());
		} else if (column.equals(MagazineTaskColumns.finishDownloadTime.toString())) {
			values.put(MagazineTaskColumns.finishDownloadTime.toString(), xeb.getFinishDownloadTime());
		} else if (column.equals(MagazineTaskColumns.failureTimes.toString())) {
			values.put(MagazineTaskColumns.failureTimes.toString(), xeb.getFailureTimes());
		} else if (column.equals(MagazineTaskColumns.fileSize.toString())) {
			values.put(MagazineTaskColumns.fileSize.toString(), xeb.getFileSize());
		} else if (column.equals(MagazineTaskColumns.pubTime.toString())) {
			values.put(MagazineTaskColumns.pubTime.toString(), xeb.getPubTime());
		} else if (column.equals(MagazineTaskColumns.price.toString())) {
			values.put(MagazineTaskColumns.price.toString(), xeb.getPrice());
		} else if (column.equals(MagazineTaskColumns.lock.toString())) {
			values.put(MagazineTaskColumns.lock.toString(), xeb.isLock() ? 1 : 0);
		} else if (column.equals(MagazineTaskColumns.range.toString())) {
			values.put(MagazineTaskColumns.range.toString(), xeb.getRange());
		} else if (column.equals(MagazineTaskColumns.speed.toString())) {
			values.put(MagazineTaskColumns.speed.toString(), xeb.getSpeed());
		} else if (column.equals(MagazineTaskColumns.status.toString())) {
			values.put(MagazineTaskColumns.status.toString(), xeb.getStatus());
		} else if (column.equals(MagazineTaskColumns.pt.toString())) {
			values.put(MagazineTaskColumns.pt.toString(), xeb.getPt());
		} else if (column.equals(MagazineTaskColumns.repeat.toString())) {
			values.put(MagazineTaskColumns.repeat.toString(), xeb.getRepeat());
		} else if (column.equals(MagazineTaskColumns.point.toString())) {
			values.put(MagazineTaskColumns.point.toString(), xeb.getPoint());
		} else if (column.equals(MagazineTaskColumns.vType.toString())) {
			values.put(MagazineTaskColumns.vType.toString(), xeb.getvType());
		} else if (column.equals(MagazineTaskColumns.skinId.toString())) {
			values.put(MagazineTaskColumns.skinId.toString(), xeb.getSkinId());
		} else if (column.equals(MagazineTaskColumns.classificationId.toString())) {
			values.put(MagazineColumns.classificationId.toString(), xeb.getClassificationId());
		} else if (column.equals(MagazineTaskColumns.classificationName.toString())) {
			values.put(MagazineColumns.classificationName.toString(), xeb.getClassificationName());
		}
	}

	/**
	 * Overrides the inherited close with an empty body, so calling close on this object leaves the
	 * database handle as it was.
	 */
	@Override
	public synchronized void close() {
		
	}

	@Override
	public int delete(Expression expression) {
		// The expression's SQL text becomes the where clause with no bound arguments, and a null
		// expression throws a NullPointerException here.
		String where = expression.toSql();
		// Returns the number of rows deleted.
		return db.delete(getTableName(), where, null);
	}

	@Override
	public String getTableName() {
		// Every statement in this class uses this table name.
		return "magazine_task";
	}

	@Override
	public long insert(Cache cache) {
		ContentValues contentvalues = getContentValues(cache);
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return db.insert(getTableName(), null, contentvalues);
	}

	@Override
	public int merge(Cache cache) {
		// Checking first means that saving the same id again rewrites its row instead of adding a
		// second one.
		boolean bfalse = existCache(cache);
		int ii = -1;
		if (bfalse) {
			ii = update(cache.getId(), cache);
		} else {
			ii = (int)insert(cache);
		}
		// Collapses both paths to 1 or 0. An update that changes one row gives 1, an insert
		// returning row id 7 gives 1, and a failed insert returning -1 gives 0.
		return ii > 0 ? 1 : 0;
	}

	@Override
	public void open() {
		// Sets up the db handle that the other methods use, so call it before any of them.
		openDatabase();
	}

	@Override
	public List query(Expression expression) {
		// With no expression the where clause stays null, so every row of the table is returned.
		String where = null;
		if (expression != null) {
			where = expression.toSql();
		}

		// A null column list selects every column, and no ordering is given, so the list follows
		// whatever order SQLite returns.
		Cursor cursor = db.query(false, getTableName(), null, where, null, null, null, null, null);
		List<MagazineXebTask> list = new ArrayList<MagazineXebTask>();
		// An empty result skips the loop and yields an empty list, not null.
		if (cursor.moveToFirst())
			do {
				// Each row is copied field by field into a new task, reading the same column names
				// that getContentValues writes.
				MagazineXebTask xeb = new MagazineXebTask();
				xeb.setId(cursor.getString(cursor.getColumnIndex(MagazineTaskColumns.id.toString())));
				xeb.setUrl(cursor.getString(cursor.getColumnIndex(MagazineTaskColumns.url.toString())));
				xeb.setMagazineName(cursor.getString(cursor.getColumnIndex(MagazineTaskColumns.magazineName
						.toString())));
				xeb.setProductName(cursor.getString(cursor.getColumnIndex(MagazineTaskColumns.productName.toString())));
				xeb.setProductId(cursor.getString(cursor.getColumnIndex(MagazineTaskColumns.productId.toString())));
				xeb.setFilePath(cursor.getString(cursor.getColumnIndex(MagazineTaskColumns.filePath.toString())));
				xeb.setProductDate(cursor.getString(cursor.getColumnIndex(MagazineTaskColumns.productDate.toString())));
				xeb.setDescription(cursor.getString(cursor.getColumnIndex(MagazineTaskColumns.description.toString())));
				xeb.setCreateTaskTime(cursor
						.getLong(cursor.getColumnIndex(MagazineTaskColumns.createTaskTime.toString())));
				xeb.setStartDownloadTime(cursor.getLong(cursor.getColumnIndex(MagazineTaskColumns.startDownloadTime
						.toString())));
				xeb.setFinishDownloadTime(cursor.getLong(cursor.getColumnIndex(MagazineTaskColumns.finishDownloadTime
						.toString())));
				xeb.setFailureTimes(cursor.getInt(cursor.getColumnIndex(MagazineTaskColumns.failureTimes.toString())));
				xeb.setFileSize(cursor.getLong(cursor.getColumnIndex(MagazineTaskColumns.fileSize.toString())));
				xeb.setPubTime(cursor.getLong(cursor.getColumnIndex(MagazineTaskColumns.pubTime.toString())));

				xeb.setPrice(cursor.getInt(cursor.getColumnIndex(MagazineTaskColumns.price.toString())));
				// Any stored value above 0 counts as locked, which matches the 1 or 0 written on
				// save.
				xeb.setLock(cursor.getInt(cursor.getColumnIndex(MagazineTaskColumns.lock.toString())) > 0);
				xeb.setRange(cursor.getLong(cursor.getColumnIndex(MagazineTaskColumns.range.toString())));
				xeb.setSpeed(cursor.getInt(cursor.getColumnIndex(MagazineTaskColumns.speed.toString())));
				xeb.setStatus(cursor.getInt(cursor.getColumnIndex(MagazineTaskColumns.status.toString())));

				xeb.setPt(cursor.getInt(cursor.getColumnIndex(MagazineTaskColumns.pt.toString())));
				xeb.setRepeat(cursor.getInt(cursor.getColumnIndex(MagazineTaskColumns.repeat.toString())));
				xeb.setPoint(cursor.getInt(cursor.getColumnIndex(MagazineTaskColumns.point.toString())));
				xeb.setvType(cursor.getString(cursor.getColumnIndex(MagazineTaskColumns.vType.toString())));
				xeb.setSkinId(cursor.getString(cursor.getColumnIndex(MagazineTaskColumns.skinId.toString())));

				xeb.setClassificationId(cursor.getString(cursor.getColumnIndex(MagazineColumns.classificationId
						.toString())));
				xeb.setClassificationName(cursor.getString(cursor
						.getColumnIndex(MagazineColumns.classificationName.toString())));
				list.add(xeb);
			} while (cursor.moveToNext());
		// The cursor is closed before returning, so the list holds plain objects that no longer
		// depend on it.
		cursor.close();
		return list;
	}

	/**
	 * Rewrites every column of the row whose id matches the argument, including the id column,
	 * which takes the task's own id. Returns the number of rows changed, so 0 means no row had
	 * that id.
	 */
	@Override
	public int update(String id, Cache cache) {
		// The column is written here as the literal "id" rather than through the enum, so the enum
		// constant and this text must keep the same spelling.
		String where = "id=?";
		ContentValues contentvalues = getContentValues(cache);
		return db.update(getTableName(), contentvalues, where, new String[] { String.valueOf(id) });
	}

	/**
	 * Partial update that writes only the columns named in args, taking their values from the
	 * task; a null args falls back to the full update.
	 */
	@Override
	public int update(String id, Cache cache, String args[]) {
		String where = "id=?";
		ContentValues contentvalues = new ContentValues();
		MagazineXebTask xeb = (MagazineXebTask) cache;
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				// Each requested name is compared against every enum constant, so a name not in
				// MagazineTaskColumns adds nothing and a repeated name writes the same key again.
				// For example, args {"status", "speed"} writes only those two columns.
				MagazineTaskColumns cs[] = MagazineTaskColumns.values();
				for (MagazineTaskColumns c : cs) {
					if (c.toString().equals(args[i])) {
						putValues(contentvalues, c.toString(), xeb);
					}
				}
			}
			// args lists the columns to write; only the id is bound to the where clause
			return db.update(getTableName(), contentvalues, where, new String[] { String.valueOf(id) });
		}
		// With no column list, the whole row is rewritten.
		return update(id, cache);
	}
}
