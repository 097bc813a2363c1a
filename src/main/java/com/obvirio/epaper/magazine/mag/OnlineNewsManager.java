/*
 * Every method opens its own persistence and closes it before returning. Queries load all matching
 * rows and page them in memory through page(), which RecommendManager and UploadLogManager share.
 * Cache file cleanup reads the file paths from stored rows, so deleteOnlineNewsCacheFiles must run
 * before deleteExpiredOnlineNewsItems removes those rows.
 */
package com.obvirio.epaper.magazine.mag;

import android.content.Context;

import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.file.FileUtil;
import com.obvirio.epaper.magazine.db.DatabaseHelper.OnlineNewsColumns;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.db.OnlineNewsPersistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps OnlineNewsPersistence: news items (and saved favourites) in the online_news table, keyed
 * by url. Each call opens its own persistence.
 */
public class OnlineNewsManager {

	private Context mContext;

	public OnlineNewsManager(Context context) {
		mContext = context;
	}

	/**
	 * A second item with the same url is refused by the table.
	 */
	public void addOnlineNewsItem(OnlineNewsInfo info) {
		OnlineNewsPersistence persis = new OnlineNewsPersistence(mContext);
		persis.open();
		persis.insert(info);
		persis.close();
	}

	/**
	 * Deletes the cached image and html files of every item created before time, except saved
	 * news in the favourites tab (category "0").
	 */
	public void deleteOnlineNewsCacheFiles(long time) {
		OnlineNewsPersistence persis = new OnlineNewsPersistence(mContext);
		persis.open();
		Expression expression = new Expression();
		// Category is filtered in SQL and time in Java below, so every non-favourite row is loaded
		// before the time test.
		expression.sql(OnlineNewsColumns.category + " <> '0'");
		List list = persis.query(expression);
		persis.close();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			OnlineNewsInfo info = (OnlineNewsInfo) iter.next();
			// Only the files go; the rows stay until deleteExpiredOnlineNewsItems runs with the
			// same strict less-than test.
			if (info.getCeateTaskTime() < time) {
				FileUtil.deleteFile(info.getCacheImgPaht());
				FileUtil.deleteFile(info.getCacheHtmlPath());
				FileUtil.deleteFile(info.getCacheTopImgpath());
			}
		}
	}

	/**
	 * Deletes every item created before time, except the saved news the favourites tab lists
	 * (category "0"), which share this table.
	 */
	public void deleteExpiredOnlineNewsItems(long time) {
		OnlineNewsPersistence persis = new OnlineNewsPersistence(mContext);
		persis.open();
		// Both values are bound, so the category is compared to the string 0, as the file cleanup
		// above does.
		persis.getDatabase().delete(persis.getTableName(),
				OnlineNewsColumns.createTaskTime + " < ? AND " + OnlineNewsColumns.category + " <> ?",
				new String[] { String.valueOf(time), "0" });
		persis.close();
	}

	public void deleteOnlineNewsItem(OnlineNewsInfo info) {
		OnlineNewsPersistence persis = new OnlineNewsPersistence(mContext);
		persis.open();
		Expression expression = new Expression();
		// Matches on url alone, so every row with that url is deleted.
		expression.eq(OnlineNewsColumns.url.toString(), info.getUrl());
		persis.delete(expression);
		persis.close();
	}

	/**
	 * where is a complete SQL condition, used as given.
	 */
	public void deleteOnlineNewsItems(String where) {
		OnlineNewsPersistence persis = new OnlineNewsPersistence(mContext);
		persis.open();
		Expression expression = new Expression();
		expression.sql(where);
		persis.delete(expression);
		persis.close();
	}

	/**
	 * True when an item with the same url is stored.
	 */
	public boolean isDuplicate(OnlineNewsInfo info) {
		OnlineNewsPersistence persis = new OnlineNewsPersistence(mContext);
		persis.open();
		Expression expression = new Expression();
		expression.eq(OnlineNewsColumns.url.toString(), info.getUrl());
		List list = persis.query(expression);
		persis.close();
		// A null list from the query counts as no duplicate.
		return list != null && !list.isEmpty();
	}

	/**
	 * Items matching where (a complete SQL condition), in stored order, skipping start items and
	 * returning at most count (all when count is negative).
	 */
	public List queryOnlineNewsItems(String where, int start, int count) {
		OnlineNewsPersistence persis = new OnlineNewsPersistence(mContext);
		persis.open();
		Expression expression = new Expression();
		expression.sql(where);
		List list = persis.query(expression);
		persis.close();
		// All matching rows are read before paging, so the cost grows with the number of matches,
		// not the page size.
		return page(list, start, count);
	}

	static List page(List list, int start, int count) {
		// a negative start counts as 0, as an SQL offset does (CollectViewActivity asks for page 0)
		start = Math.max(start, 0);
		// Example with 10 items: start 4, count 3 gives items 4 to 6; start 8, count 5 stops at
		// item 9; start 12 or count 0 gives an empty list; count -1 gives everything from start to
		// the end.
		int end = count < 0 ? list.size() : Math.min(list.size(), start + count);
		List result = new ArrayList();
		if (start < end) {
			// subList is a view, so it is copied into a new list that callers may change freely.
			result.addAll(list.subList(start, end));
		}
		return result;
	}

}
