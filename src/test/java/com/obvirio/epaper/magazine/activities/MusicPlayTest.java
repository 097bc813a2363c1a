/*
 * Robolectric tests for music playback. They cover the path from the ranking page to an album, the
 * playback service, the full-screen player with lyrics, a reader's song link, and the song detail
 * page with prices and billing. Robolectric records started services instead of running them.
 * toService therefore takes the next MUSIC_SERVICE intent and delivers it to one ServiceController
 * kept in the service field; the controller is created on first use and destroyed in tearDown. The
 * shadowed MediaPlayer gives every source a duration of 60000 ms. Advancing the main looper's
 * clock then moves playback, so positions, broadcasts and the lit lyric line can be checked. The
 * App singleton's music lists and the AccountManager online flag are shared state, and each test
 * clears or resets them.
 */
package com.obvirio.epaper.magazine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.floating.FloatingMusicBar;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.HostShadows;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.ServerTestBase;
import com.obvirio.epaper.magazine.api.OnlineNewsApi;
import com.obvirio.epaper.magazine.api.entity.OnlineChannelListResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.entity.ChannelItem;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.mag.OnlineNewsChannelManager;
import com.obvirio.epaper.magazine.service.MusicService;
import com.obvirio.epaper.magazine.utils.AccountManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Music: ranking album → playback service → full-screen players (lyrics, order page). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.NestedGroup.class })
public class MusicPlayTest extends ServerTestBase {

	// Every play command intent carries this action; toService skips started services with any
	// other action.
	private static final String MUSIC_SERVICE = "com.obvirio.epaper.magazine.MUSIC_SERVICE";

	private final Application app = RuntimeEnvironment.getApplication();
	// Null until toService first runs, then reused, so every later command in a test reaches the
	// same service instance.
	private ServiceController<MiGuMusicService> service;

	@Before
	public void setUp() {
		// every audio source plays for 60 s under the shadowed MediaPlayer
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		for (String a : new String[] { "com.obvirio.epaper.musicfile.service.IBinderService",
				"com.obvirio.epaper.musicfile.service.IRemoteService" }) {
			// Binding to these two actions fails under the shadow application, so the app's binds
			// to the remote music services do not succeed.
			shadowOf(app).declareActionUnbindable(a);
		}
	}

	@After
	public void tearDown() {
		// The service can still be null here: some tests never start it, and one test destroys it
		// itself and clears the field.
		if (service != null) {
			service.destroy();
		}
		// The current music list lives in the App singleton and outlives the test unless it is
		// cleared.
		App.getApp().getCurMusicList().clear();
	}

	/** The next MUSIC_SERVICE intent the app started, handed to the service as Android would. */
	private Intent toService() {
		// A one-element array, because the lambda cannot assign a local variable.
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			// Drains the started-service queue. Every intent taken out is consumed, and one with
			// another action is discarded while the loop continues until a MUSIC_SERVICE intent is
			// found or the queue is empty.
			while (found[0] == null && (next = shadowOf(app).getNextStartedService()) != null) {
				found[0] = MUSIC_SERVICE.equals(next.getAction()) ? next : null;
			}
			return found[0] != null;
		});
		Intent i = found[0];
		// Checks that the intent resolves to MiGuMusicService through the package manager, as it
		// would on a device.
		assertEquals(MiGuMusicService.class.getName(),
				app.getPackageManager().resolveService(i, 0).serviceInfo.name);
		if (service == null) {
			service = Robolectric.buildService(MiGuMusicService.class, i).create();
		}
		// Each command is delivered with flags 0 and start id 1. The idle then runs whatever the
		// service posted to the main looper.
		service.withIntent(i).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return i;
	}

	private ShadowMediaPlayer player() {
		return shadowOf(service.get().mediaPlayer);
	}

	/** The songs of album 1 as the ranking page builds them. */
	private List<MusicFile> album() {
		// Builds the same two songs the ranking page builds. Every url points at the test server,
		// and ids are the content id plus "_3" (for example "2001_3"), with type 3.
		List<MusicFile> list = new ArrayList<MusicFile>();
		String[][] songs = { { "2001", "春风", "林小雨" }, { "2002", "远方", "陈山" } };
		for (String[] s : songs) {
			MusicFile f = new MusicFile();
			f.setSong_page_url(server.baseUrl() + "/ossnaif/naif/mig.do?songid=" + s[0] + ";x_type=music");
			f.setFilePath(server.baseUrl() + "/files/audio/" + s[0] + ".mp3");
			f.setSong_preview_url(server.baseUrl() + "/ossnaif/naif/listen.do?contentid=" + s[0]);
			f.setSong_name(s[1]);
			f.setSinger(s[2]);
			f.setContentid(s[0]);
			f.setId(s[0] + "_3");
			f.setType(3);
			list.add(f);
		}
		return list;
	}

	@Test
	public void rankingAlbumSongPlaysThroughTheService() {
		// the channels the news tab stores on first start
		final List<AsyncResult> got = new ArrayList<AsyncResult>();
		new OnlineNewsApi().getOnlineChannel(app, new RequestListener() {
			public void onStart() {
			}

			public void onFinish(AsyncResult res) {
				if (res.isSuccess() && !"local".equals(res.getLocalflag())) {
					got.add(res);
				}
			}
		});
		waitFor(() -> !got.isEmpty());
		OnlineChannelListResultInfo list = (OnlineChannelListResultInfo) got.get(0).getObj();
		// Stores every fetched channel as selected, so the ranking page finds its channels when it
		// opens.
		for (OnlineChannelListResultInfo.OnlineChannelResultInfo c : list.mList) {
			ChannelItem item = new ChannelItem();
			item.setId(c.getId());
			item.setTitle(c.getTitle());
			item.setHref(c.getHref());
			item.setSelectedStatus(ChannelItem.STATUS_SELECTED);
			new OnlineNewsChannelManager(app).addOnlineNewsChannelItem(item);
		}

		MusicRankingActivity ranking = Robolectric.buildActivity(MusicRankingActivity.class).setup().get();
		final GridView grid = (GridView) ranking.findViewById(R.id.grid_subject_view);
		// The ranking grid is expected to show two subjects once loaded.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(ranking).getNextStartedActivity();
		assertEquals(MusicRankingInfoActivity.class.getName(), open.getComponent().getClassName());

		final MusicRankingInfoActivity album = Robolectric.buildActivity(MusicRankingInfoActivity.class, open).setup().get();
		assertEquals("新歌速递", ((TextView) album.findViewById(R.id.songname_tv)).getText().toString());
		final TextView count = (TextView) album.findViewById(R.id.songnumber_tv);
		// The album list loads asynchronously; the count text becomes three songs only when the
		// load is done.
		waitFor(() -> "共有3首歌".equals(count.getText().toString()));
		assertEquals("春风", ((MusicFile) album.mMusicInfoList.get(0)).getSong_name());

		// tapping the second song plays it through the service
		album.mMusiclist.performItemClick(null, 1, 1);
		Intent play = toService();
		// MSG 1 is the play command, and the url is the second song's audio file.
		assertEquals(1, play.getIntExtra("MSG", 0));
		assertEquals(server.baseUrl() + "/files/audio/2002.mp3", play.getStringExtra("url"));
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
		assertEquals("远方", ((MusicFile) App.getApp().getCurMusicList().get(1)).getSong_name());

		// a signed-in user's download button on a priced song asks first, over the main screen
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		UserInfo user = new UserInfo();
		user.setUser_mobile("13800000001");
		new AccountManager(app).addUser(user);
		AccountManager.setOnline(true);
		// A fresh row view is taken from the adapter for position 1, and its download button is
		// clicked while the user is signed in.
		album.listAdapter.getView(1, null, album.mMusiclist).findViewById(R.id.music_loading).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textPrompt) != null);
		assertEquals("歌曲《远方》价格:2.00元，确认下载？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textPrompt)).getText().toString());
		// Signs out again, because the flag is static and would otherwise reach the next test.
		AccountManager.setOnline(false);
	}

	@Test
	public void serviceFollowsPlayPauseResumeSeekAndNext() {
		List<MusicFile> songs = album();
		// Starts playback of the first song of the album under the ranking title; this sends a
		// MUSIC_SERVICE intent that toService picks up.
		App.getApp().playMusicFileFromRank("新歌速递", 0, songs);
		toService();
		assertEquals(DataSource.toDataSource(songs.get(0).getFilePath()), player().getDataSource());
		assertTrue(service.get().mediaPlayer.isPlaying());

		// position broadcasts once a second, and the duration once prepared
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// last returns the newest broadcast with the action and fails the test if there is none.
		Intent current = last(MiGuMusicService.MUSIC_CURRENT);
		assertEquals(1000, current.getIntExtra("currentTime", -1));
		assertEquals(60000, last(MiGuMusicService.MUSIC_DURATION).getIntExtra("duration", -1));

		// the player screen's pause, continue, seek and next
		send(2, null, 0, 0);
		assertFalse(service.get().mediaPlayer.isPlaying());
		send(4, null, 0, 0);
		assertTrue(service.get().mediaPlayer.isPlaying());
		send(7, songs.get(0), 0, 30000);
		assertEquals(30000, service.get().mediaPlayer.getCurrentPosition());
		send(6, songs.get(1), 1, 0);
		assertEquals(DataSource.toDataSource(songs.get(1).getFilePath()), player().getDataSource());
		// After the command to play the next song, the service broadcasts the new list position,
		// which is 1.
		assertEquals(1, last(MiGuMusicService.UPDATE_ACTION).getIntExtra("current", -1));

		// the old service plays the preview it is asked for and reports the state while it polls
		List<MediaPlayer> made = new ArrayList<>();
		// From here on, every MediaPlayer that is created is recorded, so the old service's
		// players can be checked.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> made.add(created));
		ServiceController<MusicService> old = Robolectric.buildService(MusicService.class).create();
		old.withIntent(new Intent().putExtra("play", "play").putExtra("Online_Url", songs.get(1).getFilePath())).startCommand(0, 1);
		// The old service keeps its player in a static field named "player", read here by
		// reflection.
		MediaPlayer preview = ReflectionHelpers.getStaticField(MusicService.class, "player");
		// the player made before the preview's own one is released
		for (MediaPlayer p : made) {
			// Every recorded player must either be the preview player or be in the END state, that
			// is, released.
			assertTrue(p == preview || shadowOf(p).getState() == ShadowMediaPlayer.State.END);
		}
		assertEquals(DataSource.toDataSource(app, Uri.parse(songs.get(1).getFilePath())), shadowOf(preview).getDataSource());
		// progressState reads the newest progress broadcast; the state changes to playing and then
		// to pause follow the commands.
		waitFor(() -> progressState() == MusicService.STATE_PLAYING);
		old.withIntent(new Intent().putExtra("play", "pause")).startCommand(0, 2);
		waitFor(() -> progressState() == MusicService.STATE_PAUSE);
		// After stop, a seek broadcast arrives; the test passes as long as handling it throws
		// nothing.
		old.withIntent(new Intent().putExtra("play", "stop")).startCommand(0, 3);
		// a seek that comes after the stop finds no player and is let go
		Intent seek = new Intent("com.obvirio.magazine.mag.migu.seekBar").putExtra("seekBarPosition", 50);
		app.sendBroadcast(seek);
		shadowOf(Looper.getMainLooper()).idle();

		// once destroyed, neither service takes broadcasts, and the old one stops polling
		old.destroy();
		// Waits until no thread has MusicService's run method on its stack, which shows that the
		// polling thread has ended after destroy.
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(frames -> Arrays.stream(frames)
				.anyMatch(f -> f.getClassName().equals(MusicService.class.getName()) && f.getMethodName().equals("run"))));
		service.destroy();
		// Cleared so that tearDown does not destroy the service a second time.
		service = null;
		// An empty receiver list for both actions shows that each service unregistered its
		// receivers on destroy.
		assertTrue(shadowOf(app).getReceiversForIntent(seek).isEmpty());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(MiGuMusicService.CTL_ACTION)).isEmpty());
	}

	// Scans the broadcasts from newest to oldest and returns the state extra of the first progress
	// broadcast found, or -1 if there is none.
	private int progressState() {
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		for (int i = all.size() - 1; i >= 0; i--) {
			if ("com.obvirio.magazine.mag.migu.progress".equals(all.get(i).getAction())) {
				return all.get(i).getIntExtra("state", -1);
			}
		}
		return -1;
	}

	// Sends one command the way the player screen does. The url is null when no song is given.
	// startService only records the intent; toService then delivers it.
	private void send(int msg, MusicFile song, int position, int progress) {
		Intent i = new Intent(app, MiGuMusicService.class).setAction(MUSIC_SERVICE);
		i.putExtra("MSG", msg);
		i.putExtra("listPosition", position);
		i.putExtra("progress", progress);
		i.putExtra("url", song == null ? null : song.getFilePath());
		app.startService(i);
		toService();
	}

	// Scans every broadcast in order and keeps overwriting, so the match returned is the newest
	// one.
	private Intent last(String action) {
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		assertNotNull(action, found);
		return found;
	}

	@Test
	public void fullscreenPlayerShowsTheSongAndItsLyricsFollow() throws Exception {
		// the floating bar the main screen makes
		App.getApp().setFloatingMusicBar(new FloatingMusicBar(Robolectric.buildActivity(Activity.class).setup().get()));
		App.getApp().playMusicFileFromRank("新歌速递", 0, album());
		toService();
		// opened from the account list's music entry (state 2: the play list page)
		Intent open = new Intent(app, NewMusicFullscreenActivity.class).putExtra("state", 2);
		NewMusicFullscreenActivity player = Robolectric.buildActivity(NewMusicFullscreenActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("春风", ((TextView) player.findViewById(R.id.tv_music_name)).getText().toString());
		assertEquals("林小雨", ((TextView) player.findViewById(R.id.tv_music_singer)).getText().toString());
		// MUSIC_CURRENT ticks on the song list page, whose pager has not built the lyric page yet
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(0, ((ViewPager) player.findViewById(R.id.vp_music_play)).getCurrentItem());

		// the lyric page: the song's lyric is fetched into the lyric folder; the line being sung is the lit one
		((ViewPager) player.findViewById(R.id.vp_music_play)).setCurrentItem(2);
		ListView lines = player.mLrcListView;
		// The lyric file is expected to yield four lines.
		waitFor(() -> lines.getAdapter().getCount() == 4);
		// The lyric is saved under App.lrcPath, named after the song, for example 春风.lrc.
		assertTrue(new File(App.lrcPath, "春风.lrc").exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		String lit = null;
		for (int i = 0; i < lines.getAdapter().getCount(); i++) {
			TextView line = (TextView) lines.getAdapter().getView(i, null, lines);
			// A line counts as lit when its text colour is #33B5E5; the last such line is kept.
			if (line.getCurrentTextColor() == Color.parseColor("#33B5E5")) {
				lit = line.getText().toString();
			}
		}
		// Which line is lit depends on the actual playback position. For example, a position of
		// 2500 expects the first sung line, and 3500 expects the second.
		int at = service.get().mediaPlayer.getCurrentPosition();
		assertTrue(at >= 2000);
		assertEquals(at < 3000 ? "歌词第一句" : "歌词第二句", lit);

		// the play button pauses the service
		player.findViewById(R.id.img_music_switch).performClick();
		// The switch button sends MSG 2 (pause) while the song is playing.
		assertEquals(2, toService().getIntExtra("MSG", 0));
		assertFalse(service.get().mediaPlayer.isPlaying());
	}

	@Test
	public void playAfterPreviousAtTheFirstSongStartsTheFirstSong() {
		// previous at the top of a fresh player, then play: the first song starts instead of a crash
		App.getApp().setMiGuMusicService(null); // no music service yet (an earlier test's destroyed one stays held)
		String evaluation = app.getString(R.string.evaluation_music);
		// Registers the album under the evaluation list name, then makes that list the current
		// one.
		App.getApp().AddMapMusicListFromList(evaluation, album());
		// as the account list's music entry opens it: its list made current, then the play list page
		App.getApp().changMusicList(evaluation);
		Intent open = new Intent(app, NewMusicFullscreenActivity.class).putExtra("state", 2);
		NewMusicFullscreenActivity player = Robolectric.buildActivity(NewMusicFullscreenActivity.class, open).setup().get();
		player.findViewById(R.id.iv_music_prev).performClick();
		// At position 0, previous only shows a toast and changes nothing, so play starts list
		// position 0.
		assertEquals("没有上一首了", ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.img_music_switch).performClick();
		Intent play = toService();
		assertEquals(1, play.getIntExtra("MSG", 0));
		assertEquals(0, play.getIntExtra("listPosition", -1));
		assertEquals(server.baseUrl() + "/files/audio/2001.mp3", play.getStringExtra("url"));
		assertTrue(service.get().mediaPlayer.isPlaying());
		assertEquals("春风", ((TextView) player.findViewById(R.id.tv_music_name)).getText().toString());
		// Clears the registered list so it does not reach later tests through the App singleton.
		App.getApp().getMapMusicList(evaluation).clear();
	}

	@Test
	public void songLinkInAReaderLoadsItsPreviewAndPlaysIt() {
		// Built without an intent. Setting the song page url and calling loadMusicOrder fetches
		// the page and starts playback of its song.
		AbstractMusicInfoActivity reader = Robolectric.buildActivity(AbstractMusicInfoActivity.class).setup().get();
		reader.setSong_Page_Url(album().get(0).getSong_page_url());
		reader.loadMusicOrder();
		assertEquals(server.baseUrl() + "/files/audio/2001.mp3", toService().getStringExtra("url"));
		assertEquals("春风", reader.musicfile.getSong_name());
		assertTrue(service.get().mediaPlayer.isPlaying());
	}

	@Test
	public void songDetailAsksToSignInThenShowsPricesAndAnUnpaidOrderFails() {
		MusicFile song = album().get(0);
		song.setSong_preview_url(server.baseUrl() + "/ossnaif/naif/listen.do?contentid=2001");
		Intent open = new Intent(app, MusicFullscreenActivity.class).putExtra("key_read_mag", song);
		AccountManager.setOnline(false);
		MusicFullscreenActivity detail = Robolectric.buildActivity(MusicFullscreenActivity.class, open).setup().get();
		// not signed in: the sign-in screen opens for a result
		Intent login = shadowOf((Activity) detail).getNextStartedActivity();
		assertNotNull(login);

		UserInfo user = new UserInfo();
		user.setUser_mobile("13800000001");
		new AccountManager(app).addUser(user);
		AccountManager.setOnline(true);
		// Returning RESULT_OK for the sign-in intent, after the user is added and the flag is set,
		// makes the page go on to load the prices.
		shadowOf((Activity) detail).receiveResult(login, Activity.RESULT_OK, null);
		final TextView ringPrice = (TextView) detail.findViewById(R.id.id_set_As_In_Com_price);
		// The ringtone price is filled in asynchronously, so the other prices are read only after
		// it appears.
		waitFor(() -> ringPrice.getText().length() > 0);
		assertEquals("2.00元", ((TextView) detail.findViewById(R.id.id_order_color_price)).getText().toString());
		assertEquals("1.00元", ringPrice.getText().toString());
		assertEquals("免费", ((TextView) detail.findViewById(R.id.id_download_price)).getText().toString());
		// the ranking's songs carry no listening limit: no preview here
		assertFalse(detail.findViewById(R.id.id_play_pause).isEnabled());
		assertEquals("该歌曲暂时未提供试听服务！", ((TextView) detail.findViewById(R.id.id_song_loading)).getText().toString());

		// the ringtone costs 1.00: confirmed, the billing answers unpaid
		detail.findViewById(R.id.id_set_As_In_Com).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicking the negative button leads to billing here, as the billing-failure toast awaited
		// next shows.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "计费失败！".equals(ShadowToast.getTextOfLatestToast()));
		// Signs out again for the following tests.
		AccountManager.setOnline(false);
	}
}
