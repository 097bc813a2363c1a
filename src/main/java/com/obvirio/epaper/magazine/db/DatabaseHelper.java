/*
 * Defines the layout of the app's local SQLite store and holds one connection to it that every
 * instance shares. Each build method creates one table: it appends the constants of a nested enum,
 * whose names become the column names, to form a CREATE TABLE statement. SQLiteOpenHelper calls
 * onCreate on a fresh file, which runs all fourteen build methods, or onUpgrade when the stored
 * version is below DATABASE_VERSION, which applies the steps for each version in turn. getDatabase
 * opens the static db field on first use and closeDatabase clears it; buildPlayMusicTableCreateSQL
 * writes through that field, so it needs the database already open.
 */
package com.obvirio.epaper.magazine.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvirio.epaper.magazine.log.Log;

/**
 * The protected db field and the openDatabase and closeDatabase methods are reachable from
 * subclasses and from classes in this package; only getDatabase is public.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * File name passed to SQLiteOpenHelper; a different name makes the helper build a new empty
	 * file through onCreate rather than migrate the old one.
	 */
	public static final String DATABASE_NAME = "mag.db";
	/**
	 * Version recorded in the database file; when it exceeds the stored value the helper calls
	 * onUpgrade, so raising it needs a matching step there, and a stored version above it goes to
	 * the default downgrade handling, which throws.
	 */
	public static final int DATABASE_VERSION = 8;
	
	/**
	 * Table names are joined into SQL unquoted, so each has to stay a plain identifier.
	 */
	public static final String TABLE_LOCAL_MAGAZINE = "magazine";
	public static final String TABLE_MAGAZINE_TASK = "magazine_task";
	public static final String TABLE_PLAY_MUSICDB = "pm_db_";
	public static final String TABLE_LOCAL_DELETE_MAGAZINE = "local_delete_magazine";
	public static final String TABLE_BOOKMARKS = "bookmarks";
	public static final String TABLE_ONLINE_NEWS = "online_news";
	public static final String TABLE_LOCAL_MUSICFILE = "musicfile";
	public static final String TABLE_MUSICFILE_TASK = "musicfile_task";
	public static final String TABLE_ACCOUNT = "account";
	public static final String TABLE_RECOMMEND = "t_recommend";
	public static final String TABLE_SUBJECT = "subject";
	public static final String TABLE_ONLINE_NEWS_CHANNEL = "online_news_channel"; 
	public static final String TABLE_UPLOAD_LOG = "upload_log"; 
	public static final String TABLE_PLAY_MUSICHISTORY = "play_music_history";	
	public static final String TABLE_AWARD_INFO = "award_info";	
	
	
	/**
	 * Static, so one connection is shared by every DatabaseHelper instance; null means not yet
	 * opened or cleared by closeDatabase.
	 */
	protected static SQLiteDatabase db = null;
	protected static Object dbLock = new Object();
	
	/**
	 * Passes null as the cursor factory, so the default cursors are used.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Lets callers supply a cursor factory while the name and version stay the class constants.
	 */
	public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}
	
	/**
	 * Column names come from MagazineColumns through StringBuilder.append(Object), which calls
	 * toString and so yields the constant's name; renaming a constant renames the column and
	 * breaks queries against existing files. Column order follows these append calls, not the
	 * enum.
	 */
	public String buildLocalMagazineTableCreateSQL() {
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("CREATE TABLE ").append(TABLE_LOCAL_MAGAZINE);
		buffer.append(" ( ").append(MagazineColumns.id);
		// A TEXT primary key gets no automatic value, so each insert must supply an id, and a
		// repeated id violates the uniqueness constraint.
		buffer.append(" TEXT PRIMARY KEY, ");
		buffer.append(MagazineColumns.url).append(" TEXT, ");
		buffer.append(MagazineColumns.magazineName).append(" TEXT, ");
		buffer.append(MagazineColumns.productName).append(" TEXT, ");
		buffer.append(MagazineColumns.productId).append(" TEXT, ");
		buffer.append(MagazineColumns.filePath).append(" TEXT, ");
		buffer.append(MagazineColumns.productDate).append(" TEXT, ");
		buffer.append(MagazineColumns.description).append(" TEXT, ");
		buffer.append(MagazineColumns.createTaskTime).append(" INTEGER, ");
		buffer.append(MagazineColumns.startDownloadTime).append(" INTEGER, ");
		buffer.append(MagazineColumns.finishDownloadTime).append(" INTEGER, ");
		buffer.append(MagazineColumns.failureTimes).append(" INTEGER, ");
		buffer.append(MagazineColumns.fileSize).append(" INTEGER, ");				
		buffer.append(MagazineColumns.pubTime).append(" INTEGER, ");		
		buffer.append(MagazineColumns.price).append(" INTEGER, ");		
		// Columns declared with DEFAULT 0 read 0 when an insert leaves them out, while the INTEGER
		// columns above without a default read NULL.
		buffer.append(MagazineColumns.lock).append(" INTEGER DEFAULT 0, ");
		buffer.append(MagazineColumns.pt).append(" INTEGER DEFAULT 0, ");
		buffer.append(MagazineColumns.repeat).append(" INTEGER DEFAULT 0, ");
		buffer.append(MagazineColumns.point).append(" INTEGER DEFAULT 0, ");
		buffer.append(MagazineColumns.vType).append(" TEXT, ");
		buffer.append(MagazineColumns.skinId).append(" TEXT, ");
		buffer.append(MagazineColumns.coverPath).append(" TEXT, ");		
		buffer.append(MagazineColumns.classificationId).append(" TEXT, ");	
		buffer.append(MagazineColumns.classificationName).append(" TEXT, ");
		buffer.append(MagazineColumns.lastReadTime).append(" INTEGER DEFAULT 0, ");
		// The last column closes the parenthesis; a new column has to be appended before it,
		// ending with a comma.
		buffer.append(MagazineColumns.lastReadPosition).append(" INTEGER DEFAULT 0);");		
		return buffer.toString();
	}
	
	/**
	 * Same core columns as the magazine table but without coverPath and the last-read columns,
	 * plus speed, status and range for a download in progress; fileSize, pubTime and price default
	 * to 0 here, unlike in the magazine table.
	 */
	public String buildMagazineTaskTableCreateSQL() {
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("CREATE TABLE ").append(TABLE_MAGAZINE_TASK);
		buffer.append(" ( ").append(MagazineTaskColumns.id);
		buffer.append(" TEXT PRIMARY KEY, ");
		buffer.append(MagazineTaskColumns.url).append(" TEXT, ");
		buffer.append(MagazineTaskColumns.magazineName).append(" TEXT, ");
		buffer.append(MagazineTaskColumns.productName).append(" TEXT, ");
		buffer.append(MagazineTaskColumns.productId).append(" TEXT, ");
		buffer.append(MagazineTaskColumns.filePath).append(" TEXT, ");
		buffer.append(MagazineTaskColumns.productDate).append(" TEXT, ");
		buffer.append(MagazineTaskColumns.description).append(" TEXT, ");
		buffer.append(MagazineTaskColumns.createTaskTime).append(" INTEGER, ");
		buffer.append(MagazineTaskColumns.startDownloadTime).append(" INTEGER, ");
		buffer.append(MagazineTaskColumns.finishDownloadTime).append(" INTEGER, ");
		buffer.append(MagazineTaskColumns.failureTimes).append(" INTEGER, ");
		buffer.append(MagazineTaskColumns.fileSize).append(" INTEGER DEFAULT 0, ");				
		buffer.append(MagazineTaskColumns.pubTime).append(" INTEGER DEFAULT 0, ");
		buffer.append(MagazineTaskColumns.price).append(" INTEGER DEFAULT 0, ");		
		buffer.append(MagazineTaskColumns.lock).append(" INTEGER DEFAULT 0, ");
		buffer.append(MagazineTaskColumns.pt).append(" INTEGER DEFAULT 0, ");
		buffer.append(MagazineTaskColumns.repeat).append(" INTEGER DEFAULT 0, ");
		buffer.append(MagazineTaskColumns.point).append(" INTEGER DEFAULT 0, ");
		buffer.append(MagazineTaskColumns.vType).append(" TEXT, ");
		buffer.append(MagazineTaskColumns.skinId).append(" TEXT, ");
		// These two use MagazineColumns constants; their names equal the MagazineTaskColumns ones,
		// so the SQL text is the same either way.
		buffer.append(MagazineColumns.classificationId).append(" TEXT, ");	
		buffer.append(MagazineColumns.classificationName).append(" TEXT, ");		
		buffer.append(MagazineTaskColumns.speed).append(" INTEGER DEFAULT 0, ");
		buffer.append(MagazineTaskColumns.status).append(" INTEGER DEFAULT 0, ");
		buffer.append(MagazineTaskColumns.range).append(" INTEGER DEFAULT 0);");		
		
		return buffer.toString();
	}

	/**
	 * Holds only id, product name and publish time, keyed by the text id.
	 */
	public String buildDeletedMagazineTableCreateSQL() {
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("CREATE TABLE ").append(TABLE_LOCAL_DELETE_MAGAZINE);
		buffer.append(" ( ").append(DeletedMagazineColumns.id);
		buffer.append(" TEXT PRIMARY KEY, ");
		buffer.append(DeletedMagazineColumns.productName).append(" TEXT, ");		
		buffer.append(DeletedMagazineColumns.pubTime).append(" INTEGER );");
		
		return buffer.toString();
		
	}
	
	public String buildBookmarkTableCreateSQL() {
		
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("CREATE TABLE ").append(TABLE_BOOKMARKS);
		buffer.append(" ( ").append(BookmarkColumns.id);
		// INTEGER PRIMARY KEY makes id an alias of the rowid that SQLite fills in on insert, and
		// AUTOINCREMENT keeps ids of deleted rows from being handed out again, so rows are
		// inserted without an id.
		buffer.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		buffer.append(BookmarkColumns.magId).append(" TEXT, ");
		buffer.append(BookmarkColumns.position).append(" INTEGER, ");
		// percent is the only REAL column in the schema, stored as a floating point value.
		buffer.append(BookmarkColumns.percent).append(" REAL, ");
		buffer.append(BookmarkColumns.description).append(" TEXT, ");		
		buffer.append(BookmarkColumns.createTaskTime).append(" INTEGER);");

		return buffer.toString();
	}

	/**
	 * Keyed by url rather than id, so there is one row per url and id is an ordinary nullable TEXT
	 * column; pubTime is TEXT here, whereas the magazine tables store it as INTEGER.
	 */
	public String buildOnlineNewsTableCreateSQL() {
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("CREATE TABLE ").append(TABLE_ONLINE_NEWS);
		buffer.append(" ( ").append(OnlineNewsColumns.url);
		buffer.append(" TEXT PRIMARY KEY, ");
		buffer.append(OnlineNewsColumns.createTaskTime).append(" INTEGER, ");
		buffer.append(OnlineNewsColumns.productId).append(" TEXT, ");
		buffer.append(OnlineNewsColumns.category).append(" TEXT, ");
		buffer.append(OnlineNewsColumns.title).append(" TEXT, ");
		buffer.append(OnlineNewsColumns.subTitle).append(" TEXT, ");
		buffer.append(OnlineNewsColumns.pubTime).append(" TEXT, ");
		buffer.append(OnlineNewsColumns.img).append(" TEXT, ");		
		buffer.append(OnlineNewsColumns.id).append(" TEXT, ");	
		buffer.append(OnlineNewsColumns.topImg).append(" TEXT, ");
		buffer.append(OnlineNewsColumns.productName).append(" TEXT, ");
		buffer.append(OnlineNewsColumns.cacheImgPath).append(" TEXT, ");
		buffer.append(OnlineNewsColumns.cacheHtmlPath).append(" TEXT, ");		
		buffer.append(OnlineNewsColumns.cacheTopImgPath).append(" TEXT, ");	
		// Older files gain attr, topicUrl, commentUrl and cnum through the version 1 and 2 steps
		// of onUpgrade, so a column added here needs a matching step as well.
		buffer.append(OnlineNewsColumns.topicUrl).append(" TEXT, ");
		buffer.append(OnlineNewsColumns.commentUrl).append(" TEXT, ");
		buffer.append(OnlineNewsColumns.cnum).append(" TEXT, ");
		buffer.append(OnlineNewsColumns.skinId).append(" INTEGER, ");
		buffer.append(OnlineNewsColumns.isTop).append(" INTEGER, ");
		buffer.append(OnlineNewsColumns.attr).append(" INTEGER, ");
		buffer.append(OnlineNewsColumns.isRead).append(" INTEGER DEFAULT 0);");
		
		return buffer.toString();		
	}

	/**
	 * Keyed by a text id; songid and contentid are plain columns, so several rows may hold the
	 * same value.
	 */
	public String buildMusicFileTableCreateSQL() {
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("CREATE TABLE ").append(TABLE_LOCAL_MUSICFILE);
		buffer.append(" ( ").append(MusicFileColumns.id);
		buffer.append(" TEXT PRIMARY KEY, ");
		buffer.append(MusicFileColumns.filePath).append(" TEXT, ");
		buffer.append(MusicFileColumns.fileSize).append(" INTEGER, ");
		buffer.append(MusicFileColumns.songid).append(" TEXT, ");
		buffer.append(MusicFileColumns.song_name).append(" TEXT, ");
		buffer.append(MusicFileColumns.singer).append(" TEXT, ");
		buffer.append(MusicFileColumns.song_preview_url).append(" TEXT, ");
		buffer.append(MusicFileColumns.song_page_url).append(" TEXT, ");
		buffer.append(MusicFileColumns.copyright).append(" TEXT, ");
		buffer.append(MusicFileColumns.contentid).append(" TEXT, ");
		buffer.append(MusicFileColumns.durl).append(" TEXT, ");	
		buffer.append(MusicFileColumns.img).append(" TEXT, ");	
		buffer.append(MusicFileColumns.type).append(" INTEGER, ");
		buffer.append(MusicFileColumns.limittime).append(" INTEGER );");		
		
		return buffer.toString();
	}

	/**
	 * Has the music file columns except durl and img, plus url, timing, failure count, speed,
	 * status and range for the download itself.
	 */
	public String buildMusicFileTaskTableCreateSQL() {
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("CREATE TABLE ").append(TABLE_MUSICFILE_TASK);
		buffer.append(" ( ").append(MusicFileTaskColumns.id);
		buffer.append(" TEXT PRIMARY KEY, ");
		buffer.append(MusicFileTaskColumns.url).append(" TEXT, ");
		buffer.append(MusicFileTaskColumns.createTaskTime).append(" INTEGER, ");
		buffer.append(MusicFileTaskColumns.startDownloadTime).append(" INTEGER, ");
		buffer.append(MusicFileTaskColumns.finishDownloadTime).append(" INTEGER, ");
		buffer.append(MusicFileTaskColumns.failureTimes).append(" INTEGER, ");
		buffer.append(MusicFileTaskColumns.speed).append(" INTEGER, ");
		buffer.append(MusicFileTaskColumns.status).append(" INTEGER, ");		
		buffer.append(MusicFileTaskColumns.filePath).append(" TEXT, ");
		buffer.append(MusicFileTaskColumns.range).append(" INTEGER, ");	
		buffer.append(MusicFileTaskColumns.fileSize).append(" INTEGER, ");
		buffer.append(MusicFileTaskColumns.songid).append(" TEXT, ");
		buffer.append(MusicFileTaskColumns.song_name).append(" TEXT, ");
		buffer.append(MusicFileTaskColumns.singer).append(" TEXT, ");
		buffer.append(MusicFileTaskColumns.song_preview_url).append(" TEXT, ");
		buffer.append(MusicFileTaskColumns.song_page_url).append(" TEXT, ");
		buffer.append(MusicFileTaskColumns.copyright).append(" TEXT, ");
		buffer.append(MusicFileTaskColumns.contentid).append(" TEXT, ");		
		buffer.append(MusicFileTaskColumns.type).append(" INTEGER, ");
		buffer.append(MusicFileTaskColumns.limittime).append(" INTEGER);");
		
		return buffer.toString();		
	}

	/**
	 * The id is generated, and user_id is an ordinary TEXT column, so the schema itself does not
	 * stop two rows from carrying the same user_id.
	 */
	public String buildAccountTableCreateSQL() {
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("CREATE TABLE ").append(TABLE_ACCOUNT);
		buffer.append(" ( ").append(AccountColumns.id);
		buffer.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		buffer.append(AccountColumns.user_id).append(" TEXT, ");
		buffer.append(AccountColumns.uc_id).append(" TEXT, ");
		buffer.append(AccountColumns.user_mobile).append(" TEXT, ");
		buffer.append(AccountColumns.user_name).append(" TEXT, ");
		buffer.append(AccountColumns.tone_open).append(" TEXT, ");
		buffer.append(AccountColumns.member_level).append(" TEXT, ");
		buffer.append(AccountColumns.user_province).append(" TEXT, ");
		buffer.append(AccountColumns.user_password).append(" TEXT );");
		
		return buffer.toString();
	}

	/**
	 * Created both by onCreate and by the version 1 step of onUpgrade.
	 */
	public String buildRecommendTableCreateSQL() {
	    StringBuilder buffer = new StringBuilder();
        
        buffer.append("CREATE TABLE ").append(TABLE_RECOMMEND);
        buffer.append(" ( ").append(RecommendColumns.id);
        buffer.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");                
        buffer.append(RecommendColumns.pid).append(" TEXT, ");
        buffer.append(RecommendColumns.title).append(" TEXT, ");
        buffer.append(RecommendColumns.url).append(" TEXT, ");
        buffer.append(RecommendColumns.coverurl).append(" TEXT, ");
        buffer.append(RecommendColumns.info).append(" TEXT, ");
        buffer.append(RecommendColumns.type).append(" TEXT, ");
        buffer.append(RecommendColumns.subscribe).append(" INTEGER );");        
        
        return buffer.toString();
	}

	
	/**
	 * Reaches older files through the version 5 step of onUpgrade.
	 */
	public String buildSubjectTableCreateSQL() {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append("CREATE TABLE ").append(TABLE_SUBJECT);
        buffer.append(" ( ").append(SubjectColumns.id);
        buffer.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");                
        buffer.append(SubjectColumns.comp_id).append(" TEXT, ");      
        buffer.append(SubjectColumns.title).append(" TEXT, ");
        buffer.append(SubjectColumns.subtitle).append(" TEXT, ");
        buffer.append(SubjectColumns.url).append(" TEXT, ");
        buffer.append(SubjectColumns.coverurl).append(" TEXT, ");
        buffer.append(SubjectColumns.topicurl).append(" TEXT, ");
        buffer.append(SubjectColumns.commenturl).append(" TEXT, ");
        buffer.append(SubjectColumns.cnum).append(" TEXT, ");        
        buffer.append(SubjectColumns.type).append(" INTEGER);");        
        
        return buffer.toString();		
    }
	
	
	/**
	 * create_time is declared LONG; SQLite gives that NUMERIC affinity because the type name
	 * contains no INT, and integer values are still stored as integers.
	 */
	public String buildOnlineNewsChannelTableCreateSQL() {
	    StringBuilder buffer = new StringBuilder();
	        
	        buffer.append("CREATE TABLE ").append(TABLE_ONLINE_NEWS_CHANNEL);
	        buffer.append(" ( ").append(OnlineNewsChannelColumns.id);
	        buffer.append(" TEXT PRIMARY KEY, ");                
	        buffer.append(OnlineNewsChannelColumns.title).append(" TEXT, ");      
	        buffer.append(OnlineNewsChannelColumns.subTitle).append(" TEXT, ");
	        buffer.append(OnlineNewsChannelColumns.img).append(" TEXT, ");
	        buffer.append(OnlineNewsChannelColumns.type).append(" INTEGER, ");
	        buffer.append(OnlineNewsChannelColumns.select_mode).append(" INTEGER, ");
	        buffer.append(OnlineNewsChannelColumns.select_status).append(" INTEGER, ");
	        buffer.append(OnlineNewsChannelColumns.href).append(" TEXT, ");
	        buffer.append(OnlineNewsChannelColumns.level).append(" INTEGER, ");
	        buffer.append(OnlineNewsChannelColumns.position).append(" INTEGER, ");        
	        buffer.append(OnlineNewsChannelColumns.create_time).append(" LONG );");        
	        
	        return buffer.toString();
	    
	}
	
	/**
	 * time is declared LONG and so gets NUMERIC affinity, as in the channel table; this table
	 * arrives on older files together with the channel table in the version 4 step.
	 */
	public String buildUploadLogTableCreateSQL() {
	    StringBuilder buffer = new StringBuilder();
        
        buffer.append("CREATE TABLE ").append(TABLE_UPLOAD_LOG);
        buffer.append(" ( ").append(UploadLogColumns.id);
        buffer.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");                
        buffer.append(UploadLogColumns.type).append(" INTEGER, ");      
        buffer.append(UploadLogColumns.time).append(" LONG, ");
        buffer.append(UploadLogColumns.contentid).append(" TEXT, ");               
        buffer.append(UploadLogColumns.durl).append(" TEXT, ");    
        buffer.append(UploadLogColumns.columnid).append(" TEXT, ");             
        buffer.append(UploadLogColumns.pid).append(" TEXT );");        
        
        return buffer.toString();
	    
	}
	

	/**
	 * Keyed by a text id, with lastplaytime per entry; buildPlayMusicTableCreateSQL uses the same
	 * column list for tables under other names.
	 */
	public String buildPlayMusicHistoryTableCreateSQL() {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append("CREATE TABLE ").append(TABLE_PLAY_MUSICHISTORY);
        buffer.append(" ( ").append(PlayMusicHistoryColumns.id);
        buffer.append(" TEXT PRIMARY KEY, ");
        buffer.append(PlayMusicHistoryColumns.filePath).append(" TEXT, ");
        buffer.append(PlayMusicHistoryColumns.songid).append(" TEXT, ");
        buffer.append(PlayMusicHistoryColumns.song_name).append(" TEXT, ");
        buffer.append(PlayMusicHistoryColumns.singer).append(" TEXT, ");
        buffer.append(PlayMusicHistoryColumns.song_preview_url).append(" TEXT, ");
        buffer.append(PlayMusicHistoryColumns.song_page_url).append(" TEXT, ");
        buffer.append(PlayMusicHistoryColumns.copyright).append(" TEXT, ");
        buffer.append(PlayMusicHistoryColumns.contentid).append(" TEXT, ");  
        buffer.append(PlayMusicHistoryColumns.img).append(" TEXT, ");    
        buffer.append(PlayMusicHistoryColumns.type).append(" INTEGER, ");
        buffer.append(PlayMusicHistoryColumns.limittime).append(" INTEGER, ");
        buffer.append(PlayMusicHistoryColumns.lastplaytime).append(" INTEGER );");        
        
        return buffer.toString();
	}
	
	// Creates a play list table with the history layout under the given name, directly on the shared database
	public void buildPlayMusicTableCreateSQL(String tablename) {      
        // Unlike the other build methods, this one runs the statement itself on the static db and
        // not on a passed database, so getDatabase or openDatabase must have run first or db is
        // null and execSQL throws NullPointerException. The name is inserted as given, so it must
        // be a valid identifier, and without IF NOT EXISTS the call throws SQLException when the
        // table already exists.
        StringBuilder buffer = new StringBuilder();
        
        buffer.append("CREATE TABLE ").append(tablename);
        buffer.append(" ( ").append(PlayMusicHistoryColumns.id);
        buffer.append(" TEXT PRIMARY KEY, ");
        buffer.append(PlayMusicHistoryColumns.filePath).append(" TEXT, ");
        buffer.append(PlayMusicHistoryColumns.songid).append(" TEXT, ");
        buffer.append(PlayMusicHistoryColumns.song_name).append(" TEXT, ");
        buffer.append(PlayMusicHistoryColumns.singer).append(" TEXT, ");
        buffer.append(PlayMusicHistoryColumns.song_preview_url).append(" TEXT, ");
        buffer.append(PlayMusicHistoryColumns.song_page_url).append(" TEXT, ");
        buffer.append(PlayMusicHistoryColumns.copyright).append(" TEXT, ");
        buffer.append(PlayMusicHistoryColumns.contentid).append(" TEXT, ");  
        buffer.append(PlayMusicHistoryColumns.img).append(" TEXT, ");    
        buffer.append(PlayMusicHistoryColumns.type).append(" INTEGER, ");
        buffer.append(PlayMusicHistoryColumns.limittime).append(" INTEGER, ");
        buffer.append(PlayMusicHistoryColumns.lastplaytime).append(" INTEGER );");        
        
        db.execSQL(buffer.toString());
	}

	/**
	 * Generated id; older files get this table through the version 7 step of onUpgrade.
	 */
	public String buildAwardInfoTableCreateSQL() {
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("CREATE TABLE ").append(TABLE_AWARD_INFO);
		buffer.append(" ( ").append(AwardInfoColums.id);
		buffer.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		buffer.append(AwardInfoColums.award_id).append(" TEXT, ");
		buffer.append(AwardInfoColums.tile).append(" TEXT, ");
		buffer.append(AwardInfoColums.subtile).append(" TEXT, ");
		buffer.append(AwardInfoColums.type).append(" TEXT, ");
		buffer.append(AwardInfoColums.date).append(" TEXT, ");
		buffer.append(AwardInfoColums.is_read).append(" TEXT, ");
		buffer.append(AwardInfoColums.uid).append(" TEXT );");
		
		return buffer.toString();
	}
	
	/**
	 * Runs only when the database file does not exist yet, inside the helper's transaction, and
	 * builds the current layout directly without any onUpgrade step; if one execSQL fails, every
	 * table created before it is rolled back.
	 */
	@Override
	public void onCreate(SQLiteDatabase inDb) {
		
		Log.i("----- onCreate database -----");
		
		inDb.execSQL(buildLocalMagazineTableCreateSQL());
		inDb.execSQL(buildMagazineTaskTableCreateSQL());
		inDb.execSQL(buildDeletedMagazineTableCreateSQL());
		inDb.execSQL(buildBookmarkTableCreateSQL());
		inDb.execSQL(buildOnlineNewsTableCreateSQL());
		inDb.execSQL(buildMusicFileTableCreateSQL());
		inDb.execSQL(buildMusicFileTaskTableCreateSQL());
		inDb.execSQL(buildAccountTableCreateSQL());
		inDb.execSQL(buildRecommendTableCreateSQL());
		inDb.execSQL(buildSubjectTableCreateSQL());
		inDb.execSQL(buildOnlineNewsChannelTableCreateSQL());
		inDb.execSQL(buildUploadLogTableCreateSQL());
		inDb.execSQL(buildPlayMusicHistoryTableCreateSQL());
		inDb.execSQL(buildAwardInfoTableCreateSQL());
		
	}
	
	// Migrates one version at a time until the target version is reached
	@Override
	public void onUpgrade(SQLiteDatabase inDb, int oldVersion, int newVersion) {
		
		// Each block runs only when oldVersion equals its version and is below newVersion, then
		// raises oldVersion so the next block runs in the same call. Example, from 3 to 8: the
		// version 3 block adds the classification columns and sets 4, then the blocks for 4, 5, 6
		// and 7 create the channel and upload log, subject, play history and award info tables.
		// All steps share the helper's transaction, so a failing statement leaves the stored
		// version unchanged.
		if(oldVersion == 1 && oldVersion < newVersion) {
			// DEFAULT 0 gives online_news rows that already exist an attr of 0. ADD COLUMN appends
			// at the end, so upgraded files order their columns differently from onCreate, which
			// matters only to code that reads columns by index.
			inDb.execSQL("ALTER TABLE " + TABLE_ONLINE_NEWS + " ADD COLUMN " + OnlineNewsColumns.attr.toString() + " INTEGER DEFAULT 0;");
			inDb.execSQL(buildRecommendTableCreateSQL());
			Log.i("success upgrade database from version " + oldVersion + " to " + newVersion);
			
			oldVersion = 2;
		}
		
		if(oldVersion == 2 && oldVersion < newVersion) {
			// No default is given, so news rows that already exist read NULL for these three
			// columns.
			inDb.execSQL("ALTER TABLE " + TABLE_ONLINE_NEWS + " ADD COLUMN " + OnlineNewsColumns.topicUrl.toString() + " TEXT;");
			inDb.execSQL("ALTER TABLE " + TABLE_ONLINE_NEWS + " ADD COLUMN " + OnlineNewsColumns.commentUrl.toString() + " TEXT;");
			inDb.execSQL("ALTER TABLE " + TABLE_ONLINE_NEWS + " ADD COLUMN " + OnlineNewsColumns.cnum.toString() + " TEXT;");
			
			oldVersion = 3;
		}
		
		if(oldVersion == 3 && oldVersion < newVersion) {
			// MagazineTaskColumns names are used for both tables; they equal the MagazineColumns
			// names, so the same columns result as in onCreate.
			inDb.execSQL("ALTER TABLE " + TABLE_MAGAZINE_TASK + " ADD COLUMN " + MagazineTaskColumns.classificationId.toString() + " TEXT;");
			inDb.execSQL("ALTER TABLE " + TABLE_MAGAZINE_TASK + " ADD COLUMN " + MagazineTaskColumns.classificationName.toString() + " TEXT;");
			
			inDb.execSQL("ALTER TABLE " + TABLE_LOCAL_MAGAZINE + " ADD COLUMN " + MagazineTaskColumns.classificationId.toString() + " TEXT;");
			inDb.execSQL("ALTER TABLE " + TABLE_LOCAL_MAGAZINE + " ADD COLUMN " + MagazineTaskColumns.classificationName.toString() + " TEXT;");
			
			oldVersion = 4;
		}
		
		if(oldVersion == 4 && oldVersion < newVersion) {
		    // Both tables come in one step, so a file at version 5 has either both or, after a
		    // rollback, neither.
		    inDb.execSQL(buildOnlineNewsChannelTableCreateSQL());
		    inDb.execSQL(buildUploadLogTableCreateSQL());
		    oldVersion = 5;
		}
		
			
		if(oldVersion == 5 && oldVersion < newVersion) {
            inDb.execSQL(buildSubjectTableCreateSQL());
            oldVersion = 6;
        }
		
		if(oldVersion == 6 && oldVersion < newVersion) {
            inDb.execSQL(buildPlayMusicHistoryTableCreateSQL());
            oldVersion = 7;
        }
		
		// Unlike the blocks above, this one leaves oldVersion at 7, so a block keyed on 8 placed
		// after it would not run in the same call.
		if(oldVersion == 7 && oldVersion < newVersion) {
			inDb.execSQL(buildAwardInfoTableCreateSQL());
		}
		
	}

	/**
	 * Only while db is null does this call getWritableDatabase, which triggers onCreate or
	 * onUpgrade on first use; later calls keep the same connection.
	 */
	protected void openDatabase() {
		if(db == null) {
			db = getWritableDatabase();
		}
	}
	
	/**
	 * Only an open connection is closed; resetting db to null makes the next openDatabase reopen
	 * rather than hand back a closed handle. Because db is static, this closes it for every
	 * instance.
	 */
	protected void closeDatabase() {
		if(db != null && db.isOpen()) {
			db.close();
			db = null;
			Log.i("SQLite database closed");
		}
	}
	
	/**
	 * Returns the shared connection, opening it first when needed; every instance gets the same
	 * object until closeDatabase runs.
	 */
	public SQLiteDatabase getDatabase() {
		openDatabase();
		
		return db;
	}

	/**
	 * Constant names are the account table's column names; the enum order has no effect on the
	 * column order.
	 */
	public enum AccountColumns {
		id,
		user_id,
		uc_id,
		user_mobile,
		user_name,
		tone_open,	
		member_level,
		user_province,
		user_password,
		;
	}

	/**
	 * Names are written into award_info as spelled here, so renaming a constant changes the column
	 * it refers to.
	 */
	public enum AwardInfoColums {
		id,
		award_id,
		tile,
		subtile,
		type,
		date, 
		is_read,
		uid;
	}

	public enum BookmarkColumns {
		id,
		magId,
		position,
		percent,
		description,	
		createTaskTime;
	}

	public enum DeletedMagazineColumns {
		id,
		productName,	
		pubTime;
	}

	/**
	 * Listed in an order different from the CREATE statement; Java allows the trailing comma after
	 * the last constant.
	 */
	public enum MagazineColumns {
		id,
		url,
		magazineName,
		productName,
		productId,
		filePath,
		productDate,	
		description,
		createTaskTime,
		startDownloadTime,
		finishDownloadTime,
		failureTimes,
		fileSize,
		pubTime,
		price,
		lock,	
		lastReadTime,
		coverPath,
		pt,
		vType,
		repeat,
		point,
		skinId,
		lastReadPosition,
		classificationId,
		classificationName,
	}

	/**
	 * Shares most names with MagazineColumns and adds speed, range and status; the task table's
	 * build method mixes both enums and relies on the names being equal.
	 */
	public enum MagazineTaskColumns {
		id,
		url,
		magazineName,
		productName,
		productId,
		filePath,
		productDate,	
		description,
		createTaskTime,
		startDownloadTime,
		finishDownloadTime,
		failureTimes,
		fileSize,
		pubTime,
		price,
		lock,	
		speed,
		range,
		status,
		pt,
		vType,
		repeat,
		point,
		skinId,
		classificationId,
		classificationName;	
	}

	public enum MusicFileColumns {
		id,
		filePath,
		fileSize,
		songid,
		song_name,
		singer,
		song_preview_url,
		song_page_url,
		copyright,
		contentid,
		durl,
		img,
		type,
		limittime;	
	}

	public enum MusicFileTaskColumns {
		id,
		url,
		createTaskTime,
		startDownloadTime,
		finishDownloadTime,
		failureTimes,
		speed,
		status,
		filePath,	
		range,
		fileSize,
		songid,
		song_name,
		singer,
		song_preview_url,
		song_page_url,
		copyright,
		contentid,	
		type,
		limittime;
	}

	public enum OnlineNewsChannelColumns {
	   id,
	   title,
	   subTitle, 
	   img,
	   type,
	   select_mode,
	   select_status,
	   href,
	   level,
	   position,
	   create_time;
	}

	/**
	 * The last three were added to older files by the version 2 step of onUpgrade.
	 */
	public enum OnlineNewsColumns {
		id,
		createTaskTime,
		productId,
		category,
		title,
		subTitle,
		pubTime,
		img,
		cacheImgPath,
		url,
		cacheHtmlPath,
		topImg,
		cacheTopImgPath,
		productName,
		isTop,
		skinId,
		isRead,
		attr,
		
		topicUrl,
		commentUrl,
		cnum;
	}

	/**
	 * Column names of the play history table and of each table made by
	 * buildPlayMusicTableCreateSQL.
	 */
	public enum PlayMusicHistoryColumns {
		id,
		filePath,
		songid,
		song_name,
		singer,
		song_preview_url,
		song_page_url,
		copyright,
		contentid,
		img,
		type,
		limittime,
		lastplaytime;
	}

	/**
	 * In the recommend table, subscribe is declared INTEGER and type TEXT.
	 */
	public enum RecommendColumns {
		id,
		pid,
		title,
		url,
		coverurl,
		info,	
		subscribe,
		type;
	}

	public enum SubjectColumns {
		id,
		comp_id,
		type,
		title,
		subtitle,	
		url,
		coverurl,
		topicurl,
		commenturl,
		cnum;
	}

	/**
	 * Column names of the upload log table; time is the one declared LONG.
	 */
	public enum UploadLogColumns {
		id,
		type,
		time,
		contentid,
		durl,
		columnid,
		pid;
	}
}
