/*
 * Stores Magazine records in the SQLite table "magazine" and reads them back, implementing
 * CachePersistence on top of DatabaseHelper. Writes go through getContentValues, which flattens a
 * Magazine into column/value pairs. Both query methods rebuild Magazine objects from cursor rows
 * using the same column names, so the write and read mappings must change together. open delegates
 * to the inherited openDatabase, and every read and write goes through the inherited db field.
 * update and isExisted match rows on the id column with the id bound as a parameter, while delete
 * and query(Expression) put the expression's SQL text directly into the where clause.
 */
package com.obvirio.epaper.magazine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance works only on the magazine table, and every Cache passed to insert or update must
 * be a Magazine.
 */
public class LocalMagazinePersistence extends DatabaseHelper implements
        CachePersistence {

    public LocalMagazinePersistence(Context context) {
        super(context);

    }

    /**
     * Also hands a cursor factory to DatabaseHelper, for callers that want the database to build
     * their own Cursor subclass.
     */
    public LocalMagazinePersistence(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, factory);

    }

    /**
     * Builds the column/value set keyed by MagazineColumns names. insert and update both use it,
     * so both write the same set of columns.
     */
    private ContentValues getContentValues(Cache cache) {
        ContentValues initialValues = new ContentValues();
        // Passing any Cache that is not a Magazine throws ClassCastException here, before anything
        // reaches the database.
        Magazine entity = (Magazine) cache;
        // id is written as an ordinary column value, so update also rewrites the stored id with
        // whatever the entity carries, not only the id used in its where clause.
        initialValues.put(MagazineColumns.id.toString(), entity.getId());
        initialValues.put(MagazineColumns.url.toString(), entity.getUrl());
        initialValues.put(MagazineColumns.magazineName.toString(), entity.getMagazineName());
        initialValues.put(MagazineColumns.productName.toString(), entity.getProductName());
        initialValues.put(MagazineColumns.productId.toString(), entity.getProductId());
        initialValues.put(MagazineColumns.filePath.toString(), entity.getFilePath());
        initialValues.put(MagazineColumns.productDate.toString(), entity.getProductDate());
        initialValues.put(MagazineColumns.description.toString(), entity.getDescription());
        initialValues.put(MagazineColumns.createTaskTime.toString(), entity.getCreateTaskTime());
        initialValues.put(MagazineColumns.startDownloadTime.toString(), entity.getStartDownloadTime());
        initialValues.put(MagazineColumns.finishDownloadTime.toString(), entity.getFinishDownloadTime());
        initialValues.put(MagazineColumns.failureTimes.toString(), entity.getFailureTimes());
        initialValues.put(MagazineColumns.fileSize.toString(), entity.getFileSize());
        initialValues.put(MagazineColumns.pubTime.toString(), entity.getPubTime());
        initialValues.put(MagazineColumns.price.toString(), entity.getPrice());
        // The boolean is stored as integer 1 or 0. query reads it back as value > 0, so true
        // round-trips as 1 -> true and false as 0 -> false.
        initialValues.put(MagazineColumns.lock.toString(), entity.isLock() ? 1 : 0);
        initialValues.put(MagazineColumns.lastReadTime.toString(), entity.getLastReadTime());
        initialValues.put(MagazineColumns.coverPath.toString(), entity.getCoverPath());
        initialValues.put(MagazineColumns.pt.toString(), entity.getPt());
        initialValues.put(MagazineColumns.repeat.toString(), entity.getRepeat());
        initialValues.put(MagazineColumns.point.toString(), entity.getPoint());
        initialValues.put(MagazineColumns.vType.toString(), entity.getvType());
        initialValues.put(MagazineColumns.skinId.toString(), entity.getSkinId());
        initialValues.put(MagazineColumns.lastReadPosition.toString(), entity.getLastReadPosition());
        initialValues.put(MagazineColumns.classificationId.toString(), entity.getClassificationId());
        initialValues.put(MagazineColumns.classificationName.toString(), entity.getClassificationName());
        return initialValues;
    }

    @Override
    public synchronized void close() {

    }

    @Override
    public int delete(Expression expression) {
        // The expression's SQL is used verbatim as the where clause with no bound arguments.
        // Unlike query, a null expression is not handled here and fails on toSql. The result is
        // the number of rows removed.
        String where = expression.toSql();
        return db.delete(getTableName(), where, null);
    }

    @Override
    public String getTableName() {
        // Every statement in this class targets this table name.
        return "magazine";
    }

    @Override
    public long insert(Cache cache) {
        ContentValues values = getContentValues(cache);
        // SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected, for
        // example on a constraint conflict, rather than throwing.
        return db.insert(getTableName(), null, values);
    }

    /**
     * True when a row with this id is stored.
     */
    public boolean isExisted(String id) {
        // Only the id column is fetched, because the caller needs to know only whether a row
        // exists. The id is bound as a parameter, so quotes in it are never read as SQL.
        Cursor cursor = db.query(getTableName(), new String[]{MagazineColumns.id.toString()},
                "id=?", new String[]{String.valueOf(id)}, null, null, null);
        // moveToFirst is false for an empty result, so a missing id gives false. A null id is
        // bound as the text "null", because String.valueOf turns a null reference into that
        // string.
        boolean existed = cursor.moveToFirst();
        // The cursor is closed before the value is returned, so the check holds no cursor open
        // afterwards.
        cursor.close();
        return existed;
    }

    @Override
    public int merge(Cache cache) {
        return 0;
    }

    @Override
    public void open() {
        // Delegates to the inherited openDatabase. The db field used by every other method belongs
        // to DatabaseHelper.
        openDatabase();
    }

    @Override
    public List query(Expression expression) {
        // A null expression leaves where as null, which selects every row of the table.
        String where = null;
        if (expression != null) {
            where = expression.toSql();
        }
        // Fetches all columns (null projection), not distinct, with no grouping, ordering or
        // limit. Row order is whatever SQLite returns.
        Cursor cursor = db.query(false, getTableName(), null, where, null,
                null, null, null, null);

        // This is a raw List holding Magazine objects. It is empty when no row matches.
        List list = new ArrayList();

        // moveToFirst returns false on an empty result, so the do-while body runs only when there
        // is at least one row.
        if (cursor.moveToFirst()) {
            do {
                Magazine entity = new Magazine();
                // Each column is found by name with getColumnIndex, so the mapping does not depend
                // on the physical column order of the table.
                entity.setId(cursor.getString(cursor.getColumnIndex(MagazineColumns.id.toString())));
                entity.setUrl(cursor.getString(cursor.getColumnIndex(MagazineColumns.url.toString())));
                entity.setMagazineName(cursor.getString(cursor.getColumnIndex(MagazineColumns.magazineName.toString())));
                entity.setProductName(cursor.getString(cursor.getColumnIndex(MagazineColumns.productName.toString())));
                entity.setProductId(cursor.getString(cursor.getColumnIndex(MagazineColumns.productId.toString())));
                entity.setFilePath(cursor.getString(cursor.getColumnIndex(MagazineColumns.filePath.toString())));
                entity.setProductDate(cursor.getString(cursor.getColumnIndex(MagazineColumns.productDate.toString())));
                entity.setDescription(cursor.getString(cursor.getColumnIndex(MagazineColumns.description.toString())));
                entity.setCreateTaskTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.createTaskTime.toString())));
                entity.setStartDownloadTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.startDownloadTime.toString())));
                entity.setFinishDownloadTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.finishDownloadTime.toString())));
                entity.setFailureTimes(cursor.getInt(cursor.getColumnIndex(MagazineColumns.failureTimes.toString())));
                entity.setFileSize(cursor.getLong(cursor.getColumnIndex(MagazineColumns.fileSize.toString())));
                entity.setPubTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.pubTime.toString())));
                entity.setPrice(cursor.getInt(cursor.getColumnIndex(MagazineColumns.price.toString())));
                // Mirrors the 1/0 write in getContentValues, and any positive stored value reads
                // as locked.
                entity.setLock(cursor.getInt(cursor.getColumnIndex(MagazineColumns.lock.toString())) > 0);
                entity.setLastReadTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.lastReadTime.toString())));
                entity.setCoverPath(cursor.getString(cursor.getColumnIndex(MagazineColumns.coverPath.toString())));
                entity.setPoint(cursor.getInt(cursor.getColumnIndex(MagazineColumns.point.toString())));
                entity.setPt(cursor.getInt(cursor.getColumnIndex(MagazineColumns.pt.toString())));
                entity.setRepeat(cursor.getInt(cursor.getColumnIndex(MagazineColumns.repeat.toString())));
                entity.setvType(cursor.getString(cursor.getColumnIndex(MagazineColumns.vType.toString())));
                entity.setSkinId(cursor.getString(cursor.getColumnIndex(MagazineColumns.skinId.toString())));
                entity.setLastReadPosition(cursor.getInt(cursor.getColumnIndex(MagazineColumns.lastReadPosition.toString())));
                entity.setClassificationId(cursor.getString(cursor.getColumnIndex(MagazineColumns.classificationId.toString())));
                entity.setClassificationName(cursor.getString(cursor.getColumnIndex(MagazineColumns.classificationName.toString())));

                list.add(entity);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Runs the caller's SQL text as-is, with no bound arguments, and maps each row exactly as
     * query(Expression) does. The statement must return every mapped column under its own name,
     * because getColumnIndex gives -1 for a name the result lacks.
     */
    public List query(String sql) {
        List list = new ArrayList();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                Magazine entity = new Magazine();
                entity.setId(cursor.getString(cursor.getColumnIndex(MagazineColumns.id.toString())));
                entity.setUrl(cursor.getString(cursor.getColumnIndex(MagazineColumns.url.toString())));
                entity.setMagazineName(cursor.getString(cursor.getColumnIndex(MagazineColumns.magazineName.toString())));
                entity.setProductName(cursor.getString(cursor.getColumnIndex(MagazineColumns.productName.toString())));
                entity.setProductId(cursor.getString(cursor.getColumnIndex(MagazineColumns.productId.toString())));
                entity.setFilePath(cursor.getString(cursor.getColumnIndex(MagazineColumns.filePath.toString())));
                entity.setProductDate(cursor.getString(cursor.getColumnIndex(MagazineColumns.productDate.toString())));
                entity.setDescription(cursor.getString(cursor.getColumnIndex(MagazineColumns.description.toString())));
                entity.setCreateTaskTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.createTaskTime.toString())));
                entity.setStartDownloadTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.startDownloadTime.toString())));
                entity.setFinishDownloadTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.finishDownloadTime.toString())));
                entity.setFailureTimes(cursor.getInt(cursor.getColumnIndex(MagazineColumns.failureTimes.toString())));
                entity.setFileSize(cursor.getLong(cursor.getColumnIndex(MagazineColumns.fileSize.toString())));
                entity.setPubTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.pubTime.toString())));
                entity.setPrice(cursor.getInt(cursor.getColumnIndex(MagazineColumns.price.toString())));
                entity.setLock(cursor.getInt(cursor.getColumnIndex(MagazineColumns.lock.toString())) > 0);
                entity.setLastReadTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.lastReadTime.toString())));
                entity.setCoverPath(cursor.getString(cursor.getColumnIndex(MagazineColumns.coverPath.toString())));
                entity.setPoint(cursor.getInt(cursor.getColumnIndex(MagazineColumns.point.toString())));
                entity.setPt(cursor.getInt(cursor.getColumnIndex(MagazineColumns.pt.toString())));
                entity.setRepeat(cursor.getInt(cursor.getColumnIndex(MagazineColumns.repeat.toString())));
                entity.setvType(cursor.getString(cursor.getColumnIndex(MagazineColumns.vType.toString())));
                entity.setSkinId(cursor.getString(cursor.getColumnIndex(MagazineColumns.skinId.toString())));
                entity.setLastReadPosition(cursor.getInt(cursor.getColumnIndex(MagazineColumns.lastReadPosition.toString())));
                entity.setClassificationId(cursor.getString(cursor.getColumnIndex(MagazineColumns.classificationId.toString())));
                entity.setClassificationName(cursor.getString(cursor.getColumnIndex(MagazineColumns.classificationName.toString())));
                list.add(entity);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Only this variant logs the row count, through the app's Log wrapper.
        Log.d("list size = " + list.size());
        return list;
    }

    @Override
    public int update(String id, Cache cache) {
        // Matches on the id column with the id bound as a parameter. Every column from
        // getContentValues is overwritten, including id itself. The result is the number of rows
        // changed, so it is 0 when no row has this id.
        String where = "id=?";
        ContentValues values = getContentValues(cache);
        return db.update(getTableName(), values, where, new String[]{String.valueOf(id)});
    }

    @Override
    public int update(String id, Cache cache, String[] properties) {
        return 0;
    }
}
