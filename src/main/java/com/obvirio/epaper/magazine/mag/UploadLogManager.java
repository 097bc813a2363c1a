/*
 * Adds, deletes and queries upload logs, each call opening and closing its own persistence;
 * queries load all matches and page them in memory.
 */
package com.obvirio.epaper.magazine.mag;

import android.content.Context;

import com.obvirio.epaper.floating.UploadLog;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.db.UploadLogPersistence;

import java.util.List;

/**
 * Wraps UploadLogPersistence: logs waiting to be sent, in the upload_log table. Each call opens
 * its own persistence.
 */
public class UploadLogManager {

	private Context mContext;

	public UploadLogManager(Context context) {
		mContext = context;
	}

	public boolean addUploadLog(UploadLog log) {
		UploadLogPersistence persis = new UploadLogPersistence(mContext);
		persis.open();
		long rowId = persis.insert(log);
		persis.close();
		// Success is a row id above 0; any row id of 0 or below gives false.
		return rowId > 0;
	}

	/**
	 * where is a complete SQL condition, used as given.
	 */
	public void deleteUploadLogs(String where) {
		UploadLogPersistence persis = new UploadLogPersistence(mContext);
		persis.open();
		Expression expression = new Expression();
		expression.sql(where);
		persis.delete(expression);
		persis.close();
	}

	/**
	 * Logs matching where (a complete SQL condition), in stored order, skipping start logs and
	 * returning at most count (all when count is -1).
	 */
	public List<UploadLog> queryUploadLogs(String where, int start, int count) {
		UploadLogPersistence persis = new UploadLogPersistence(mContext);
		persis.open();
		Expression expression = new Expression();
		expression.sql(where);
		List list = persis.query(expression);
		persis.close();
		// Any negative count returns all matches, not only -1; the result is a new list holding
		// the query's objects, e.g. start 2, count 2 on 5 logs gives the third and fourth.
		return OnlineNewsManager.page(list, start, count);
	}

}
