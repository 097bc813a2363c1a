/*
 * Stores, lists and deletes magazine page bookmarks through BookmarkPersistence. Each storage call
 * makes a new persistence object, opens it, runs one insert, query or delete, and closes it, so no
 * connection is kept between calls. The public addBookmark builds a Bookmark and passes it to the
 * private insert helper. The getBookmarks overloads build an Expression, either with no conditions
 * or filtered by magazine id, and pass it to the private query helper. The Context is the only
 * state the methods share.
 */
package com.obvirio.epaper.magazine.mag;

import android.content.Context;

import com.obvirio.epaper.magazine.db.BookmarkPersistence;
import com.obvirio.epaper.magazine.db.DatabaseHelper;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.entity.Bookmark;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;

import java.util.ArrayList;
import java.util.List;

public class BookmarkManager {
	
	private Context context;
	
	public BookmarkManager(Context context) {
		this.context = context;
	}

	/**
	 * Returns true only when insert returns a row id above zero. A null bookmark is logged and
	 * gives false without touching storage.
	 */
	private boolean addBookmark(Bookmark bookmark) {
			
		boolean result = false;
		
		if (bookmark == null) {
			Log.w("Unexception bookmark null object when add bookmark");
		} else {
			BookmarkPersistence presistence = new BookmarkPersistence(context);
			presistence.open();
			long re = presistence.insert(bookmark);
			presistence.close();
			result = re > 0;
		}

		return result;
	
	}
	
	/**
	 * Returns null for a null query or when persistence returns a null list. Otherwise each
	 * element is cast to Bookmark and copied into a new list, so a query that finds no rows gives
	 * an empty list rather than null.
	 */
	private ArrayList getBookmarks(Expression query) {
		
		ArrayList mhlvbookmarks = null;
		
		if (query == null) {
			Log.w("Unexcepted null query expression");
			
		} else {
			BookmarkPersistence presistence = new BookmarkPersistence(context);
			presistence.open();
			List bookmarks = presistence.query(query);
			presistence.close();
			
			if (bookmarks != null) {
				
				mhlvbookmarks = new ArrayList();
				
				for (Object object : bookmarks) {
					mhlvbookmarks.add((Bookmark)object);
				}
				
			}
		}
		
		return mhlvbookmarks;
	}
	
	/**
	 * mag must be non-null. Percent always starts at 0 and the create time is the current time in
	 * milliseconds.
	 */
	public boolean addBookmark(Magazine mag, int pageIndex, String title) {
		
		Bookmark bookmark = new Bookmark();
		
		bookmark.setMagId(mag.getId());
		bookmark.setPosition(pageIndex);
		bookmark.setPercent(0);
		bookmark.setDescription(title);
		bookmark.setCreateTime(System.currentTimeMillis());
		
		return addBookmark(bookmark);
	}
	
	public boolean deleteBookmark(Bookmark bookmark) {
		boolean result = false;
		if (bookmark == null) {
			Log.w("Unexception bookmark null object when delete bookmark"); 
		} else {
			BookmarkPersistence presistence = new BookmarkPersistence(context);
			presistence.open();
			Expression exp = new Expression();
			// Matches on the bookmark's id only, so the result is true when at least one row with
			// that id was deleted.
			exp.eq(DatabaseHelper.BookmarkColumns.id.toString(), bookmark.getBmId());
			int re = presistence.delete(exp);
			presistence.close();
			result = re > 0;
		}
		
		return result; 
	}
	
	public ArrayList getBookmarks() {
		// No conditions are added to this Expression before it is passed to the query helper.
		Expression query = new Expression();
		return getBookmarks(query);
	}
	
	public ArrayList getBookmarks(Magazine mag) {
		ArrayList mhlvmagazines = null;
		
		// A null magazine is logged and gives null, the same result as a failed query.
		if (mag == null) {
			Log.w("Unexception Magazine null object when get bookmark list");
		} else {
			Expression query = new Expression();
			query.eq(DatabaseHelper.BookmarkColumns.magId.toString(), mag.getId());
			mhlvmagazines = getBookmarks(query);
		}
		
		return mhlvmagazines;
	}
	
	
	/**
	 * mag must be non-null. Returns true when at least one stored row matches both the magazine id
	 * and the page index.
	 */
	public boolean isExistBookmark(Magazine mag, int pageIndex) {
		BookmarkPersistence presistence = new BookmarkPersistence(context);
		presistence.open();
		Expression exp = new Expression();
		exp.eq(DatabaseHelper.BookmarkColumns.magId.toString(), mag.getId());
		exp.eq(DatabaseHelper.BookmarkColumns.position.toString(), pageIndex);
		
		boolean result = false;
		List bookmarks = presistence.query(exp);
		
		if(bookmarks != null && bookmarks.size() > 0){
			result = true;
		}
		
		presistence.close();
		return result;
	}
}
