/*
 * Maps OnlineNewsInfo records to and from the online_news SQLite table through the db handle
 * inherited from DatabaseHelper. insert and update build the same ContentValues from the bean's
 * getters, one per column, storing isRead and isTop as 1 or 0. Both query overloads walk a cursor
 * and rebuild one OnlineNewsInfo per row, turning any positive flag back into true. Each table
 * access runs inside synchronized (dbLock), so threads sharing that lock take turns. open() hands
 * off to the inherited openDatabase(), and the other methods work through the inherited db field.
 */
package com.obvirio.epaper.magazine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method that takes a Cache casts it to OnlineNewsInfo, so passing any other Cache subtype
 * raises ClassCastException.
 */
public class OnlineNewsPersistence extends DatabaseHelper implements CachePersistence {

	public OnlineNewsPersistence(Context context) {
		super(context);
	}

	public OnlineNewsPersistence(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, factory);
	}

	/**
	 * The body is empty, so calling close() on this object does not reach the helper's own close()
	 * and leaves the inherited db as it is.
	 */
	@Override
	public synchronized void close() {
		
	}

	@Override
	public int delete(Expression expression) {
		// Deletes the rows matched by expression.toSql(), which is used as the raw WHERE text with
		// no bound arguments, and returns how many rows were removed. Unlike query(Expression),
		// expression must be non-null here.
		synchronized (dbLock) {
			String whereClause = expression.toSql();
			int i = db.delete(getTableName(), whereClause, null);
			return i;
		}
	}

	@Override
	public String getTableName() {
		// Table targeted by insert, delete, update and query(Expression); query(String) names its
		// table inside its own SQL.
		return "online_news";
	}

	@Override
	public long insert(Cache info) {
		synchronized (dbLock) {
			// Fills one ContentValues entry per column from the bean's getters, the same set that
			// update writes.
			ContentValues values = new ContentValues();
			OnlineNewsInfo onlineNewsInfo = (OnlineNewsInfo) info;
			values.put(OnlineNewsColumns.id.toString(), onlineNewsInfo.getId());
			values.put(OnlineNewsColumns.createTaskTime.toString(), onlineNewsInfo.getCeateTaskTime());
			values.put(OnlineNewsColumns.productId.toString(), onlineNewsInfo.getProductId());
			values.put(OnlineNewsColumns.category.toString(), onlineNewsInfo.getCategory());
			values.put(OnlineNewsColumns.title.toString(), onlineNewsInfo.getTitle());
			values.put(OnlineNewsColumns.subTitle.toString(), onlineNewsInfo.getSubTitle());
			values.put(OnlineNewsColumns.pubTime.toString(), onlineNewsInfo.getPubTime());
			values.put(OnlineNewsColumns.img.toString(), onlineNewsInfo.getImg());
			values.put(OnlineNewsColumns.url.toString(), onlineNewsInfo.getUrl());
			values.put(OnlineNewsColumns.topImg.toString(), onlineNewsInfo.getTopImg());
			values.put(OnlineNewsColumns.productName.toString(), onlineNewsInfo.getProductName());
			values.put(OnlineNewsColumns.skinId.toString(), onlineNewsInfo.getSkinId());
			values.put(OnlineNewsColumns.cacheImgPath.toString(),onlineNewsInfo.getCacheImgPaht());
			values.put(OnlineNewsColumns.cacheHtmlPath.toString(), onlineNewsInfo.getCacheHtmlPath());
			values.put(OnlineNewsColumns.cacheTopImgPath.toString(), onlineNewsInfo.getCacheTopImgpath());
			values.put(OnlineNewsColumns.attr.toString(), onlineNewsInfo.getAttr());
			values.put(OnlineNewsColumns.topicUrl.toString(), onlineNewsInfo.getTopicUrl());
			values.put(OnlineNewsColumns.commentUrl.toString(), onlineNewsInfo.getCommentUrl());
			values.put(OnlineNewsColumns.cnum.toString(), onlineNewsInfo.getCnum());
			// Booleans are stored as integers: true becomes 1 and false becomes 0. The query
			// methods read them back with > 0.
			values.put(OnlineNewsColumns.isRead.toString() , onlineNewsInfo.isRead()? 1 : 0 );
			values.put(OnlineNewsColumns.isTop.toString() , onlineNewsInfo.isTop()? 1 : 0 );

			// SQLiteDatabase.insert returns the new rowid, or -1 when SQLite rejects the row, for
			// example on a constraint conflict.
			long which = db.insert(getTableName(), null, values);
			return which;
		}
	}

	@Override
	public int merge(Cache info) {
		return 0;
	}

	@Override
	public void open() {
		openDatabase();
	}

	@Override
	public List query(Expression expression) {
		synchronized (dbLock) {
			// A null expression leaves the clause null, so the query returns every row in
			// online_news. Otherwise toSql() supplies the WHERE text.
			String whereClause = null;
			if (expression != null) {
				whereClause = expression.toSql();
			}
			// Selects all columns (null projection), not distinct, with no grouping, ordering or
			// limit, so rows come back in whatever order SQLite yields.
			Cursor cursor1 = db.query(false, getTableName(), null, whereClause, null, null, null, null, null);
			List list = new ArrayList();

			// moveToFirst() is false on an empty result, so the do-while is skipped and an empty
			// list is returned instead of reading a row that does not exist.
			if (cursor1.moveToFirst()) {
				do {

					OnlineNewsInfo bean = new OnlineNewsInfo();
					// Each column is found by name through getColumnIndex, so the order of these
					// setters need not match the table's column order.
					bean.setId(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.id.toString())));
					bean.setCeateTaskTime(cursor1.getLong(cursor1.getColumnIndex(OnlineNewsColumns.createTaskTime.toString())));
					bean.setTitle(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.title.toString())));
					bean.setProductId(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.productId.toString())));
					bean.setCategory(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.category.toString())));
					bean.setSubTitle(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.subTitle.toString())));
					bean.setPubTime(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.pubTime.toString())));
					bean.setImg(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.img.toString())));
					bean.setUrl(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.url.toString())));
					bean.setTopImg(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.topImg.toString())));
					bean.setProductName(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.productName.toString())));
					// skinId and attr are read with getInt, createTaskTime with getLong, and the
					// other columns as strings.
					bean.setSkinId(cursor1.getInt(cursor1.getColumnIndex(OnlineNewsColumns.skinId.toString())));
					
					bean.setCacheImgPaht(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.cacheImgPath.toString())));
					bean.setCacheHtmlPath(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.cacheHtmlPath.toString())));
					bean.setCacheTopImgpath(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.cacheTopImgPath.toString())));
					bean.setCacheTopImgpath(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.cacheTopImgPath.toString())));
					
					bean.setTopicUrl(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.topicUrl.toString())));
					bean.setCommentUrl(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.commentUrl.toString())));
					bean.setCnum(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.cnum.toString())));
					
					bean.setAttr(cursor1.getInt(cursor1.getColumnIndex(OnlineNewsColumns.attr.toString())));
					// Any positive stored value reads as true, and 0 reads as false, mirroring the
					// 1/0 written by insert and update.
					bean.setRead( cursor1.getInt(cursor1.getColumnIndex(OnlineNewsColumns.isRead.toString())) > 0);
					bean.setTop( cursor1.getInt(cursor1.getColumnIndex(OnlineNewsColumns.isTop.toString())) > 0);
					
					list.add(bean);

				} while (cursor1.moveToNext());
			}
			// The cursor is closed only after every row has been copied into a bean, so the
			// returned list no longer depends on it.
			cursor1.close();
			return list;
		}
	}

	/**
	 * recordId is run as a complete SQL statement through rawQuery. Its result must contain every
	 * column read below, by name. For example, "select * from online_news" returns each row as an
	 * OnlineNewsInfo.
	 */
	public List query(String recordId) {

		synchronized (dbLock) {
			List list = new ArrayList();
			Cursor cursor1 = db.rawQuery(recordId, null);
			if (cursor1.moveToFirst()) {
				
				do {

					OnlineNewsInfo bean = new OnlineNewsInfo();
					bean.setId(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.id.toString())));
					bean.setCeateTaskTime(cursor1.getLong(cursor1.getColumnIndex(OnlineNewsColumns.createTaskTime.toString())));
					bean.setTitle(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.title.toString())));
					bean.setProductId(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.productId.toString())));
					bean.setCategory(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.category.toString())));
					bean.setSubTitle(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.subTitle.toString())));
					bean.setPubTime(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.pubTime.toString())));
					bean.setImg(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.img.toString())));
					bean.setUrl(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.url.toString())));
					bean.setTopImg(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.topImg.toString())));
					bean.setProductName(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.productName.toString())));
					bean.setSkinId(cursor1.getInt(cursor1.getColumnIndex(OnlineNewsColumns.skinId.toString())));
					
					bean.setCacheImgPaht(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.cacheImgPath.toString())));
					bean.setCacheHtmlPath(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.cacheHtmlPath.toString())));
					bean.setCacheTopImgpath(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.cacheTopImgPath.toString())));
					
					bean.setTopicUrl(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.topicUrl.toString())));
					bean.setCommentUrl(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.commentUrl.toString())));
					bean.setCnum(cursor1.getString(cursor1.getColumnIndex(OnlineNewsColumns.cnum.toString())));
					
					
					bean.setAttr(cursor1.getInt(cursor1.getColumnIndex(OnlineNewsColumns.attr.toString())));
					bean.setRead( cursor1.getInt(cursor1.getColumnIndex(OnlineNewsColumns.isRead.toString())) > 0);
					bean.setTop( cursor1.getInt(cursor1.getColumnIndex(OnlineNewsColumns.isTop.toString())) > 0);
					
					list.add(bean);

				} while (cursor1.moveToNext());
			}
			cursor1.close();
			// Unlike query(Expression), this overload logs how many rows it built.
			Log.d("list size = " + list.size());
			return list;

		}
	}

	@Override
	public int update(String recordId, Cache info) {
		synchronized (dbLock) {
			// Rows are matched on the url column, with recordId bound as the single ? argument, so
			// recordId is compared against url. For example, recordId "a" rewrites every row whose
			// url is "a".
			String whereClause = OnlineNewsColumns.url + "=?";
			ContentValues values = new ContentValues();
			OnlineNewsInfo onlineNewsInfo = (OnlineNewsInfo) info;
			// Every column, id and url included, is overwritten from the bean, so an update can
			// change the url that later updates match on.
			values.put(OnlineNewsColumns.id.toString(), onlineNewsInfo.getId());
			values.put(OnlineNewsColumns.createTaskTime.toString(), onlineNewsInfo.getCeateTaskTime());
			values.put(OnlineNewsColumns.productId.toString(), onlineNewsInfo.getProductId());
			values.put(OnlineNewsColumns.category.toString(), onlineNewsInfo.getCategory());
			values.put(OnlineNewsColumns.title.toString(), onlineNewsInfo.getTitle());
			values.put(OnlineNewsColumns.subTitle.toString(), onlineNewsInfo.getSubTitle());
			values.put(OnlineNewsColumns.pubTime.toString(), onlineNewsInfo.getPubTime());
			values.put(OnlineNewsColumns.img.toString(), onlineNewsInfo.getImg());
			values.put(OnlineNewsColumns.url.toString(), onlineNewsInfo.getUrl());
			values.put(OnlineNewsColumns.topImg.toString(), onlineNewsInfo.getTopImg());
			values.put(OnlineNewsColumns.productName.toString(), onlineNewsInfo.getProductName());
			values.put(OnlineNewsColumns.skinId.toString(), onlineNewsInfo.getSkinId());
			values.put(OnlineNewsColumns.cacheImgPath.toString(),onlineNewsInfo.getCacheImgPaht());
			values.put(OnlineNewsColumns.cacheHtmlPath.toString(), onlineNewsInfo.getCacheHtmlPath());
			values.put(OnlineNewsColumns.cacheTopImgPath.toString(), onlineNewsInfo.getCacheTopImgpath());
			values.put(OnlineNewsColumns.attr.toString(), onlineNewsInfo.getAttr());
			values.put(OnlineNewsColumns.topicUrl.toString(), onlineNewsInfo.getTopicUrl());
			values.put(OnlineNewsColumns.commentUrl.toString(), onlineNewsInfo.getCommentUrl());
			values.put(OnlineNewsColumns.cnum.toString(), onlineNewsInfo.getCnum());
			values.put(OnlineNewsColumns.isRead.toString() , onlineNewsInfo.isRead()? 1 : 0 );
			values.put(OnlineNewsColumns.isTop.toString() , onlineNewsInfo.isTop()? 1 : 0 );
			// String.valueOf turns a null recordId into the text "null", which is then compared
			// against url. The return value is the number of rows changed, or 0 when none match.
			int count = db.update(getTableName(), values, whereClause, new String[] { String.valueOf(recordId) });

			return count;

		}
	}

	@Override
	public int update(String recordId, Cache info, String[] subjoin) {
		
		return 0;
	}

}
