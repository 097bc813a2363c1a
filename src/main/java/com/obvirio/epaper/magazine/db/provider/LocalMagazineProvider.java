/*
 * Serves the recently read magazine list to other apps through a ContentProvider that only answers
 * queries. onCreate builds a LocalMagazinePersistence and a UriMatcher for the two paths in
 * LocalMagazineProviderConstant. query opens the persistence, runs a fixed SELECT on its database
 * and hands the open cursor to the caller. insert, update, delete and getType return 0 or null and
 * change nothing.
 */
package com.obvirio.epaper.magazine.db.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obvirio.epaper.magazine.db.DatabaseHelper.MagazineColumns;
import com.obvirio.epaper.magazine.db.LocalMagazinePersistence;

public class LocalMagazineProvider extends ContentProvider {
    private UriMatcher mUriMatcher;
    private LocalMagazinePersistence persistence;
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        persistence = new LocalMagazinePersistence(getContext());

        // NO_MATCH is the root code, so a URI that fits neither registered path reaches the
        // default branch.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(LocalMagazineProviderConstant.AUTHORITY,
                LocalMagazineProviderConstant.MAGAZINE,
                LocalMagazineProviderConstant.CODE_MAGAZINE);
        mUriMatcher.addURI(LocalMagazineProviderConstant.AUTHORITY,
                LocalMagazineProviderConstant.MAGAZINE_SIGN,
                LocalMagazineProviderConstant.CODE_MAGAZINE_SIGN);

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Stays null for the magazine/# path and for unmatched URIs, so callers get a null cursor
        // in those cases.
        Cursor cursor = null;
        switch (mUriMatcher.match(uri)) {
        case LocalMagazineProviderConstant.CODE_MAGAZINE:
            String _id = String.valueOf(MagazineColumns.id);
            String _title = String.valueOf(MagazineColumns.productName);
            String _cover = String.valueOf(MagazineColumns.coverPath);
            String _lastReadTime = String.valueOf(MagazineColumns.lastReadTime);
            String condition = MagazineColumns.lastReadTime + " > 0";
            String orderby = String.valueOf(MagazineColumns.lastReadTime);

            // open() is called before getDatabase() on every magazine query, so the database
            // handle is prepared before the SQL runs.
            persistence.open();
            SQLiteDatabase sqliteDb = persistence.getDatabase();
            // The projection, selection and sortOrder arguments are not used. It returns rows
            // whose lastReadTime is above 0, newest first, and "LIMIT 0,20" skips none and keeps
            // at most 20.
            String rawSql = "SELECT " + _id + "," + _title + "," + _cover + ","
                    + _lastReadTime + " FROM magazine" + " WHERE " + condition
                    + " ORDER BY " + orderby + " DESC LIMIT 0,20;";
            cursor = sqliteDb.rawQuery(rawSql, null);
            break;
        case LocalMagazineProviderConstant.CODE_MAGAZINE_SIGN:
            break;
        default:
            break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

}
