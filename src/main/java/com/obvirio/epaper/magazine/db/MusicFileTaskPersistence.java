/*
 * Stores MusicFileTask download records in the musicfile_task table, implementing CachePersistence
 * on top of DatabaseHelper. Writes go through a ContentValues map. getContentValues copies all
 * twenty task fields for insert and the full update, while putValues copies one named field so the
 * column-list update can write a subset. merge runs a COUNT query keyed on the task id, then
 * chooses update or insert. query turns each cursor row back into a MusicFileTask using the same
 * column names, and open() must run before any data method because they all use the inherited db
 * handle.
 */
package com.obvirio.epaper.magazine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.entity.Cache;

import java.util.ArrayList;
import java.util.List;

public class MusicFileTaskPersistence extends DatabaseHelper implements
		CachePersistence {
	
	public MusicFileTaskPersistence(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, factory);
	}
	
	public MusicFileTaskPersistence(Context context) {
		super(context);
	}

	/**
	 * Reports whether a row with the cache's id already exists by counting matches instead of
	 * fetching rows.
	 */
	private boolean existCache(Cache cache){
		boolean flag=false;
		// Fails fast with an unchecked exception when open() has not set the handle yet.
		if(this.db==null){
			throw new  RuntimeException();
		}
		StringBuffer queryString=new StringBuffer();
		queryString.append("SELECT COUNT(*) ");
		// Aliases the count as nums, so the built text is SELECT COUNT(*) nums FROM musicfile_task
		// WHERE <column>=?, with the column name taken from MagazineTaskColumns.id.
		queryString.append("nums");
		queryString.append(" FROM ");
		queryString.append(this.getTableName());
		queryString.append(" WHERE ");
		queryString.append(MagazineTaskColumns.id);
		queryString.append("=?");
		// The id is bound as a parameter rather than spliced into the SQL text.
		Cursor cursor=db.rawQuery(queryString.toString(),new String[]{String.valueOf(cache.getId())});
		// A COUNT query without grouping yields exactly one row; nums above zero, for example 1
		// after an earlier insert of the same id, sets the flag.
		if(cursor.moveToFirst()){
			int nums=cursor.getInt(cursor.getColumnIndex("nums"));
			if(nums>0){
				flag=true;
			}
		}
		cursor.close();
		return flag;
	}

	/**
	 * Builds the full column-to-value map used by insert and update(id, cache). Because of the
	 * cast, any Cache that is not a MusicFileTask throws ClassCastException here.
	 */
	private ContentValues getContentValues(Cache cache){
		ContentValues cv=new ContentValues();
		MusicFileTask task=(MusicFileTask)cache;
		cv.put(MusicFileTaskColumns.id.toString(), task.getId());
		cv.put(MusicFileTaskColumns.url.toString(), task.getUrl());
		cv.put(MusicFileTaskColumns.createTaskTime.toString(), task.getCreateTaskTime());
		cv.put(MusicFileTaskColumns.startDownloadTime.toString(), task.getStartDownloadTime());
		cv.put(MusicFileTaskColumns.finishDownloadTime.toString(), task.getFinishDownloadTime());
		cv.put(MusicFileTaskColumns.failureTimes.toString(), task.getFailureTimes());
		cv.put(MusicFileTaskColumns.speed.toString(), task.getSpeed());
		cv.put(MusicFileTaskColumns.status.toString(), task.getStatus());
		cv.put(MusicFileTaskColumns.filePath.toString(), task.getFilePath());
		cv.put(MusicFileTaskColumns.range.toString(), task.getRange());
		cv.put(MusicFileTaskColumns.fileSize.toString(), task.getFileSize());
		
		cv.put(MusicFileTaskColumns.songid.toString(), task.getSongid());
		cv.put(MusicFileTaskColumns.song_name.toString(), task.getSong_name());
		cv.put(MusicFileTaskColumns.singer.toString(), task.getSinger());
		cv.put(MusicFileTaskColumns.song_preview_url.toString(), task.getSong_preview_url());
		cv.put(MusicFileTaskColumns.song_page_url.toString(), task.getSong_page_url());
		cv.put(MusicFileTaskColumns.copyright.toString(), task.getCopyright());
		cv.put(MusicFileTaskColumns.contentid.toString(), task.getContentid());
		cv.put(MusicFileTaskColumns.type.toString(), task.getType());
		// The limittime column stores the task's getLimit() value, and query reads it back through
		// setLimit.
		cv.put(MusicFileTaskColumns.limittime.toString(), task.getLimit());
		return cv;
	}

	/**
	 * Adds only the column named by columnName to cv, using the same field mapping as
	 * getContentValues; a name matching none of the branches leaves cv unchanged.
	 */
	private void putValues(ContentValues cv,String columnName,MusicFileTask task){
		if(columnName.equals(MusicFileTaskColumns.id.toString())){
			cv.put(MusicFileTaskColumns.id.toString(), task.getId());
		}else if(columnName.equals(MusicFileTaskColumns.url.toString())){
			cv.put(MusicFileTaskColumns.url.toString(), task.getUrl());
		}else if(columnName.equals(MusicFileTaskColumns.createTaskTime.toString())){
			cv.put(MusicFileTaskColumns.createTaskTime.toString(), task.getCreateTaskTime());
		}else if(columnName.equals(MusicFileTaskColumns.startDownloadTime.toString())){
			cv.put(MusicFileTaskColumns.startDownloadTime.toString(), task.getStartDownloadTime());
		}else if(columnName.equals(MusicFileTaskColumns.finishDownloadTime.toString())){
			cv.put(MusicFileTaskColumns.finishDownloadTime.toString(), task.getFinishDownloadTime());
		}else if(columnName.equals(MusicFileTaskColumns.failureTimes.toString())){
			cv.put(MusicFileTaskColumns.failureTimes.toString(), task.getFailureTimes());
		}else if(columnName.equals(MusicFileTaskColumns.speed.toString())){
			cv.put(MusicFileTaskColumns.speed.toString(), task.getSpeed());
		}else if(columnName.equals(MusicFileTaskColumns.status.toString())){
			cv.put(MusicFileTaskColumns.status.toString(), task.getStatus());
		}else if(columnName.equals(MusicFileTaskColumns.filePath.toString())){
			cv.put(MusicFileTaskColumns.filePath.toString(), task.getFilePath());
		}else if(columnName.equals(MusicFileTaskColumns.range.toString())){
			cv.put(MusicFileTaskColumns.range.toString(), task.getRange());
		}else if(columnName.equals(MusicFileTaskColumns.fileSize.toString())){
			cv.put(MusicFileTaskColumns.fileSize.toString(), task.getFileSize());
		}else if(columnName.equals(MusicFileTaskColumns.songid.toString())){
			cv.put(MusicFileTaskColumns.songid.toString(), task.getSongid());
		}else if(columnName.equals(MusicFileTaskColumns.song_name.toString())){
			cv.put(MusicFileTaskColumns.song_name.toString(), task.getSong_name());
		}else if(columnName.equals(MusicFileTaskColumns.singer.toString())){
			cv.put(MusicFileTaskColumns.singer.toString(), task.getSinger());
		}else if(columnName.equals(MusicFileTaskColumns.song_preview_url.toString())){
			cv.put(MusicFileTaskColumns.song_preview_url.toString(), task.getSong_preview_url());
		}else if(columnName.equals(MusicFileTaskColumns.song_page_url.toString())){
			cv.put(MusicFileTaskColumns.song_page_url.toString(), task.getSong_page_url());
		}else if(columnName.equals(MusicFileTaskColumns.copyright.toString())){
			cv.put(MusicFileTaskColumns.copyright.toString(), task.getCopyright());
		}else if(columnName.equals(MusicFileTaskColumns.contentid.toString())){
			cv.put(MusicFileTaskColumns.contentid.toString(), task.getContentid());
		}else if(columnName.equals(MusicFileTaskColumns.type.toString())){
			cv.put(MusicFileTaskColumns.type.toString(), task.getType());
		}else if(columnName.equals(MusicFileTaskColumns.limittime.toString())){
			cv.put(MusicFileTaskColumns.limittime.toString(),task.getLimit());
		}
	}
	
	@Override
	public synchronized void close() {
	}

	@Override
	public int delete(Expression expression) {
		int flag=0;
		String exp=expression.toSql();
		// The expression is rendered to a complete SQL condition with no bound arguments, and the
		// count of deleted rows is returned.
		flag=db.delete(this.getTableName(), exp, null);
		return flag;
	}

	@Override
	public String getTableName() {
		return "musicfile_task";
	}

	@Override
	public long insert(Cache cache) {
		ContentValues cv=this.getContentValues(cache);
		// Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
		return this.db.insert(this.getTableName(), null, cv);
	}

	@Override
	public int merge(Cache cache) {
		// id holds either an affected-row count from update or a row id from insert, and both are
		// reduced to a 1 or 0 result below.
		int id=0;
		if(this.existCache(cache)){
			id=this.update(cache.getId(), cache);
		}else{
			id=(int)this.insert(cache);
		}
		// An update touching one row gives 1 and a successful insert gives its row id, such as 7,
		// so both return 1; a failed insert gives -1 and an update matching nothing gives 0, so
		// both return 0.
		if(id>0){
			return 1;
		}else{
			return 0;
		}
	}

	@Override
	public void open() {
		this.openDatabase();
	}

	@Override
	public List query(Expression expression) {
		// A null expression leaves the selection null, so every row of the table comes back, with
		// no ORDER BY applied.
		String expStr = null;
		if (expression != null) {
			expStr = expression.toSql();
		}
		Cursor cursor = db.query(false, this.getTableName(), null, expStr, null,
				null, null, null, null);
		List list = new ArrayList();
		// An empty result skips the loop and returns an empty list, not null.
		if (cursor.moveToFirst()) {
			do{
				MusicFileTask task = new MusicFileTask();
				task.setId(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.id.toString())));
				task.setUrl(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.url.toString())));
				task.setCreateTaskTime(cursor.getLong(cursor.getColumnIndex(MusicFileTaskColumns.createTaskTime.toString())));
				task.setStartDownloadTime(cursor.getLong(cursor.getColumnIndex(MusicFileTaskColumns.startDownloadTime.toString())));
				task.setFinishDownloadTime(cursor.getLong(cursor.getColumnIndex(MusicFileTaskColumns.finishDownloadTime.toString())));
				task.setFailureTimes(cursor.getInt(cursor.getColumnIndex(MusicFileTaskColumns.failureTimes.toString())));
				task.setSpeed(cursor.getInt(cursor.getColumnIndex(MusicFileTaskColumns.speed.toString())));
				task.setStatus(cursor.getInt(cursor.getColumnIndex(MusicFileTaskColumns.status.toString())));
				task.setFilePath(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.filePath.toString())));
				task.setRange(cursor.getLong(cursor.getColumnIndex(MusicFileTaskColumns.range.toString())));
				task.setFileSize(cursor.getLong(cursor.getColumnIndex(MusicFileTaskColumns.fileSize.toString())));
				
				task.setSongid(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.songid.toString())));
				task.setSong_name(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.song_name.toString())));
				task.setSinger(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.singer.toString())));
				task.setSong_preview_url(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.song_preview_url.toString())));
				task.setSong_page_url(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.song_page_url.toString())));
				task.setCopyright(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.copyright.toString())));
				task.setContentid(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.contentid.toString())));
				task.setType(cursor.getInt(cursor.getColumnIndex(MusicFileTaskColumns.type.toString())));
				task.setLimit(cursor.getInt(cursor.getColumnIndex(MusicFileTaskColumns.limittime.toString())));
				
				list.add(task);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	@Override
	public int update(String id, Cache cache) {
		// Rewrites every column of the row, including id itself, matching on the passed id, and
		// returns the number of rows changed.
		String whereClause = "id=?";
		ContentValues cv = getContentValues(cache);
		return db.update(getTableName(), cv, whereClause, new String[]{String.valueOf(id)});
	}

	@Override
	public int update(String id, Cache cache, String[] columns) {
		String whereClause = "id=?";
		ContentValues cv = new ContentValues();
		MusicFileTask task=(MusicFileTask)cache;
		// A null column list falls back to the full update.
		if(columns!=null){
			for(int i=0;i<columns.length;i++){
				// Each requested name is checked against every MusicFileTaskColumns value. Names
				// matching no column are dropped, and a repeated name only puts the same value
				// again.
				for(MusicFileTaskColumns colm:MusicFileTaskColumns.values()){
					if(colm.toString().equals(columns[i])){
						this.putValues(cv, colm.toString(), task);
					}
				}
			}
			// If no requested name matched, cv is empty and SQLiteDatabase.update rejects it with
			// IllegalArgumentException.
			return db.update(getTableName(), cv, whereClause, new String[]{String.valueOf(id)});
		}else{
			return this.update(id, cache);
		}
	}
	
}
