/*
 * Checks the database schema on a fresh install and on an upgrade from version 1. A fresh open
 * through LocalMagazinePersistence must produce version 8 with 14 app tables. For the upgrade, the
 * version-1 tables are built from DatabaseHelper's current create SQL with the later columns cut
 * out, given one row each in magazine and online_news, and stamped version 1. Opening the database
 * then runs the upgrade. closeSharedDatabase is public and static so that other test classes can
 * empty the shared database too.
 */
package com.obvirio.epaper.magazine.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvirio.epaper.magazine.entity.Magazine;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application is configured, so none of the app's own Application code runs in these
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseHelperTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * The open database is kept in a static field and would outlive the test's files: every test
	 * that uses the database starts and ends without it.
	 */
	@Before
	@After
	public void closeSharedDatabase() {
		closeSharedDatabase(ctx);
	}

	public static void closeSharedDatabase(Context context) {
		// A new helper is used only to close the database held in the static field, whichever
		// instance opened it.
		new DatabaseHelper(context).closeDatabase();
	}

	private static int count(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		// count(*) always returns exactly one row, so moving to the first row and reading column 0
		// is enough.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void freshInstallHasEveryTableAtVersion8() {
		SQLiteDatabase db = new LocalMagazinePersistence(ctx).getDatabase();
		assertEquals(8, db.getVersion());
		// android_metadata and sqlite_sequence are created automatically, so they are left out of
		// the app's 14 tables.
		assertEquals(14, count(db, "SELECT count(*) FROM sqlite_master WHERE type='table'"
				+ " AND name NOT IN ('android_metadata','sqlite_sequence')"));
	}

	@Test
	public void upgradeFromVersion1KeepsRows() {
		// The tables of version 1: no t_recommend, online_news without the columns added later,
		// magazine and magazine_task without the classification.
		DatabaseHelper h = new DatabaseHelper(ctx);
		// The replace only works if this text matches the create SQL exactly, including the
		// trailing comma and space. If the formatting changes, the column silently stays.
		String noClass = "classificationId TEXT, classificationName TEXT, ";
		// The file must have the name DatabaseHelper opens, so the later open finds these tables
		// and upgrades them.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("mag.db"), null);
		old.execSQL(h.buildLocalMagazineTableCreateSQL().replace(noClass, ""));
		old.execSQL(h.buildMagazineTaskTableCreateSQL().replace(noClass, ""));
		old.execSQL(h.buildDeletedMagazineTableCreateSQL());
		old.execSQL(h.buildBookmarkTableCreateSQL());
		old.execSQL(h.buildOnlineNewsTableCreateSQL().replace("topicUrl TEXT, ", "")
				.replace("commentUrl TEXT, ", "").replace("cnum TEXT, ", "").replace("attr INTEGER, ", ""));
		old.execSQL(h.buildMusicFileTableCreateSQL());
		old.execSQL(h.buildMusicFileTaskTableCreateSQL());
		old.execSQL(h.buildAccountTableCreateSQL());
		old.execSQL("INSERT INTO magazine (id, productName, filePath) VALUES ('m1', '旧刊', '/x/m1.xeb')");
		old.execSQL("INSERT INTO online_news (url, title) VALUES ('http://n/1', '旧闻')");
		// Version 1 makes the next open run the upgrade from 1 to 8 instead of creating the
		// tables.
		old.setVersion(1);
		old.close();

		LocalMagazinePersistence persis = new LocalMagazinePersistence(ctx);
		persis.open();
		SQLiteDatabase db = persis.getDatabase();
		assertEquals(8, db.getVersion());
		// A null Expression selects every magazine row.
		List mags = persis.query((Expression) null);
		assertEquals(1, mags.size());
		Magazine m = (Magazine) mags.get(0);
		assertEquals("旧刊", m.getProductName());
		// classificationId is added by the upgrade, so the old row has no value in it.
		assertNull(m.getClassificationId());
		// The old news row must come out with attr 0 and no cnum after the upgrade.
		assertEquals(1, count(db, "SELECT count(*) FROM online_news WHERE attr = 0 AND cnum IS NULL"));
		// award_info and play_music_history are absent at version 1, so the upgrade must create
		// them, and they must be empty.
		assertEquals(0, count(db, "SELECT count(*) FROM award_info"));
		assertEquals(0, count(db, "SELECT count(*) FROM play_music_history"));
	}
}
