/*
 * Holds the authority, paths, match codes and column names that LocalMagazineProvider and its
 * callers share.
 */
package com.obvirio.epaper.magazine.db.provider;

import android.net.Uri;

public class LocalMagazineProviderConstant {
    public static final String AUTHORITY = "com.obvirio.epaper.magazine.huawei.db.provider.LocalMagazineProvider";
    public static final String PROVIDER_NAME = "LocalMagazineProvider";
    
    public static final String MAGAZINE = "magazine";
    public static final String MAGAZINE_SIGN = "magazine/#";
    protected static final int CODE_MAGAZINE = 0;
    protected static final int CODE_MAGAZINE_SIGN = 1;
    
    /**
     * Resolves to the MAGAZINE path, which the provider matches as CODE_MAGAZINE.
     */
    public static final Uri RECENT_MAG_LIST_URI = Uri.parse("content://"
            + AUTHORITY + "/" + MAGAZINE);

    public static final class LocalMagazineColumns {
        public static final String ID = "id";
        public static final String TITLE="productName";
        public static final String COVER="coverPath";
        public static final String LASTREADTIME="lastReadTime";
        
        public static final String[] LOCAL_MAGAZINE_PROJECTIONS;
        
        
        static {
            // The order is ID, TITLE, COVER, LASTREADTIME, the same order in which the provider's
            // SELECT lists its columns.
            LOCAL_MAGAZINE_PROJECTIONS = new String[] { ID, TITLE, COVER, LASTREADTIME };
        }
    }
}
