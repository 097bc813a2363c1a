/*
 * Stores MusicFile records in the SQLite table "musicfile" and reads them back, using the same
 * DatabaseHelper and CachePersistence arrangement as the magazine table. getContentValues flattens
 * a MusicFile for insert and update. Both query methods rebuild MusicFile objects by column name,
 * so the write and read mappings must stay in step. open delegates to the inherited openDatabase,
 * and every statement goes through the inherited db field. update matches rows on a bound id,
 * while delete and query(Expression) use the expression's SQL text directly as the where clause.
 */
package com.obvirio.epaper.magazine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Works only on the musicfile table, and every Cache passed to insert or update must be a
 * MusicFile.
 */
public class LocalMusicFilePersistence extends DatabaseHelper implements
        CachePersistence {

    public LocalMusicFilePersistence(Context context) {
        super(context);

    }

    public LocalMusicFilePersistence(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, factory);

    }

    /**
     * Builds the column/value set keyed by MusicFileColumns names, shared by insert and update.
     */
    private ContentValues getContentValues(Cache cache) {
        ContentValues initialValues = new ContentValues();
        // A Cache that is not a MusicFile makes this cast throw ClassCastException before any
        // write happens.
        MusicFile entity = (MusicFile) cache;
        initialValues.put(MusicFileColumns.id.toString(), entity.getId());
        initialValues.put(MusicFileColumns.filePath.toString(), entity.getFilePath());
        initialValues.put(MusicFileColumns.fileSize.toString(), entity.getFileSize());
        initialValues.put(MusicFileColumns.songid.toString(), entity.getSongid());
        initialValues.put(MusicFileColumns.song_name.toString(), entity.getSong_name());
        initialValues.put(MusicFileColumns.singer.toString(), entity.getSinger());
        initialValues.put(MusicFileColumns.song_preview_url.toString(), entity.getSong_preview_url());
        initialValues.put(MusicFileColumns.song_page_url.toString(), entity.getSong_page_url());
        initialValues.put(MusicFileColumns.copyright.toString(), entity.getCopyright());
        initialValues.put(MusicFileColumns.contentid.toString(), entity.getContentid());
        initialValues.put(MusicFileColumns.durl.toString(), entity.getDurl());
        initialValues.put(MusicFileColumns.img.toString(), entity.getImg());
        initialValues.put(MusicFileColumns.type.toString(), entity.getType());
        // The column is named limittime while the entity property is limit. Both query methods map
        // it back the same way, so renaming either side means changing this write and both reads.
        initialValues.put(MusicFileColumns.limittime.toString(), entity.getLimit());
        return initialValues;
    }

    @Override
    public synchronized void close() {

    }

    @Override
    public int delete(Expression expression) {
        // The where clause is the expression's SQL with no bound arguments. A null expression
        // fails on toSql, unlike in query. The result is the number of rows deleted.
        String where = expression.toSql();
        return db.delete(getTableName(), where, null);
    }

    @Override
    public String getTableName() {
        return "musicfile";
    }

    @Override
    public long insert(Cache cache) {
        ContentValues values = getContentValues(cache);
        // Returns the new row id, or -1 if SQLite rejects the row.
        return db.insert(getTableName(), null, values);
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
        // A null expression means no where clause, so every musicfile row is returned.
        String where = null;
        if (expression != null) {
            where = expression.toSql();
        }
        // Fetches all columns, not distinct, with no grouping, ordering or limit.
        Cursor cursor = db.query(false, getTableName(), null, where, null,
                null, null, null, null);

        List list = new ArrayList();

        // An empty result makes moveToFirst false, and the list is returned empty.
        if (cursor.moveToFirst()) {
            do {
                MusicFile entity = new MusicFile();
                entity.setId(cursor.getString(cursor.getColumnIndex(MusicFileColumns.id.toString())));
                entity.setFilePath(cursor.getString(cursor.getColumnIndex(MusicFileColumns.filePath.toString())));
                entity.setFileSize(cursor.getLong(cursor.getColumnIndex(MusicFileColumns.fileSize.toString())));
                entity.setSongid(cursor.getString(cursor.getColumnIndex(MusicFileColumns.songid.toString())));
                entity.setSong_name(cursor.getString(cursor.getColumnIndex(MusicFileColumns.song_name.toString())));
                entity.setSinger(cursor.getString(cursor.getColumnIndex(MusicFileColumns.singer.toString())));
                entity.setSong_preview_url(cursor.getString(cursor.getColumnIndex(MusicFileColumns.song_preview_url.toString())));
                entity.setSong_page_url(cursor.getString(cursor.getColumnIndex(MusicFileColumns.song_page_url.toString())));
                entity.setCopyright(cursor.getString(cursor.getColumnIndex(MusicFileColumns.copyright.toString())));
                entity.setContentid(cursor.getString(cursor.getColumnIndex(MusicFileColumns.contentid.toString())));
                entity.setDurl(cursor.getString(cursor.getColumnIndex(MusicFileColumns.durl.toString())));
                entity.setImg(cursor.getString(cursor.getColumnIndex(MusicFileColumns.img.toString())));
                // type and limit are read back as int values through the by-name column lookup.
                entity.setType(cursor.getInt(cursor.getColumnIndex(MusicFileColumns.type.toString())));
                entity.setLimit(cursor.getInt(cursor.getColumnIndex(MusicFileColumns.limittime.toString())));
                list.add(entity);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Executes the given SQL text unchanged, with no bound arguments. The result must include
     * every mapped column by name, because each one is found through getColumnIndex.
     */
    public List query(String sql) {
        List list = new ArrayList();
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                MusicFile entity = new MusicFile();
                entity.setId(cursor.getString(cursor.getColumnIndex(MusicFileColumns.id.toString())));
                entity.setFilePath(cursor.getString(cursor.getColumnIndex(MusicFileColumns.filePath.toString())));
                entity.setFileSize(cursor.getLong(cursor.getColumnIndex(MusicFileColumns.fileSize.toString())));
                entity.setSongid(cursor.getString(cursor.getColumnIndex(MusicFileColumns.songid.toString())));
                entity.setSong_name(cursor.getString(cursor.getColumnIndex(MusicFileColumns.song_name.toString())));
                entity.setSinger(cursor.getString(cursor.getColumnIndex(MusicFileColumns.singer.toString())));
                entity.setSong_preview_url(cursor.getString(cursor.getColumnIndex(MusicFileColumns.song_preview_url.toString())));
                entity.setSong_page_url(cursor.getString(cursor.getColumnIndex(MusicFileColumns.song_page_url.toString())));
                entity.setCopyright(cursor.getString(cursor.getColumnIndex(MusicFileColumns.copyright.toString())));
                entity.setContentid(cursor.getString(cursor.getColumnIndex(MusicFileColumns.contentid.toString())));
                entity.setDurl(cursor.getString(cursor.getColumnIndex(MusicFileColumns.durl.toString())));
                entity.setImg(cursor.getString(cursor.getColumnIndex(MusicFileColumns.img.toString())));
                entity.setType(cursor.getInt(cursor.getColumnIndex(MusicFileColumns.type.toString())));
                entity.setLimit(cursor.getInt(cursor.getColumnIndex(MusicFileColumns.limittime.toString())));
                list.add(entity);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Only this variant logs how many rows were mapped.
        Log.d("list size = " + list.size());
        return list;
    }

    @Override
    public int update(String id, Cache cache) {
        // The id is bound as a parameter, and all columns from getContentValues are rewritten,
        // including id. The result is the number of rows changed, so it is 0 when no row has this
        // id.
        String where = "id=?";
        ContentValues values = getContentValues(cache);
        return db.update(getTableName(), values, where, new String[]{String.valueOf(id)});
    }

    @Override
    public int update(String id, Cache cache, String[] properties) {
        return 0;
    }
}
