/*
 * Maps UserInfo accounts to rows of the "account" table through the inherited db handle.
 * getContentValues turns a UserInfo into column values and is shared by insert and update, while
 * query does the reverse mapping column by column. open delegates to the inherited openDatabase.
 * close is overridden with an empty body, so calling it leaves the inherited handle as it is.
 */
package com.obvirio.epaper.magazine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class AccountPersistence extends DatabaseHelper implements CachePersistence {
	
	public AccountPersistence(Context context){
		super(context);
	}
	
	public AccountPersistence(Context context,SQLiteDatabase.CursorFactory factory){
		super(context,factory);
	}
	
	@Override
	public synchronized void close() {
	}

	/**
	 * e must be non-null, since toSql is called on it without a check.
	 */
	@Override
	public int delete(Expression e) {
		// only the account rows matched by the expression are removed
		return db.delete(getTableName(), e.toSql(), null);
	}

	@Override
	public String getTableName() {
		return "account";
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
		String sql = e != null ? e.toSql() : null;
		Cursor cursor = db.query(false, getTableName(), null, sql, null, null, null, null, null);
		List accounts = new ArrayList();
		if (cursor.moveToFirst()) {
			do {
				UserInfo account = new UserInfo();
				// The id column is read as an int and turned into text for setId, so 12 becomes
				// "12".
				account.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex(AccountColumns.id.toString()))));
				account.setUser_id(cursor.getString(cursor.getColumnIndex(AccountColumns.user_id.toString())));
				account.setUc_id(cursor.getString(cursor.getColumnIndex(AccountColumns.uc_id.toString())));
				account.setUser_mobile(cursor.getString(cursor.getColumnIndex(AccountColumns.user_mobile.toString())));
				account.setUser_name(cursor.getString(cursor.getColumnIndex(AccountColumns.user_name.toString())));
				account.setTone_open(cursor.getString(cursor.getColumnIndex(AccountColumns.tone_open.toString())));
				account.setMember_level(cursor.getString(cursor.getColumnIndex(AccountColumns.member_level.toString())));
				account.setUser_province(cursor.getString(cursor.getColumnIndex(AccountColumns.user_province.toString())));
				account.setUser_password(cursor.getString(cursor.getColumnIndex(AccountColumns.user_password.toString())));
				accounts.add(account);
			}while(cursor.moveToNext());
		}
	  	cursor.close();
  		return accounts;
	}
	
	@Override
	public int update(String id, Cache c) {
	  	// The id is quoted inline with single quotes doubled, so an id of 4'2 gives id='4''2'; a
	  	// null id becomes the text "null" through String.valueOf and only matches a row whose id
	  	// is that text.
	  	String where = "id='" + String.valueOf(id).replace("'", "''") + "'";
	
	  	// Every mapped column is rewritten, null fields included, and id is not among the values,
	  	// so the row's id never changes.
	  	ContentValues v = getContentValues(c);
	
		return db.update(getTableName(), v, where, null);
	}

	@Override
	public int update(String id, Cache c, String[] columns) {
		return 0;
	}
	
	/**
	 * The cast means any Cache that is not a UserInfo throws ClassCastException. No id value is
	 * put here, so insert supplies none and update leaves it untouched.
	 */
	private ContentValues getContentValues(Cache c) {
		ContentValues v = new ContentValues();
		UserInfo account = (UserInfo) c;
		v.put(AccountColumns.user_id.toString(), account.getUser_id());
		v.put(AccountColumns.uc_id.toString(), account.getUc_id());
		v.put(AccountColumns.user_mobile.toString(), account.getUser_mobile());
		v.put(AccountColumns.user_name.toString(), account.getUser_name());
		v.put(AccountColumns.tone_open.toString(), account.getTone_open());
		v.put(AccountColumns.member_level.toString(), account.getMember_level());
		v.put(AccountColumns.user_province.toString(), account.getUser_province());
		v.put(AccountColumns.user_password.toString(), account.getUser_password());
		return v;
	}

}
