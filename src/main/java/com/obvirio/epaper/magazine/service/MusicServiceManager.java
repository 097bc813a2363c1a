/*
 * Plays a MusicFile from an http URL or a local file on one MediaPlayer and reports each step to
 * an IPlayMusicListener. It also logs the listened position through LogUploader whenever a track
 * is replaced, stopped or completes. playMusic is the entry point: the same path resumes, or
 * restarts if resuming fails, while a new path is recorded and started through playMusicFun.
 * pauseMusic pauses on a matching path and otherwise stops everything. An optional CountTimer caps
 * listening, ticking the remaining seconds to the listener and pausing at the end, and a phone
 * state listener pauses playback during calls and resumes it afterwards.
 */
package com.obvirio.epaper.magazine.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obvirio.epaper.floating.LogUploader;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.core.AdvancedCountdownTimer;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;

// 通用的播放管理器
public class MusicServiceManager	
{		
	/**
	 * Null when nothing is loaded; it is replaced on each fresh play and released on stop.
	 */
	MediaPlayer mMediaPlayer;
	
	// 正在播放的音乐
	private MusicFile curMusic;		
	
	// 监听计时
	private AdvancedCountdownTimer countdownTimer;
	
	public static final String PLAY = "play";
	Context mContext;
	IPlayMusicListener listener;
	
	private CountTimer countTimer;
	/**
	 * setCurPlayStatus mirrors this into the current MusicFile.
	 */
	private int curPlayStatus;
	String playerfilePath;
	
	LogUploader mLogUploader;
	public static String TAG_REPORT_MUSIC_LOG = "report_music_log";
	public MusicServiceManager(Context context, IPlayMusicListener listener) {
		super();
		this.mContext = context;
		this.listener = listener;
		
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(new PhoneStateListener() {
			
			// Set only when a call paused active playback, so the idle state resumes only what the
			// call interrupted.
			private boolean mbNeedPlay = false;
			
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				
				switch(state) {
					case TelephonyManager.CALL_STATE_IDLE:
						if (mbNeedPlay && mMediaPlayer != null) {
							mMediaPlayer.start();
						}
						
						mbNeedPlay = false;
						
						break;
					// There is no break here, so going off-hook also runs the ringing branch and
					// pauses playback.
					case TelephonyManager.CALL_STATE_OFFHOOK:
						Log.e("_______CALL_STATE_OFFHOOK!!!");
					case TelephonyManager.CALL_STATE_RINGING:
						Log.e("_____CALL_STATE_RINGING!!!");
						
						if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
							mbNeedPlay = true;
							
							mMediaPlayer.pause();
						}
	
						break;
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
		mLogUploader = new LogUploader(context);
	}
	
	private void pauseMusicFun() {
		try {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The old player is logged, released and its timer cancelled first. The new timer is then
	 * built for playerfilePath, which playMusic sets to this path beforehand, so
	 * startListeningCount(path) at the end finds a matching timer and starts it.
	 */
	private  boolean playMusicFun(final MusicFile file, int second) {
		String path = file.getFilePath();
		
		Log.d(PLAY, "playMusicFun() path = " + path);
		
		try {
			if (this.mMediaPlayer != null) {
				Log.d(TAG_REPORT_MUSIC_LOG, "stopMusicFun() player.getCurrentPosition() = " + this.mMediaPlayer.getCurrentPosition());
				mLogUploader.prepareForMusicListenLog(mContext, getCurMusic(), mMediaPlayer.getCurrentPosition());
				
				this.mMediaPlayer.stop();
				this.mMediaPlayer.release();
				stopListeningCount();
				this.mMediaPlayer = null;
			}
			// When second is -1 or any non-positive value, no timer is created and playback is not
			// capped.
			setListeningDuration(playerfilePath,second);
			listener.onPlayMusicLoad(file);
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			mMediaPlayer.reset();
			// Remote paths go through the server URL; local files are passed by descriptor, which
			// may be closed as soon as setDataSource returns.
			if (path.startsWith("http")) {
				mMediaPlayer.setDataSource(NetConnection.serverUrl(path));
			}
			else {
				File curFile = new File(path);
				FileInputStream fis = new FileInputStream(curFile);
				try {
					mMediaPlayer.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
			}
			
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopMusicFun();
					stopListeningCount();
					listener.onPlayMusicError(file, what);
					
					Log.d(TAG_REPORT_MUSIC_LOG, "playMusicFun() onError() what = " + what);
					
					ToastUtil.ToastShort(mContext.getApplicationContext(), R.string.music_play_error);
					
					return false;
				}
			});
			
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			
			this.mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					listener.onPlayMusicStart(file);
				}
			});

			this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mLogUploader.prepareForMusicListenLog(mContext, getCurMusic(), mMediaPlayer.getDuration());
					stopListeningCount();
					
	
					listener.onPlayMusicComplete(file);
				}
			});
			
			// prepare() is synchronous and ran before the prepared listener was set, so the start
			// callback is sent directly here.
			listener.onPlayMusicStart(file);
			startListeningCount(path);
		} catch (Exception e) {
			e.printStackTrace();
			
			Log.d("music_listen", "playMusicFun() Exception() e name =" + e.getClass().getName());
			Log.d("music_listen", "playMusicFun() Exception() e message =" + e.getMessage());
			
			Log.d(TAG_REPORT_MUSIC_LOG, "playMusicFun() Exception() e name =" + e.getClass().getName());
			Log.d(TAG_REPORT_MUSIC_LOG, "playMusicFun() Exception() e message =" + e.getMessage());
			
			// Any failure returns false, and playMusic then stops playback and reports error code
			// 1.
			return false;
		}
		
		return true;
	}
	/**
	 * Returns false when there is no player or it is already playing, so calling playMusic again
	 * on a track that is playing restarts it through playMusicFun.
	 */
	private boolean resumeMusicFun(int second) {
		boolean isResume = false;
		if(mMediaPlayer != null && !mMediaPlayer.isPlaying() ) {
			try {
				mMediaPlayer.start();
				Log.d(TAG_REPORT_MUSIC_LOG, "resumeMusicFun() music duration = " + second);
				if(countTimer != null) {
					countTimer.resume();
				}
				isResume = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return isResume;
	}
	/**
	 * Clears the path and current music but leaves the timer, so callers pair it with
	 * stopListeningCount; it always returns true.
	 */
	final boolean stopMusicFun() {
		try {
			if (this.mMediaPlayer != null) {
				Log.d(TAG_REPORT_MUSIC_LOG, "stopMusicFun() player.getCurrentPosition() = " + this.mMediaPlayer.getCurrentPosition());
				
				mLogUploader.prepareForMusicListenLog(mContext, getCurMusic(), mMediaPlayer.getCurrentPosition());
				
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			playerfilePath = null;
			curMusic = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	public MusicFile getCurMusic() {
		return curMusic;
	}

	public int getCurPlayStatus() {
		return curPlayStatus;
	}

	public MediaPlayer getMediaPlayer() {
		Log.d("music_progress", "getMediaPlayer() mMediaPlayer = " + mMediaPlayer);
		
		return mMediaPlayer;
	}
	public String getPlayerfilePath() {
		return playerfilePath;
	}
	/**
	 * Acts only on a timer built for the same path, so a stale timer for another track is left
	 * alone.
	 */
	public  void pauseListeningCount(String path) {
		if(countTimer != null && countTimer.getFilePath() !=null && countTimer.getFilePath().equals(path)) {
			countTimer.pause();
		}
	}
	/**
	 * A null music gives "", which never matches a path set by playMusic, so pauseMusic(null) from
	 * CountTimer.onFinish stops playback and reports onPlayMusicStop.
	 */
	public void pauseMusic(MusicFile music) {
		String path = "";
		if(music != null)	{
			path = music.getFilePath();
		}
		
		if (playerfilePath != null && playerfilePath.equals(path)) {
			this.curMusic = music;
			playerfilePath = path;
			pauseMusicFun();
			pauseListeningCount(playerfilePath);
			listener.onPlayMusicPause(music);
		} else {
			stopMusicFun();
			stopListeningCount();
			listener.onPlayMusicStop();
		}
		
	}
	
	public boolean playMusic(MusicFile music) {
		return playMusic(music, -1);
	}
	
	/**
	 * The listener gets error code 0 for an empty path and 1 when playback cannot start.
	 */
	public boolean playMusic(MusicFile music, int second)	{
		boolean isSuccess = false;
		String path = music.getFilePath();
		
		if (TextUtils.isEmpty(path)) {
			listener.onPlayMusicError(music, 0);
		} else {
			if (playerfilePath != null && playerfilePath.equals(path)) {
				if (!resumeMusicFun(second)) {
					if (!playMusicFun(music, second))	{
						stopMusicFun();
						stopListeningCount();
						
						listener.onPlayMusicError(music, 1);
						return isSuccess;
					}
				}
				else {
					// Resuming the same track continues its existing countdown instead of creating
					// a new one.
					resumeListeningCount(path);
					listener.onPlayMusicResume(music);
				}
			}
			else {
				curMusic = music;
				playerfilePath = path;
				if (!playMusicFun(music, second)) {
					stopMusicFun();
					stopListeningCount();
					listener.onPlayMusicError(music, 1);
					return isSuccess;
				}
			}
			
			isSuccess = true;
		}
		
		return isSuccess;
	}
	public void resumeListeningCount(String path) {
		if(countTimer != null && countTimer.getFilePath() !=null && countTimer.getFilePath().equals(path)) {
			countTimer.resume();
		}
	}
	public void setCurMusic(MusicFile curMusic) {
		this.curMusic = curMusic;
	}
	public void setCurPlayStatus(int curPlayStatus) {
		this.curPlayStatus = curPlayStatus;
		if(getCurMusic() != null) {
			getCurMusic().setPlayStatue(curPlayStatus);
		}
	}
	/**
	 * Any previous timer is cancelled; a new one, ticking every 1000 ms, exists only for positive
	 * values.
	 */
	public void setListeningDuration(String path , int second) {
		Log.d(TAG_REPORT_MUSIC_LOG, "setListeningDuration() countTimer =" + countTimer);
		Log.d(TAG_REPORT_MUSIC_LOG, "setListeningDuration() second =" + second);
		
		if(countTimer != null) {
			countTimer.cancel();
			countTimer = null;
			
		}
		
		if(second > 0) {
			countTimer = new CountTimer(this, path, second, 1000);
		}
		
	}
	public void setPlayerfilePath(String playerfilePath) {
		this.playerfilePath = playerfilePath;
	}

	public  void startListeningCount(String path) {
		if(countTimer != null && countTimer.getFilePath() !=null && countTimer.getFilePath().equals(path)) {
			countTimer.start();
		}
	}
	public void stopListeningCount() {
		Log.d(TAG_REPORT_MUSIC_LOG, "stopListeningCount()  countTimer =" + countTimer);
		
		if(countTimer != null) {
			countTimer.cancel();
		}
		// Always nulled, so the start, pause and resume helpers do nothing until
		// setListeningDuration builds a new timer.
		countTimer = null;
	}
	
	/**
	 * Holds the path it was built for, so it can ignore playback that has moved on to another
	 * track.
	 */
	class CountTimer extends AdvancedCountdownTimer {
		final MusicServiceManager manager;
		String filePath;
		
		public CountTimer(MusicServiceManager manager, String filePath , long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.manager = manager;
			this.filePath = filePath;
		}
		public String getFilePath() {
			return filePath;
		}
		
		@Override
		public void onFinish() {
			// Pauses only if the manager is still on this timer's track.
			if(manager.playerfilePath != null && manager.playerfilePath.equals(filePath)) {
				manager.pauseMusic(null);
			}
		}
		
		@Override
		public void onTick(long millisUntilFinished, int second) {
			// Reports the remaining whole seconds, truncated: 4500 ms left is sent as 4.
			manager.listener.onPlayMusicCountListener(manager.getCurMusic(), (int)(millisUntilFinished / 1000));
		}
		
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
	}
}
