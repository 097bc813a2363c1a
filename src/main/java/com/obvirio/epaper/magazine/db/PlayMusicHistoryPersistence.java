/*
 * Stores PlayMusicHistory records in the play_music_history SQLite table through the db handle
 * inherited from DatabaseHelper. insert and update share getContentValues, which maps each bean
 * getter to its column. Both query overloads rebuild one PlayMusicHistory per cursor row, looking
 * columns up by name. update matches rows on the id column, while delete and query(Expression)
 * take their WHERE text from an Expression.
 */
package com.obvirio.epaper.magazine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.PlayMusicHistory;
import com.obvirio.epaper.magazine.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method that takes a Cache casts it to PlayMusicHistory, through getContentValues for
 * insert and update, so any other Cache subtype raises ClassCastException.
 */
public class PlayMusicHistoryPersistence extends DatabaseHelper implements CachePersistence{
	public PlayMusicHistoryPersistence(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, factory);
	}

	public PlayMusicHistoryPersistence(Context context) {
		super(context);
	}

	@Override
	public synchronized void close() {
		
	}
	
	@Override
	public int delete(Expression expression) {
		// expression must be non-null here. Its SQL is used unbound as the WHERE clause, and the
		// method returns how many rows were removed.
		String whereClause =expression.toSql();
		int i = db.delete(getTableName(), whereClause, null);
		return i;
	}

	@Override
	public String getTableName() {
		return "play_music_history";
	}

	@Override
	public long insert(Cache info) {
		ContentValues values = getContentValues(info);
		long which;
		// Any exception from the insert is printed and mapped to -1, the same value db.insert
		// returns on its own failures, so callers check a single failure code.
		try {
			which = db.insert(getTableName(), null, values);
		} catch (Exception e) {
			e.printStackTrace();
			which = -1;
		}
		return which;
	}


	@Override
	public void open() {
		openDatabase();
	}

	@Override
	public List query(Expression expression) {
		// A null expression leaves the clause null, so every row of play_music_history is
		// returned.
		String whereClause = null;
		if (expression != null) {
			whereClause = expression.toSql();
		}
		Cursor cursor1 = db.query(false, getTableName(), null,
				whereClause, null, null, null, null, null);
		List list = new ArrayList();

		// On an empty result moveToFirst() is false, the loop is skipped, and an empty list is
		// returned.
		if (cursor1.moveToFirst()) {
			do {
				PlayMusicHistory bean = new PlayMusicHistory();
				bean.setId(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.id.toString())));
				bean.setFilePath(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.filePath.toString())));
				bean.setSongid(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.songid.toString())));
				bean.setSong_name(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.song_name.toString())));
				bean.setSinger(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.singer.toString())));
				bean.setSong_preview_url(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.song_preview_url.toString())));
				bean.setSong_page_url(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.song_page_url.toString())));
				bean.setCopyright(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.copyright.toString())));
				bean.setContentid(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.contentid.toString())));
				bean.setImg(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.img.toString())));
				bean.setType(cursor1.getInt(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.type.toString())));
				// The limittime column feeds setLimit, and getContentValues writes it back from
				// getLimit, so both names carry the same stored value.
				bean.setLimit(cursor1.getInt(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.limittime.toString())));
				
				
				// lastplaytime is read with getLong, while type and limittime use getInt and the
				// other columns getString.
				bean.setLastplaytime(cursor1.getLong(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.lastplaytime.toString())));
				
				list.add(bean);
			} while (cursor1.moveToNext());
		}
		cursor1.close();
		return list;
	}

	/**
	 * recordId is run as a full SQL statement through rawQuery, not looked up as an id. Its result
	 * must include every column read below, by name.
	 */
	public List query(String recordId) {
		List list = new ArrayList();
		Cursor cursor1 = db.rawQuery(recordId, null);
		
		if (cursor1.moveToFirst()) {
			do {
				PlayMusicHistory bean = new PlayMusicHistory();
				bean.setId(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.id.toString())));
				bean.setFilePath(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.filePath.toString())));
				bean.setSongid(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.songid.toString())));
				bean.setSong_name(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.song_name.toString())));
				bean.setSinger(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.singer.toString())));
				bean.setSong_preview_url(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.song_preview_url.toString())));
				bean.setSong_page_url(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.song_page_url.toString())));
				bean.setCopyright(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.copyright.toString())));
				bean.setContentid(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.contentid.toString())));
				
				bean.setImg(cursor1.getString(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.img.toString())));
				
				bean.setType(cursor1.getInt(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.type.toString())));
				bean.setLimit(cursor1.getInt(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.limittime.toString())));
				
				bean.setLastplaytime(cursor1.getLong(cursor1
						.getColumnIndex(PlayMusicHistoryColumns.lastplaytime.toString())));
				
				list.add(bean);
			} while (cursor1.moveToNext());
		}
		cursor1.close();
		// Only this overload logs how many rows it built.
		Log.d("list size = " + list.size());
		return list;
	}

	@Override
	public int update(String recordId, Cache info) {
		// Matches the row whose id equals recordId; a null recordId is bound as the text "null".
		// Every column, id included, is rewritten from the bean, and the method returns how many
		// rows changed.
		String whereClause = "id=?";
		ContentValues values = getContentValues(info);
		int count = db.update(getTableName(), values, whereClause, new String[] { String.valueOf(recordId) });
		return count;
	}
	
	@Override
	public int update(String recordId, Cache info, String[] subjoin) {
		
		return 0;
	}

	@Override
	public int merge(Cache info) {
		
		return 0;
	}
	
	/**
	 * Builds the column-to-value map shared by insert and update, so a column added here reaches
	 * both writes. Each read in the query methods must use the same column name to get the value
	 * back.
	 */
	private ContentValues getContentValues(Cache info){
		ContentValues values = new ContentValues();
		PlayMusicHistory bean = (PlayMusicHistory) info;
		values.put(PlayMusicHistoryColumns.id.toString(), bean.getId());
		values.put(PlayMusicHistoryColumns.filePath.toString(), bean.getFilePath());
		values.put(PlayMusicHistoryColumns.songid.toString(), bean.getSongid());
		values.put(PlayMusicHistoryColumns.song_name.toString(), bean.getSong_name());
		values.put(PlayMusicHistoryColumns.singer.toString(), bean.getSinger());
		values.put(PlayMusicHistoryColumns.song_preview_url.toString(), bean.getSong_preview_url());
		values.put(PlayMusicHistoryColumns.song_page_url.toString(), bean.getSong_page_url());
		values.put(PlayMusicHistoryColumns.copyright.toString(), bean.getCopyright());
		values.put(PlayMusicHistoryColumns.contentid.toString(), bean.getContentid());
		values.put(PlayMusicHistoryColumns.img.toString(), bean.getImg());
		values.put(PlayMusicHistoryColumns.limittime.toString(), bean.getLimit());
		values.put(PlayMusicHistoryColumns.type.toString(), bean.getType());
		values.put(PlayMusicHistoryColumns.lastplaytime.toString(), bean.getLastplaytime());
		return values;
	}
	
}
