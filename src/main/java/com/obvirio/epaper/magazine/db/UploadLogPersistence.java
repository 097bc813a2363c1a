/*
 * Stores and reads upload log records in the SQLite table "upload_log", using the database handle
 * and dbLock inherited from DatabaseHelper. insert, delete and both query methods hold dbLock for
 * their whole body, so they never run at the same time on one instance. insert turns a Cache,
 * which must be an UploadLog, into column values. The two query methods each turn every cursor row
 * back into a new UploadLog. merge and both update methods return fixed values and do not touch
 * the table.
 */
package com.obvirio.epaper.magazine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvirio.epaper.floating.UploadLog;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.log.Log;

import java.util.ArrayList;
import java.util.List;

public class UploadLogPersistence extends DatabaseHelper implements
        CachePersistence {
	private static final String TAG_ULP = "ulp";

    public UploadLogPersistence(Context context) {
        super(context);
    }

    public UploadLogPersistence(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, factory);
    }

    /**
     * The body is empty, so calling close() on this class leaves the inherited database handle as
     * it is.
     */
    @Override
    public synchronized void close() {
    }

    @Override
    public int delete(Expression expression) {
        synchronized (dbLock) {
            // The expression's SQL becomes the WHERE clause with no bind arguments, and the result
            // is the number of rows SQLiteDatabase.delete reports as removed.
            String sql = expression.toSql();
            return db.delete(getTableName(), sql, null);
        }
    }

    @Override
    public String getTableName() {
        // Every statement in this class targets this name.
        return "upload_log";
    }

    @Override
    public long insert(Cache c) {
        // Stays -1 unless the insert below runs, and SQLiteDatabase.insert itself returns -1 when
        // the row cannot be written.
        long insertId = -1;
        Log.d(TAG_ULP, "insert1");
        synchronized (dbLock) {
            ContentValues values = new ContentValues();
            // id is assigned by the database
            UploadLog uploadLog = (UploadLog) c;
            values.put(UploadLogColumns.type.toString(), uploadLog.getType());
            values.put(UploadLogColumns.time.toString(), uploadLog.getTime());
            values.put(UploadLogColumns.contentid.toString(), uploadLog.getContentid());
            values.put(UploadLogColumns.durl.toString(), uploadLog.getDurl());
            values.put(UploadLogColumns.columnid.toString(),
                    uploadLog.getColumnid());
            values.put(UploadLogColumns.pid.toString(), uploadLog.getPid());
            Log.d(TAG_ULP, "insert");
            insertId = db.insert(getTableName(), null, values);
            Log.d(TAG_ULP, "insert id = " + insertId);
        }
        return insertId;
    }

    @Override
    public int merge(Cache org) {
        return 0;
    }

    @Override
    public void open() {
        openDatabase();
    }

    @Override
    public List query(Expression expression) {
        synchronized (dbLock) {
            String sql = null;
            // A null expression leaves the selection null, which makes SQLiteDatabase.query return
            // every row of the table.
            if (expression != null) {
                sql = expression.toSql();
            }
            // A null column list selects all columns, so every getColumnIndex lookup below can
            // find its column.
            Cursor cursor = db.query(false, getTableName(), null, sql, null,
                    null, null, null, null);
            List ret = new ArrayList();
            // An empty result makes moveToFirst false, and the method then returns an empty list
            // rather than null.
            if (cursor.moveToFirst()) {
                do {
                    UploadLog uploadLog = new UploadLog();
                    // The id column is read back as a String, even though insert leaves it for the
                    // database to assign.
                    uploadLog.setId(cursor.getString(cursor
                            .getColumnIndex(UploadLogColumns.id.toString())));
                    uploadLog.setType(cursor.getInt(cursor
                            .getColumnIndex(UploadLogColumns.type.toString())));
                    uploadLog.setTime(cursor.getLong(cursor
                            .getColumnIndex(UploadLogColumns.time.toString())));
                    uploadLog.setContentid(cursor.getString(cursor
                            .getColumnIndex(UploadLogColumns.contentid
                                    .toString())));
                    uploadLog.setDurl(cursor.getString(cursor
                            .getColumnIndex(UploadLogColumns.durl.toString())));
                    uploadLog.setColumnid(cursor.getString(cursor
                            .getColumnIndex(UploadLogColumns.columnid
                                    .toString())));
                    uploadLog.setPid(cursor.getString(cursor
                            .getColumnIndex(UploadLogColumns.pid.toString())));
                    ret.add(uploadLog);
                } while (cursor.moveToNext());
            }
            cursor.close();

            return ret;
        }
    }
    
    /**
     * Runs caller-written SQL with no bind arguments, so any values must already be inside the
     * string. The result set must carry columns with the same names as UploadLogColumns, because
     * each field is looked up by that name exactly as in query(Expression).
     */
    public List query(String sql) {
        synchronized (dbLock) {
            List ret = new ArrayList();
            
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    UploadLog uploadLog = new UploadLog();
                    uploadLog.setId(cursor.getString(cursor
                            .getColumnIndex(UploadLogColumns.id.toString())));
                    uploadLog.setType(cursor.getInt(cursor
                            .getColumnIndex(UploadLogColumns.type.toString())));
                    uploadLog.setTime(cursor.getLong(cursor
                            .getColumnIndex(UploadLogColumns.time.toString())));
                    uploadLog.setContentid(cursor.getString(cursor
                            .getColumnIndex(UploadLogColumns.contentid
                                    .toString())));
                    uploadLog.setDurl(cursor.getString(cursor
                            .getColumnIndex(UploadLogColumns.durl.toString())));
                    uploadLog.setColumnid(cursor.getString(cursor
                            .getColumnIndex(UploadLogColumns.columnid
                                    .toString())));
                    uploadLog.setPid(cursor.getString(cursor
                            .getColumnIndex(UploadLogColumns.pid.toString())));
                    ret.add(uploadLog);
                } while (cursor.moveToNext());
            }
            cursor.close();
            Log.d( "list size = " + ret.size());
            return ret;
        }
    }

    @Override
    public int update(String where, Cache cache) {
        return -1;
    }

    @Override
    public int update(String where, Cache cache, String[] bindArgs) {
        return 0;
    }

}
