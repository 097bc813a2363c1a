/*
 * Exercises the app's push and notification paths under Robolectric against the test server. The
 * first test fires the alarm the download service schedules, first with the service reported
 * stopped and then running, and waits for the polls to post notifications. It then replays their
 * content intents into MainActivity to see which screen each opens. Other tests build download and
 * music notifications straight through the two notification-manager singletons, send the SMS sent
 * and delivered broadcasts, and call the recommendation API directly. Each singleton is reset
 * before every test, and the helpers at the end fire PendingIntents, look up notifications by id
 * and read their RemoteViews text.
 */
package com.obvirio.epaper.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.activities.MagazineListInfoActivity;
import com.obvirio.epaper.magazine.activities.MainActivity;
import com.obvirio.epaper.magazine.activities.MusicFullscreenActivity;
import com.obvirio.epaper.magazine.activities.OnlineNewsReaderActivity;
import com.obvirio.epaper.magazine.activities.XebMagazineReaderActivity;
import com.obvirio.epaper.magazine.activities.XebPaperReaderActivity;
import com.obvirio.epaper.magazine.api.NotifyApi;
import com.obvirio.epaper.magazine.api.entity.MagCategoryItemListResultInfo;
import com.obvirio.epaper.magazine.db.LocalMagazinePersistence;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.service.DownloadService;
import com.obvirio.epaper.magazine.service.NotificationManagerImpl;
import com.obvirio.epaper.magazine.service.NotificationManagerMusicFileImpl;
import com.obvirio.epaper.magazine.service.receiver.AlarmReceiver;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** Push polling, alarms, the SMS receiver and the notifications that open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.NestedGroup.class })
public class PushTest extends ServerTestBase {

	private final Context ctx = RuntimeEnvironment.getApplication();
	// notification() reads posted notifications from the shadow of this one manager.
	private final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void freshNotificationManagers() {
		// the two managers keep the first context they were given
		ReflectionHelpers.setStaticField(NotificationManagerImpl.class, "instance", null);
		// Clearing both static fields means the next getInstance call in each test builds a
		// manager bound to this test's application.
		ReflectionHelpers.setStaticField(NotificationManagerMusicFileImpl.class, "instance", null);
	}

	@Test
	public void alarmPollPostsPushesThatOpenTheirScreens() {
		// The user id is stored before the service is created, so everything that follows runs
		// with a user id already set.
		new MagPrefs(ctx).setUID("uid-push");
		// Creating the service is what leaves an alarm scheduled; the controller is kept so the
		// service can be destroyed at the end.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The alarm's PendingIntent must target AlarmReceiver, so every fire below goes through
		// that receiver.
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// the service not running: the alarm starts it
		fire(alarm.operation);
		// No running services are reported yet, so the receiver is expected to start
		// DownloadService, which the shadow application records as a started service.
		assertEquals(DownloadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// running: the alarm asks it for a query, which polls pushes, recommendations and free issues
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(ctx, DownloadService.class);
		// The shadow ActivityManager reports only the services set here; listing DownloadService
		// makes the second fire take the running-service branch.
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		fire(alarm.operation);
		// The polls finish asynchronously, so the check is repeated until notifications 101, 103
		// and 2 are all posted and the server has logged a dl_inq.do request.
		waitFor(() -> notification(101) != null && notification(103) != null && notification(2) != null
				&& server.requests().toString().contains("dl_inq.do"));
		assertEquals("城市公园春季开放", text(notification(101), R.id.progressLayoutTitle));
		assertEquals("科技前沿有更新", text(notification(2), R.id.progressLayoutTitle));

		// a news push opens the reader through the tab host (all pushes share one intent: the latest)
		AppRunner.hostDownloadService(ctx);
		// The saved intent is the one a tap on notification 101 would deliver; it becomes
		// MainActivity's launch intent.
		Intent tap = shadowOf(notification(101).contentIntent).getSavedIntent();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
		// Advances the looper 200 ms so work MainActivity posts or delays while handling the
		// intent runs before the started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent reader = shadowOf((android.app.Activity) main.get()).getNextStartedActivity();
		assertEquals(OnlineNewsReaderActivity.class.getName(), reader.getComponent().getClassName());
		// The extra must be 1; the default 0 returned when it is absent would fail the check.
		assertEquals(1, reader.getIntExtra("key_notify_enter", 0));
		assertEquals("地铁新线试运行", ((OnlineNewsInfo) reader.getSerializableExtra("online_news_info")).getTitle());

		// a recommended magazine opens its detail screen
		main.newIntent(shadowOf(notification(2).contentIntent).getSavedIntent());
		// newIntent hands the recommendation's intent to the already running MainActivity rather
		// than building a second one.
		Intent detail = shadowOf((android.app.Activity) main.get()).getNextStartedActivity();
		assertEquals(MagazineListInfoActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen is opened by URL, and that URL must contain 1004.
		assertTrue(detail.getStringExtra("url").contains("1004"));

		// once destroyed, the service takes no more of the app's broadcasts
		Intent start = new Intent("com.obvirio.epaper.magazine.action.download.start");
		// Receivers are counted before destruction, so the check below holds however many other
		// receivers match the same action.
		int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(start).size();
		service.destroy();
		// Exactly one receiver fewer afterwards means the service removed its own receiver on
		// destroy.
		assertEquals(listening - 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(start).size());
	}

	@Test
	public void finishedDownloadsOpenTheReaderOrTheShelf() {
		LocalMagazinePersistence shelf = new LocalMagazinePersistence(ctx);
		shelf.open();
		// Magazine 5401 has vType "1" and 5402 vType "0"; the finished-download taps below open
		// XebMagazineReaderActivity for the first and XebPaperReaderActivity for the second.
		shelf.insert(magazine("5401", "1"));
		shelf.insert(magazine("5402", "0"));
		shelf.close();
		NotificationManagerImpl notifications = NotificationManagerImpl.getInstance(ctx);

		// task() fixes the file size at 100, so a range of 50 is half done and the title is just
		// the magazine name.
		notifications.updateXebDownload(task("5401", 50), false);
		assertEquals("科技前沿", text(notification(0), R.id.progressLayoutTitle));
		// Even while in progress, the tap intent carries key_notify_enter set to 1.
		assertEquals(1, tapOf(0).getIntExtra("key_notify_enter", 0));

		// A range of 100 equals the file size, so the download counts as finished and the title
		// gets the completion suffix.
		notifications.updateXebDownload(task("5401", 100), false);
		assertEquals("科技前沿下载完成", text(notification(0), R.id.progressLayoutTitle));
		Intent tap = tapOf(0);
		// A finished download's tap goes through MainActivity, naming the reader class and
		// carrying the shelf magazine as extras.
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(XebMagazineReaderActivity.class.getName(), tap.getStringExtra("key_notify_act_name"));
		assertEquals("5401", ((Magazine) tap.getSerializableExtra("key_read_mag")).getId());

		// 5401 is cleared before 5402 finishes, so the next update shows one finished download and
		// still names a single reader.
		notifications.clearNotification("5401");
		notifications.updateXebDownload(task("5402", 100), false);
		assertEquals(XebPaperReaderActivity.class.getName(), tapOf(0).getStringExtra("key_notify_act_name"));
		// two finished at once: the shelf tab instead of a reader
		notifications.updateXebDownload(task("5401", 100), false);
		// With 5402 and 5401 both finished, the title shows the count 2 instead of a magazine
		// name.
		assertEquals("2份杂志下载完成", text(notification(0), R.id.progressLayoutTitle));
		assertNull(tapOf(0).getStringExtra("key_notify_act_name"));
		// The two-download tap names no reader and sets key_tab_mag to open the shelf tab.
		assertTrue(tapOf(0).getBooleanExtra("key_tab_mag", false));
	}

	@Test
	public void playingSongNotificationOpensThePlayer() {
		MusicFile song = new MusicFile();
		song.setSong_name("春天里");
		// Status 1002 yields the playing text checked below; 1003 later yields the stopped text.
		song.setPlayStatue(1002);
		NotificationManagerMusicFileImpl.getInstance(ctx).updateNotification(song, false);
		// Music notifications use id 1000 and their own layout's music_name and music_info views.
		assertEquals("春天里", text(notification(1000), R.id.music_name));
		assertEquals("正在播放...", text(notification(1000), R.id.music_info));
		Intent tap = shadowOf(notification(1000).contentIntent).getSavedIntent();
		// Unlike the download taps, this one opens MusicFullscreenActivity directly, with the song
		// under key_read_mag and page index 1.
		assertEquals(MusicFullscreenActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("春天里", ((MusicFile) tap.getSerializableExtra("key_read_mag")).getSong_name());
		assertEquals(1, tap.getIntExtra("key_music_bar_page_index", 0));

		song.setPlayStatue(1003);
		NotificationManagerMusicFileImpl.getInstance(ctx).updateNotification(song, false);
		assertEquals("播放已停止", text(notification(1000), R.id.music_info));
		// A null song removes notification 1000 rather than updating it.
		NotificationManagerMusicFileImpl.getInstance(ctx).updateNotification(null, false);
		assertNull(notification(1000));
	}

	@Test
	public void registerSmsDeliveredStartsTokenLogin() {
		MagPrefs prefs = new MagPrefs(ctx);
		fire(PendingIntent.getBroadcast(ctx, 0, new Intent("ACCOUNT_SMS_SEND_ACTIOIN"), 0));
		// The sent report alone leaves the flag false.
		assertFalse(prefs.getIsendMsg());

		prefs.setUID("uid-sms");
		// Only the delivered report sets the flag, here with a user id already stored.
		fire(PendingIntent.getBroadcast(ctx, 0, new Intent("ACCOUNT_SMS_DELIVERED_ACTION"), 0));
		assertTrue(prefs.getIsendMsg());
		// Advances the looper clock 4 seconds so delayed work from the receiver runs, then waits
		// for the login request with type=0 to reach the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		waitFor(() -> server.requests().toString().contains("/account/login.do?type=0"));
	}

	@Test
	public void recommendedMagazinesPolled() {
		Results results = new Results();
		new NotifyApi().getNotifyRecommendMagazine(ctx, results);
		MagCategoryItemListResultInfo info = results.obj();
		// The first parsed entry must carry its title and an absolute http cover-image URL.
		assertEquals("科技前沿", info.mList.get(0).getTitle());
		assertTrue(info.mList.get(0).getCover_img().startsWith("http"));
	}

	/** Sends a pending broadcast as the system does (the alarm, the SMS report) and delivers it. */
	private static void fire(PendingIntent pending) {
		try {
			// send() only queues the broadcast; the looper idle below delivers it to the receiver
			// on the main thread.
			pending.send();
		} catch (PendingIntent.CanceledException e) {
			// A cancelled PendingIntent becomes a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification notification(int id) {
		// Yields null when no notification with that id is showing, which the waits and the
		// removal check depend on.
		return shadowOf(nm).getNotification(id);
	}

	private Intent tapOf(int id) {
		return shadowOf(notification(id).contentIntent).getSavedIntent();
	}

	private String text(Notification n, int viewId) {
		FrameLayout parent = new FrameLayout(ctx);
		// contentView is a RemoteViews; apply inflates it into real views under a throwaway
		// FrameLayout so a TextView's text can be read.
		return ((TextView) n.contentView.apply(ctx, parent).findViewById(viewId)).getText().toString();
	}

	private static Magazine magazine(String id, String vType) {
		Magazine m = new Magazine();
		m.setId(id);
		m.setProductName("科技前沿第10期");
		// vType is the field the finished-download tap uses to choose between the two readers.
		m.setvType(vType);
		return m;
	}

	private static MagazineXebTask task(String id, long range) {
		MagazineXebTask t = new MagazineXebTask();
		t.setId(id);
		t.setMagazineName("科技前沿");
		// With a file size of 100, the range reads as percent done: 50 is in progress and 100
		// complete.
		t.setFileSize(100);
		t.setRange(range);
		return t;
	}
}
