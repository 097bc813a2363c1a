/*
 * Checks how MiGuMusicService handles the repeat mode the player screen broadcasts. Two songs go
 * into App's current music list, which is app-wide and so is cleared before and after each test.
 * The service is started with MSG 1 to play the last song at list position 1. Each end() call
 * broadcasts a control value and then completes the playing song, so the data source that follows
 * shows what that mode chose.
 */
package com.obvirio.epaper.magazine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.entity.MusicFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player service's MyReceiver takes the repeat mode the player screen broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class RepeatModeReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void clearList() {
		App.getApp().getCurMusicList().clear();
	}

	@Test
	public void repeatModeDecidesWhatFollowsTheLastSong() {
		// Every data source reports a 60000 ms duration and no preparation delay, so the shadow
		// player can play any URL at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		String first = "http://127.0.0.1/files/audio/2001.mp3";
		String last = "http://127.0.0.1/files/audio/2002.mp3";
		for (String path : new String[] { first, last }) {
			MusicFile song = new MusicFile();
			song.setFilePath(path);
			App.getApp().getCurMusicList().add(song);
		}
		Intent play = new Intent().putExtra("MSG", 1).putExtra("url", last).putExtra("listPosition", 1);
		// startCommand delivers the play intent, which gives the service its mediaPlayer before
		// the test takes its shadow.
		MiGuMusicService service = Robolectric.buildService(MiGuMusicService.class, play).create().startCommand(0, 1).get();
		ShadowMediaPlayer player = shadowOf(service.mediaPlayer);

		end(1, player); // one song: the same song again
		assertEquals(DataSource.toDataSource(last), player.getDataSource());
		assertTrue(service.mediaPlayer.isPlaying());
		end(2, player); // the list: back to the first
		assertEquals(DataSource.toDataSource(first), player.getDataSource());
		end(3, player); // in order: on to the last
		assertEquals(DataSource.toDataSource(last), player.getDataSource());
		// Mode 3 at the last song does not move to another song: the source stays the last one.
		end(3, player); // and after the last it stops, back at the start
		assertEquals(DataSource.toDataSource(last), player.getDataSource());
		// Position 0 shows that playback went back to the start of that song.
		assertEquals(0, service.mediaPlayer.getCurrentPosition());
	}

	/** The screen's repeat button, then the playing song comes to its end. */
	private void end(int control, ShadowMediaPlayer player) {
		app.sendBroadcast(new Intent(MiGuMusicService.CTL_ACTION).putExtra("control", control));
		// Idling the main looper delivers the broadcast before the completion fires, so the new
		// mode is already set when the next song is chosen.
		shadowOf(Looper.getMainLooper()).idle();
		player.invokeCompletionListener();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
