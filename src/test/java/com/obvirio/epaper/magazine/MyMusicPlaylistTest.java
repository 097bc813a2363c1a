/*
 * Music features tested against the test server's audio files: playlists in MusicQueueActivity and
 * MusicQueueInfoActivity, downloads of a single song or a whole playlist into the shelf that
 * MyMusicActivity and its batch delete show, the floating music bar's reaction to app-state
 * broadcasts, opening the colour-ring tone and the MV player. Playlists are kept in the App
 * singleton, so the tests seed them and read them back through App.getApp(). Tests that download
 * first host the download service with AppRunner.hostDownloadService. Tests that raise a server
 * paid flag or go online reset it again at their end.
 */
package com.obvirio.epaper.magazine;

import com.obvirio.epaper.magazine.activities.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvirio.epaper.floating.FloatingMusicBar;
import com.obvirio.epaper.floating.RunningStateService;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.utils.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Playlists, my music and its batch delete, the floating bar, open tone and the MV player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.NestedGroup.class })
public class MyMusicPlaylistTest extends ServerTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	// Builds a type-3 song whose file path is the server's audio file for id and whose own id is
	// id plus "_3". Song page and preview URLs are left for each test to add.
	private static MusicFile song(String id, String name) {
		MusicFile f = new MusicFile();
		f.setFilePath(server.baseUrl() + "/files/audio/" + id + ".mp3");
		f.setSong_name(name);
		f.setSinger("林小雨");
		f.setContentid(id);
		f.setId(id + "_3");
		f.setType(3);
		return f;
	}

	// Fills in and confirms the latest dialog's name field; creating and renaming a list both use
	// this dialog.
	private static void name(String text) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.musicmenu_name_et)).setText(text);
		d.findViewById(R.id.musicmenu_ok).performClick();
	}

	@Test
	public void playlistIsCreatedRenamedOpenedTrimmedAndPlayed() {
		// opened from the full-screen player's queue button
		MusicQueueActivity queue = Robolectric.buildActivity(MusicQueueActivity.class,
				new Intent(app, MusicQueueActivity.class)).setup().get();
		ListView lists = (ListView) queue.findViewById(R.id.musiclist);
		// n is the number of playlists before any are added, so the list created next is the row
		// at index n.
		int n = lists.getAdapter().getCount();
		queue.findViewById(R.id.listmenu_create).performClick();
		name("跑步");
		assertEquals(n + 1, lists.getAdapter().getCount());
		queue.findViewById(R.id.listmenu_create).performClick();
		// A second create with the same name is refused with a toast and leaves the count
		// unchanged.
		name("跑步");
		assertEquals("此歌单已经存在", ShadowToast.getTextOfLatestToast());
		assertEquals(n + 1, lists.getAdapter().getCount());

		// Songs are added straight into the App's map, not through the UI.
		App.getApp().addMapMusicByNameList("跑步", song("2001", "春风"));
		App.getApp().addMapMusicByNameList("跑步", song("2002", "远方"));
		// Clicking row n opens the list just created, whose name is passed as the "name" extra.
		lists.performItemClick(null, n, n);
		Intent open = shadowOf(queue).getNextStartedActivity();
		assertEquals("跑步", open.getStringExtra("name"));
		MusicQueueInfoActivity info = Robolectric.buildActivity(MusicQueueInfoActivity.class, open).setup().get();
		assertEquals("跑步", ((TextView) info.findViewById(R.id.fav_name)).getText().toString());
		ListView songs = (ListView) info.findViewById(R.id.lv_musicList);
		assertEquals(2, songs.getAdapter().getCount());
		// The row view is built directly from the adapter; its title is numbered from 1.
		View first = songs.getAdapter().getView(0, null, songs);
		assertEquals("1. 春风", ((TextView) first.findViewById(R.id.musicTitle)).getText().toString());
		// the move button adds the song to another list
		App.getApp().createMusicListMap("午睡");
		first.findViewById(R.id.musicmove).performClick();
		ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_musicList);
		// The target is found by title rather than by index, because the dialog lists every
		// playlist.
		for (int i = 0; i < targets.getAdapter().getCount(); i++) {
			if ("午睡".equals(((MusicQueueInfoActivity.MusicMenuInfo) targets.getAdapter().getItem(i)).getTitle())) {
				targets.performItemClick(null, i, i);
			}
		}
		assertEquals("成功收藏至午睡歌单!", ShadowToast.getTextOfLatestToast());
		assertEquals("春风", ((MusicFile) App.getApp().getMapMusicList("午睡").get(0)).getSong_name());
		// Deleting the first song leaves only the second one, so play-all then queues it first.
		first.findViewById(R.id.musicdelete).performClick();
		assertEquals(1, songs.getAdapter().getCount());

		// Play all makes this list the current queue and closes the detail screen.
		info.findViewById(R.id.queue_play_all).performClick();
		assertEquals("跑步", App.getApp().getCurMusicListName());
		assertEquals("远方", ((MusicFile) App.getApp().getCurMusicList().get(0)).getSong_name());
		assertTrue(info.isFinishing());

		// the row's edit button renames it
		View row = lists.getAdapter().getView(n, null, lists);
		row.findViewById(R.id.listmenu_editbt).performClick();
		name("晨跑");
		assertTrue(App.getApp().getMusicMapNameList().contains("晨跑"));
		assertFalse(App.getApp().getMusicMapNameList().contains("跑步"));

		// deleting the list removes it from the app's lists
		lists.getAdapter().getView(n, null, lists).findViewById(R.id.listmenu_delbt).performClick();
		// The count is back to n, because the list deleted was the only one added.
		assertEquals(n, lists.getAdapter().getCount());
		assertFalse(App.getApp().getMusicMapNameList().contains("晨跑"));
	}

	/** A memory card, a signed-in user, and the main screen (whose download the playlists use). */
	private void signedInOnTheMainScreen() {
		// Downloads need external storage reported as mounted.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		UserInfo user = new UserInfo();
		user.setUser_mobile("13800000001");
		new AccountManager(app).addUser(user);
		AccountManager.setOnline(true);
		AppRunner.hostDownloadService(app);
		Robolectric.buildActivity(NewMainActivity.class).setup().get();
	}

	@Test
	public void songDownloadedFromAPlaylistShowsInMyMusicAndBatchDeletes() {
		signedInOnTheMainScreen();
		MusicFile free = song("2001", "春风");
		// The song page URL is what the download resolves on the server; 2001 is the song that is
		// downloaded without a price confirmation.
		free.setSong_page_url(server.baseUrl() + "/ossnaif/naif/mig.do?songid=2001;x_type=music");
		App.getApp().createMusicListMap("收藏");
		App.getApp().addMapMusicByNameList("收藏", free);
		MusicQueueInfoActivity info = Robolectric.buildActivity(MusicQueueInfoActivity.class,
				new Intent(app, MusicQueueInfoActivity.class).putExtra("name", "收藏")).setup().get();
		ListView songs = (ListView) info.findViewById(R.id.lv_musicList);
		songs.getAdapter().getView(0, null, songs).findViewById(R.id.musicdownload).performClick();
		// The toast only confirms that the task was queued; the file arrives later through the
		// download service.
		waitFor(() -> "已加入下载".equals(ShadowToast.getTextOfLatestToast()));
		final com.obvirio.epaper.magazine.mag.MusicFileShelfManager shelf = App.getApp().getMusicFileShelfManager();
		// The shelf is polled until the download lands, and the file on disk must then be
		// non-empty.
		AppRunner.run(() -> !shelf.loadMusicFileList().isEmpty());
		MusicFile got = (MusicFile) shelf.loadMusicFileList().get(0);
		assertEquals("春风", got.getSong_name());
		assertTrue(new java.io.File(got.getFilePath()).length() > 0);
		AccountManager.setOnline(false);

		// the mine tab's music page lists it; batch delete needs a selection, then removes it
		AppRunner.hostDownloadService(app);
		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		// OnToolbarClick is called directly with the mine button, and the mine tab becomes the
		// host's current child.
		host.OnToolbarClick(host.findViewById(R.id.minebtn));
		MineTabActivity mine = (MineTabActivity) host.getCurrentActivity();
		// MyMusicActivity is swapped in as the mine tab's current child.
		mine.updateView(MyMusicActivity.class, null);
		MyMusicActivity music = (MyMusicActivity) mine.getCurrentActivity();
		ListView rows = (ListView) music.findViewById(R.id.musicfile_shelflist);
		assertEquals(1, rows.getAdapter().getCount());
		// Mode 1 swaps in the batch delete screen; the mode returning to 0 later shows that the
		// delete has finished.
		mine.setMode(1);
		MusicFileBatDeleteActivity bat = (MusicFileBatDeleteActivity) mine.getCurrentActivity();
		// With nothing selected, the right button only shows a warning.
		bat.findViewById(R.id.btn_right).performClick();
		assertEquals("请先选择要删除的歌曲", ShadowToast.getTextOfLatestToast());
		bat.findViewById(R.id.allSelect).performClick();
		assertEquals("已选择1首", ((TextView) bat.findViewById(R.id.titleText)).getText().toString());
		bat.findViewById(R.id.btn_right).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		// The confirm sits on the negative button. Once the mode is back at 0, the shelf is empty,
		// the file is gone and my-music is shown again.
		waitFor(() -> mine.getMode() == 0);
		assertTrue(shelf.loadMusicFileList().isEmpty());
		assertFalse(new java.io.File(got.getFilePath()).exists());
		assertTrue(mine.getCurrentActivity() instanceof MyMusicActivity);
	}

	@Test
	public void playlistDownloadBringsEachOfItsSongsIntoMyMusic() {
		// The user is made paid so that the priced song's download can go through.
		server.setPaid("13800000001", true);
		signedInOnTheMainScreen();
		MusicQueueActivity queue = Robolectric.buildActivity(MusicQueueActivity.class,
				new Intent(app, MusicQueueActivity.class)).setup().get();
		ListView lists = (ListView) queue.findViewById(R.id.musiclist);
		int n = lists.getAdapter().getCount();
		queue.findViewById(R.id.listmenu_create).performClick();
		name("通勤");
		for (MusicFile f : new MusicFile[] { song("2001", "春风"), song("2002", "远方") }) {
			f.setSong_page_url(server.baseUrl() + "/ossnaif/naif/mig.do?songid=" + f.getContentid() + ";x_type=music");
			App.getApp().addMapMusicByNameList("通勤", f);
		}
		// The download button on the new list's row (index n) downloads every song in that list.
		lists.getAdapter().getView(n, null, lists).findViewById(R.id.listmenu_downbt).performClick();
		// 远方 has a price: its download is confirmed first
		final android.app.Dialog[] ask = new android.app.Dialog[1];
		// All shown dialogs are searched for the one holding the set-ring-tone checkbox, which
		// marks the price confirmation; the one-element array carries the match out of the lambda.
		waitFor(() -> (ask[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.chkSetRingTone) != null)
				.findFirst().orElse(null)) != null);
		((AlertDialog) ask[0]).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		final com.obvirio.epaper.magazine.mag.MusicFileShelfManager shelf = App.getApp().getMusicFileShelfManager();
		// Both songs reach the shelf in no fixed order, so their names are compared as a set.
		AppRunner.run(() -> shelf.loadMusicFileList().size() == 2);
		java.util.Set<String> names = new java.util.HashSet<String>();
		for (Object o : shelf.loadMusicFileList()) {
			names.add(((MusicFile) o).getSong_name());
			assertTrue(new java.io.File(((MusicFile) o).getFilePath()).length() > 0);
			shelf.deleteMusicFile((MusicFile) o); // the database connection outlives the test
		}
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("春风", "远方")), names);
		server.setPaid("13800000001", false);
		AccountManager.setOnline(false);
	}

	@Test
	public void floatingBarShowsInTheAppAndHidesAtHome() {
		// The bar is cleared first, so the one read afterwards must have been created by the main
		// screen.
		App.getApp().setFloatingMusicBar(null);
		AppRunner.hostDownloadService(app);
		Robolectric.buildActivity(NewMainActivity.class).setup().get();
		FloatingMusicBar bar = App.getApp().getFloatingMusicBar();
		assertNotNull(bar);
		boolean watcher = false;
		// Any started service whose component is RunningStateService counts; intents without a
		// component are skipped.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			watcher |= i.getComponent() != null && RunningStateService.class.getName().equals(i.getComponent().getClassName());
		}
		assertTrue(watcher);

		// Each state broadcast needs a main-looper idle before the bar reacts to it.
		app.sendBroadcast(new Intent("com.obvirio.magazine.mag.migu.ACTION_STATE_INNER"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bar.isShowing());
		app.sendBroadcast(new Intent("com.obvirio.magazine.mag.migu.ACTION_STATE_HOME"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(bar.isShowing());

		// closed by the user: coming back into the app keeps it closed
		app.sendBroadcast(new Intent("com.obvirio.magazine.mag.migu.ACTION_STATE_INNER"));
		shadowOf(Looper.getMainLooper()).idle();
		// onClosed marks the bar as closed by the user, so a later inner-state broadcast leaves it
		// hidden.
		bar.onClosed();
		assertFalse(bar.isShowing());
		app.sendBroadcast(new Intent("com.obvirio.magazine.mag.migu.ACTION_STATE_INNER"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(bar.isShowing());
	}

	@Test
	public void colourRingAsksToOpenToneWhichFailsUnpaidAndOpensOncePaid() {
		UserInfo user = new UserInfo();
		user.setUser_mobile("13800000001");
		new AccountManager(app).addUser(user);
		AccountManager.setOnline(true);
		MusicFile song = song("2001", "春风");
		song.setSong_page_url(server.baseUrl() + "/ossnaif/naif/mig.do?songid=2001;x_type=music");
		song.setSong_preview_url(server.baseUrl() + "/ossnaif/naif/listen.do?contentid=2001");
		song.setLimit(30);
		AppRunner.hostDownloadService(app);
		MusicFullscreenActivity detail = Robolectric.buildActivity(MusicFullscreenActivity.class,
				new Intent(app, MusicFullscreenActivity.class).putExtra("key_read_mag", song)).setup().get();
		final TextView ring = (TextView) detail.findViewById(R.id.id_order_color_price);
		// The ring price text fills in once the song's details have loaded from the server.
		waitFor(() -> ring.getText().length() > 0);
		// the song has a 30 s preview: its play button starts it in the service
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
		detail.findViewById(R.id.id_play_pause).performClick();
		assertTrue(detail.getMediaPlayer().isPlaying());
		// no colour-ring service yet: the song page offers to open it
		detail.findViewById(R.id.id_order_color).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Started activities are drained and the last one is kept; it must be the open-tone
		// screen.
		Intent open = null;
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			open = i;
		}
		assertEquals(OpenToneActivity.class.getName(), open.getComponent().getClassName());

		OpenToneActivity tone = Robolectric.buildActivity(OpenToneActivity.class, open).setup().get();
		final TextView price = (TextView) tone.findViewById(R.id.txt_price0);
		// The prices arrive from the server, and both options are checked by their text.
		waitFor(() -> price.getText().length() > 0);
		assertEquals("5元", price.getText().toString());
		assertEquals("8元", ((TextView) tone.findViewById(R.id.txt_price1)).getText().toString());
		tone.findViewById(R.id.btn0).performClick();
		// While unpaid, the open fails, the tone flag stays off and the screen stays open so the
		// user can retry.
		waitFor(() -> "开通失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AccountManager.isOpentone(tone));
		assertFalse(tone.isFinishing());

		// Once paid, the same button succeeds: it sets the flag, returns RESULT_OK and finishes
		// the screen.
		server.setPaid("13800000001", true);
		tone.findViewById(R.id.btn0).performClick();
		waitFor(() -> "开通成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AccountManager.isOpentone(tone));
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(tone).getResultCode());
		assertTrue(tone.isFinishing());
		server.setPaid("13800000001", false);
		AccountManager.setOnline(false);
	}

	@Test
	public void mvPlayerPlaysTheLinkedVideo() {
		String url = server.baseUrl() + "/files/audio/2001.mp3";
		Player player = Robolectric.buildActivity(Player.class, new Intent(app, Player.class).putExtra("url", url))
				.setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.vv);
		// The player hands its "url" extra to the VideoView, and the shadow records the path that
		// was set.
		assertEquals(url, shadowOf(video).getVideoPath());
	}
}
