package com.obvirio.epaper.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.activities.MainActivity;
import com.obvirio.epaper.magazine.activities.MineTabActivity;
import com.obvirio.epaper.magazine.activities.MyMagazineActivity;
import com.obvirio.epaper.magazine.activities.XebMagazineReaderActivity;
import com.obvirio.epaper.magazine.activities.XebPaperReaderActivity;
import com.obvirio.epaper.magazine.db.DatabaseHelperTest;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.mag.MagazineShelfManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.XebPacker;

/** J20-J22: issues put on the shelf the way a finished download does, opened from the mine tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.Group.class })
public class OfflineReadersTest extends ServerTestBase {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void closeSharedDatabase() throws Exception {
		AppRunner.awaitReports();
		DatabaseHelperTest.closeSharedDatabase(ctx);
	}

	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Packs an issue and hands it to the shelf as the download service does when a task ends. */
	static Magazine shelve(Context ctx, String id, String vType) throws Exception {
		LocalFileManager files = new LocalFileManager(ctx);
		files.initSoftDir();
		File download = new File(files.getPath("key_download"), "issue" + id + ".xebt");
		Files.write(download.toPath(), XebPacker.pack("刊" + id, id,
				Arrays.asList("<p>第一页</p>{img:1}", "<p>第二页</p>{img:2}"),
				Arrays.asList(png(30, 40), png(20, 10), png(20, 10))));
		MagazineXebTask task = new MagazineXebTask();
		task.setId(id);
		task.setProductName("刊" + id);
		task.setFilePath(download.getAbsolutePath());
		task.setvType(vType);
		task.setStatus(6);
		MagazineShelfManager shelf = new MagazineShelfManager(ctx);
		assertTrue(shelf.addMagazine(task));
		return shelf.queryMagazineById(id);
	}

	private MyMagazineActivity openShelf() {
		new MagPrefs(ctx).setUID("uid-shelf");
		Intent intent = new Intent(ctx, MainActivity.class);
		Bundle data = new Bundle();
		data.putBoolean("key_tab_mag", true);
		intent.putExtras(data);
		MainActivity main = (MainActivity) AppRunner.start(intent);
		waitFor(() -> main.getCurrentActivity() instanceof MineTabActivity);
		return (MyMagazineActivity) ((MineTabActivity) main.getCurrentActivity()).getCurrentActivity();
	}

	@Test
	public void shelfOpensEachIssueInItsReader() throws Exception {
		shelve(ctx, "601", "1");
		shelve(ctx, "602", "0");
		MyMagazineActivity shelf = openShelf();
		AppRunner.layout(shelf.getParent().getParent());
		GridView grid = (GridView) shelf.findViewById(R.id.magList);
		assertEquals(2, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			Magazine mag = (Magazine) grid.getAdapter().getItem(i);
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Class<?> reader = "1".equals(mag.getvType()) ? XebMagazineReaderActivity.class : XebPaperReaderActivity.class;
			assertEquals(reader.getName(), started.getComponent().getClassName());
			assertEquals(mag.getId(), ((Magazine) started.getSerializableExtra("key_read_mag")).getId());
		}
	}
}
