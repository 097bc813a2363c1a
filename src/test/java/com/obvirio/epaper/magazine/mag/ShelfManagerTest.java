/*
 * Exercises the magazine and music shelf managers against the app's real directory layout and
 * shared database. A finished download is placed in the download directory, added, listed back and
 * then deleted. For magazines, XebPacker builds a small one-page issue so the manager can validate
 * it and write a cover file. The test expects the issue moved into the xeb directory under a .xeb
 * name, with the .xebt download gone. A lock must block deletion until the magazine is unlocked.
 * The shared database is closed before and after each test, so rows from one test never reach the
 * next.
 */
package com.obvirio.epaper.magazine.mag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.db.DatabaseHelperTest;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.entity.MusicFile;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.XebPacker;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShelfManagerTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Runs both before and after each test. Closing before covers a database left open by another
	 * test class, and closing after releases it for whatever runs next.
	 */
	@Before
	@After
	public void closeSharedDatabase() {
		DatabaseHelperTest.closeSharedDatabase(ctx);
	}

	@Test
	public void magazineIsAddedListedAndDeleted() throws Exception {
		LocalFileManager files = new LocalFileManager(ctx);
		// Called before any getPath directory is written to, so the key_download, key_xeb and
		// key_musicfile paths used below are ready.
		files.initSoftDir();
		File download = new File(files.getPath("key_download"), "issue9.xebt");
		// The packed issue id is 9, the same id the task carries.
		Files.write(download.toPath(), XebPacker.pack("刊名", "9",
				Arrays.asList("<p>第一页</p>"), Arrays.asList(new byte[] { 1, 2, 3 })));
		MagazineXebTask task = new MagazineXebTask();
		task.setId("9");
		task.setProductName("刊名");
		task.setFilePath(download.getAbsolutePath());
		task.setStatus(6);

		MagazineShelfManager shelf = new MagazineShelfManager(ctx);
		assertTrue(shelf.addMagazine(task));
		List list = shelf.loadMagazineList();
		assertEquals(1, list.size());
		Magazine mag = (Magazine) list.get(0);
		// The stored path moves the file from the download directory to key_xeb and renames it:
		// issue9.xebt becomes issue9.xeb.
		assertEquals(new File(files.getPath("key_xeb"), "issue9.xeb").getAbsolutePath(), mag.getFilePath());
		assertTrue(new File(mag.getCoverPath()).isFile());
		// The download entry is gone after the add, so the file was moved rather than copied.
		assertFalse(download.exists());

		// A locked magazine stays; unlocked, its row, file and cover go.
		assertTrue(shelf.lockMagazine(mag));
		// While locked, deleteMagazine returns false and leaves the row, file and cover in place.
		assertFalse(shelf.deleteMagazine(mag));
		assertTrue(shelf.unlockMagazine(mag));
		assertTrue(shelf.deleteMagazine(mag));
		assertEquals(0, shelf.loadMagazineList().size());
		assertFalse(new File(mag.getFilePath()).exists());
		assertFalse(new File(mag.getCoverPath()).exists());
	}

	@Test
	public void musicFileIsAddedListedAndDeleted() throws Exception {
		LocalFileManager files = new LocalFileManager(ctx);
		files.initSoftDir();
		File download = new File(files.getPath("key_download"), "song.tmp");
		Files.write(download.toPath(), new byte[] { 9, 9, 9 });
		MusicFileTask task = new MusicFileTask();
		task.setId("s1");
		task.setSong_name("歌");
		task.setFilePath(download.getAbsolutePath());
		task.setStatus(6);

		MusicFileShelfManager shelf = new MusicFileShelfManager(ctx);
		assertTrue(shelf.addMusicFile(task));
		List list = shelf.loadMusicFileList();
		assertEquals(1, list.size());
		MusicFile song = (MusicFile) list.get(0);
		assertEquals("歌", song.getSong_name());
		// A music download is renamed to an .mp3 file under key_musicfile, whatever its extension
		// was: song.tmp becomes song.mp3.
		assertEquals(new File(files.getPath("key_musicfile"), "song.mp3").getAbsolutePath(), song.getFilePath());
		assertTrue(new File(song.getFilePath()).isFile());

		// A successful delete removes both the database row and the file on disk.
		assertTrue(shelf.deleteMusicFile(song));
		assertEquals(0, shelf.loadMusicFileList().size());
		assertFalse(new File(song.getFilePath()).exists());
	}
}
