/*
 * Stores AwardInfo entries in the "award_info" table and reads back only the rows for the uid that
 * MagPrefs returns. The Context kept by the constructors is used only to build that MagPrefs
 * inside query. insert and update share getContentValues for the object-to-column mapping, and
 * query performs the reverse. close is not overridden here, so the inherited version applies.
 */
package com.obvirio.epaper.magazine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvirio.epaper.magazine.entity.AwardInfo;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.util.ArrayList;
import java.util.List;

public class AwardInfoPersistence extends DatabaseHelper implements
		CachePersistence {

	/**
	 * Kept for query, which builds a new MagPrefs from it on each call.
	 */
	private Context mContext = null;

	public AwardInfoPersistence(Context context) {
		super(context);
		this.mContext = context;
	}

	public AwardInfoPersistence(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, factory);
		this.mContext = context;
	}

	@Override
	public int delete(Expression e) {
		// A null expression becomes a null WHERE clause, which deletes every row in the table,
		// whatever its uid.
		return db.delete(getTableName(), e == null ? null : e.toSql(), null);
	}

	@Override
	public String getTableName() {
		return "award_info";
	}

	@Override
	public long insert(Cache c) {
		return db.insert(getTableName(), null, getContentValues(c));
	}

	@Override
	public int merge(Cache c) {
		return 0;
	}

	@Override
	public void open() {
		this.openDatabase();
	}

	@Override
	@SuppressWarnings("unguarded")
	public List query(Expression e) {

		// the passed expression is ignored; results are limited to the current user's uid
		MagPrefs mDefault = new MagPrefs(mContext);
		String uid = mDefault.getUID();
		// When getUID returns null the method returns null, not an empty list, so callers must
		// check for null before iterating.
		if (null != uid) {

			// A fresh Expression holding one uid equality replaces e; a uid of 1001 renders as uid
			// = '1001' because the value is a String.
			Expression uid_e = new Expression();
			uid_e.eq(AwardInfoColums.uid.toString(), uid);
			e = uid_e;
		} else {
			return null;
		}

		String sql = e.toSql();
		Cursor cursor = db.query(false, getTableName(), null, sql, null, null,
				null, null, null);
		List id_infos = new ArrayList();
		if (cursor.moveToFirst()) {
			do {
				AwardInfo id_info = new AwardInfo();
				// The int id is turned into text for setId, so 7 becomes "7".
				id_info.setId(String.valueOf(cursor.getInt(cursor
						.getColumnIndex(AwardInfoColums.id.toString()))));
				id_info.setAwardId(cursor.getString(cursor
						.getColumnIndex(AwardInfoColums.award_id.toString())));
				id_info.setTitle(cursor.getString(cursor
						.getColumnIndex(AwardInfoColums.tile.toString())));
				id_info.setSubTitle(cursor.getString(cursor
						.getColumnIndex(AwardInfoColums.subtile.toString())));
				id_info.setType(cursor.getString(cursor
						.getColumnIndex(AwardInfoColums.type.toString())));
				id_info.setDate(cursor.getString(cursor
						.getColumnIndex(AwardInfoColums.date.toString())));
				id_info.setIsRead(cursor.getString(cursor
						.getColumnIndex(AwardInfoColums.is_read.toString())));
				id_info.setUid(cursor.getString(cursor.getColumnIndex(AwardInfoColums.uid
						.toString())));

				id_infos.add(id_info);

			} while (cursor.moveToNext());
		}
		// The cursor is closed before returning; a uid with no rows yields an empty list.
		cursor.close();

		return id_infos;
	}

	@Override
	public int update(String id, Cache c) {
		// Single quotes in the id are doubled before it is quoted inline, so 4'2 gives id='4''2'.
		String where = "id='" + String.valueOf(id).replace("'", "''") + "'";

		// Every mapped column is overwritten, uid and null fields included, while the id column is
		// left unchanged.
		ContentValues v = getContentValues(c);

		return db.update(getTableName(), v, where, null);
	}

	@Override
	public int update(String id, Cache c, String[] columns) {
		return 0;
	}

	private ContentValues getContentValues(Cache c) {
		ContentValues v = new ContentValues();
		// Any Cache that is not an AwardInfo throws ClassCastException on this cast. No id value
		// is put, so insert supplies none.
		AwardInfo id_info = (AwardInfo) c;
		v.put(AwardInfoColums.award_id.toString(), id_info.getAwardId());
		v.put(AwardInfoColums.tile.toString(), id_info.getTitle());
		v.put(AwardInfoColums.subtile.toString(), id_info.getSubTitle());
		v.put(AwardInfoColums.type.toString(), id_info.getType());
		v.put(AwardInfoColums.date.toString(), id_info.getDate());
		v.put(AwardInfoColums.is_read.toString(), id_info.getIsRead());
		v.put(AwardInfoColums.uid.toString(), id_info.getUid());

		return v;
	}

}
