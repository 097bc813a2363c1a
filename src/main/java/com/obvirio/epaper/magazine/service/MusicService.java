/*
 * Plays one remote track as a preview, driven by start intents whose "play" extra carries a
 * command, and reports progress through broadcasts. onCreate registers a receiver for seek
 * broadcasts and starts a thread running run(). onStart then creates, pauses, resumes or releases
 * the player for each command. run() checks the player every 200 ms and broadcasts the playing or
 * paused state, or the completion action once the 30 second preview limit is reached. The player
 * field is static, so the command handling, the seek receiver, the polling thread and the player
 * listeners all share it.
 */
package com.obvirio.epaper.magazine.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.NetConnection;

@Deprecated
public class MusicService extends Service implements Runnable	{

	/**
	 * Static, so its value is shared by every instance's polling loop and can end any of them.
	 */
	public static Boolean isRun = true;
	public String music_url;
	public static Boolean playing = false;
	static MediaPlayer player;
	/**
	 * run() puts STATE_PLAYING or STATE_PAUSE into the "state" extra of progress broadcasts.
	 */
	public static int STATE_STOP = 0;
	public static int STATE_PLAYING = 1;
	public static int STATE_PAUSE = 2;
	public static int STATE_RELESE = 3;
	/**
	 * The error listener sends ERROR_URLFAIL in the "error" extra of a progress broadcast.
	 */
	public static int ERROR_SUCCESS = 0;
	public static int ERROR_URLFAIL = 1;
	private BroadcastReceiver mSeekReceiver;
	/**
	 * Written by onDestroy on the main thread and read by the polling thread, so it is volatile to
	 * make the change visible there.
	 */
	private volatile boolean mPolling = true;

	private void playMusic(String url) {
		if (player != null)	{
			player.stop();
			player.release();
			player = null;
		}
		player = new MediaPlayer();
		player.reset();
		try	{
			Uri uri = Uri.parse(NetConnection.serverUrl(url));
			player.release();
			// MediaPlayer.create returns a prepared player, or null when the source cannot be
			// opened, so every later step checks for null.
			player = MediaPlayer.create(getApplicationContext(), uri);
			if (player != null)	{
				player.start();
			}
		}
		catch (IllegalArgumentException e)	{
			e.printStackTrace();
		}
		catch (SecurityException e)	{
			e.printStackTrace();
		}
		catch (IllegalStateException e)	{
			e.printStackTrace();
		}
		if (player != null)	{
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()	{

				@Override
				public void onCompletion(MediaPlayer arg0) {
					player.release();
				}
			});
			// On a playback error the player is dropped and listeners get a progress broadcast
			// with zero position and total plus the URL failure code.
			player.setOnErrorListener(new MediaPlayer.OnErrorListener()	{

				@Override
				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					if (player != null)	{
						player.release();
						player = null;
					}
					Intent intent = new Intent(
							"com.obvirio.magazine.mag.migu.progress");
					intent.putExtra("position", 0);
					intent.putExtra("total", 0);
					intent.putExtra("error", ERROR_URLFAIL);
					sendBroadcast(intent);
					return false;
				}
			});
			// On a natural end this sends the same completion action that run() sends at the
			// preview limit.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()	{

				@Override
				public void onCompletion(MediaPlayer arg0) {
					Intent intent = new Intent(
							"com.obvirio.magazine.mag.migu.completion");
					sendBroadcast(intent);
				}
			});
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not offered; the service is driven only through start intents.
		return null;
	}

	@Override
	public void onCreate() {
		IntentFilter filter = new IntentFilter(
				"com.obvirio.magazine.mag.migu.seekBar");
		mSeekReceiver = new BroadcastReceiver()	{

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				int seekBarPosition = arg1.getIntExtra("seekBarPosition", 0);
				// seekBarPosition is a percentage of the duration: 25 on a 200000 ms track seeks
				// to 50000 ms. Multiplying before dividing keeps precision for small percentages.
				// After a stop or the end of the preview there is no player to seek.
				if (player != null) {
					player.seekTo(seekBarPosition * player.getDuration() / 100);
					player.start();
				}
			}
		};
		registerReceiver(mSeekReceiver, filter);
		// The polling thread starts after the seek receiver is registered and runs until onDestroy
		// clears mPolling.
		new Thread(this).start();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mSeekReceiver);
		// The polling thread stops at its next loop check, within one 200 ms sleep.
		mPolling = false;
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null && intent.hasExtra("play")) {
			String playState = intent.getStringExtra("play");
			// music_url is overwritten by every command, so "playing" with no player falls back to
			// the URL carried by that same intent.
			music_url = intent.getStringExtra("Online_Url");
			if (playState.equals("play")) {
				if (player != null) {
					player.release();
					player = null;
				}
				playMusic(music_url);
			}
			else if (playState.equals("pause")) {
				if (player != null && player.isPlaying())	{
					player.pause();
				}
			}
			else if (playState.equals("playing")) {
				if (player != null)	{
					player.start();
				}
				else {
					playMusic(music_url);
				}
			}
			else if (playState.equals("stop"))	{
				if (player != null)	{
					player.release();
					player = null;
				}
			}
		}
	}

	@Override
	public void run() {
		// Polls every 200 ms for as long as the static isRun flag stays true and the service lives.
		while (isRun && mPolling) {
			try	{
				Thread.sleep(200);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (player != null)	{
				// Exceptions from the player, such as calls on one that was just released, are
				// swallowed so the polling loop keeps running.
				try	{
					if (player.isPlaying())	{
						int position = player.getCurrentPosition();
						int total = player.getDuration();
						Log.w("service----position---->" + position);
						Log.w("service----total---->" + total);
						// Playback is limited to a 30 second preview
						if ((total <= 30000 && position == total)
								|| (total > 30000 && position >= 30000)) {
							// For example, a 180000 ms track completes once position reaches 30000
							// or more, while a 20000 ms track completes only when position equals
							// 20000.
							Intent intent = new Intent(
									"com.obvirio.magazine.mag.migu.completion");
							sendBroadcast(intent);
							player.release();
							player = null;
						}
						else if (position < total) {
							// Progress broadcasts carry only the state; position and total are
							// just logged.
							Intent intent = new Intent(
									"com.obvirio.magazine.mag.migu.progress");
							intent.putExtra("state", STATE_PLAYING);
							sendBroadcast(intent);
						}
					}
					else	{
						// A player that exists but is not playing, such as after "pause", reports
						// STATE_PAUSE on every poll.
						Intent intent = new Intent(
								"com.obvirio.magazine.mag.migu.progress");
						intent.putExtra("state", STATE_PAUSE);
						sendBroadcast(intent);
					}
				}
				catch (Exception e)	{
				}
			}
		}
	}
}
