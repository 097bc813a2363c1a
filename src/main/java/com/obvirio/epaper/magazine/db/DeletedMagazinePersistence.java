/*
 * Records locally removed magazines in the "local_delete_magazine" table, keeping only each
 * magazine's id, publish time and product name. insert copies those three fields out of a
 * Magazine, and query rebuilds Magazine objects that carry only those fields, filtered by an
 * optional Expression. close is an empty override, so the inherited handle stays as it is.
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

public class DeletedMagazinePersistence extends DatabaseHelper implements CachePersistence {
	
	public DeletedMagazinePersistence(Context context) {
		super(context);
	}

	public DeletedMagazinePersistence(Context context, SQLiteDatabase.CursorFactory factory) {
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
		return "local_delete_magazine";
	}

	@Override
	public long insert(Cache c) {
		ContentValues v = new ContentValues();
		// Any Cache that is not a Magazine throws ClassCastException here.
		Magazine m = (Magazine)c;
		// Unlike the account, award and bookmark inserts, the id column is written, and it takes
		// the magazine's own id.
		v.put(DeletedMagazineColumns.id.toString(), m.getId());
		v.put(DeletedMagazineColumns.pubTime.toString(), m.getPubTime());
		v.put(DeletedMagazineColumns.productName.toString(), m.getProductName());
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
		// A null expression selects every row. Each Magazine built below has only id, pubTime and
		// productName set, and the list is empty when nothing matches.
		String sql = e != null ? e.toSql() : null;
		Cursor cursor = db.query(false, getTableName(), null, sql, null, null, null, null, null);
		List deletedMagazines = new ArrayList();
		if (cursor.moveToFirst()) {
			do {
				Magazine m = new Magazine();
				m.setId(cursor.getString(cursor.getColumnIndex(DeletedMagazineColumns.id.toString())));
				m.setPubTime(cursor.getLong(cursor.getColumnIndex(DeletedMagazineColumns.pubTime.toString())));
				m.setProductName(cursor.getString(cursor.getColumnIndex(DeletedMagazineColumns.productName.toString())));
				deletedMagazines.add(m);
			} while(cursor.moveToNext());
		}
	  	cursor.close();
	  	return deletedMagazines;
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
