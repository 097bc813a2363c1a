/*
 * Plays local music files or http URLs in a background Android service and reports playback to
 * other components through broadcasts. Commands arrive as a numbered "MSG" extra on start intents,
 * while a broadcast receiver listening for CTL_ACTION changes the play mode. When a track
 * completes, the completion listener picks the next index from the app-wide current music list
 * according to that mode, broadcasts it and calls play. The shared fields path, current and status
 * tie these paths together, and a handler loop broadcasts the playback position once per second.
 * Callers can also create, start, pause and cancel a separate countdown timer keyed by file path.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.core.AdvancedCountdownTimer;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.service.IPlayMusicListener;
import com.wwj.sb.custom.d;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Registers itself with App in onCreate so other components can reach it, and returns null from
 * onBind, so it is driven only through start intents and broadcasts.
 */
@SuppressLint("NewApi")
public class MiGuMusicService extends Service { // 自定义服务
	String path;
	MediaPlayer mediaPlayer;
	/**
	 * Index of the playing track in App's current music list; onStart sets it from "listPosition",
	 * which defaults to -1 when the extra is absent.
	 */
	int  current=0;
	int duration,currentTime;
	private int msg;

	public static final String UPDATE_ACTION = "com.wwj.action.UPDATE_ACTION"; // 更新动作
	public static final String CTL_ACTION = "com.wwj.action.CTL_ACTION";// 控制动作
	public static final String MUSIC_CURRENT = "com.wwj.action.MUSIC_CURRENT";// 当前音乐播放时间更新动作	
	public static final String MUSIC_DURATION = "com.wwj.action.MUSIC_DURATION";// 新音乐长度更新动作	
	public static final String MUSIC_PLAYING = "com.wwj.action.MUSIC_PLAYING";// 音乐正在播放动作		
	public static final String MUSIC_STOP = "com.wwj.action.MUSIC_STOP";/*音乐停止播放动作	*/		
	public static final String SHOW_LRC = "com.wwj.action.SHOW_LRC";/*显示歌词动作	*/	
	
	/**
	 * Play mode: 1 repeats one track, 2 loops the list, 3 plays the list once in order, 4
	 * shuffles; MyReceiver changes it.
	 */
	int status = 4;// 播放状态，默认为随机播放
	/**
	 * Set only by pause and cleared only by resume, so resume does nothing unless a pause actually
	 * happened.
	 */
	private boolean isPause;
    private MyReceiver myReceiver;
    private d mLrcProcess;
	private List lrcList = new ArrayList();
	private int index = 0;
	/**
	 * Listening timer for one file path; setListeningDuration replaces it, and the other count
	 * methods act only when their path matches.
	 */
	private CountTimer countTimer;
	private AdvancedCountdownTimer countdownTimer;
	private IPlayMusicListener listener;
	@Override
	// Service被创建时调用
	public void onCreate() {
		super.onCreate();
	    App.getApp().setMiGuMusicService(this);
		Log.d("service", "service created");
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
			    // An empty or null list stops playback and broadcasts MUSIC_STOP instead of
			    // choosing a next track.
			    if(App.getApp().getCurMusicList()!=null && App.getApp().getCurMusicList().size()>0){
			        if (status == 1) {// 单曲循环
			            mediaPlayer.start();
			        } else if (status == 2) {// 列表循环
    		            // List loop wraps around: with 3 tracks and current 2, the index becomes
    		            // 3, exceeds 2 and resets to 0.
    		            current++;
    		            if (current > (App.getApp().getCurMusicList().size() - 1)) {// 变成第一首的index
                            current = 0;
                        }
                        Intent sendIntent = new Intent(UPDATE_ACTION);
                        sendIntent.putExtra("current", current);
                        // 发送广播
                        sendBroadcast(sendIntent);
                        path = ((MusicFile)App.getApp().getCurMusicList().get(current)).getFilePath();
                        play(0);
                    } else if (status == 3) {// 顺序播放
                        // In order mode the last track ends playback: with 3 tracks and current 2,
                        // the index becomes 3, so the player rewinds, current resets to 0 and
                        // nothing plays.
                        current++;
                        if (current <= (App.getApp().getCurMusicList().size() - 1)) {
                            Intent sendIntent = new Intent(UPDATE_ACTION);
                            sendIntent.putExtra("current", current);
                            // 发送广播
                            sendBroadcast(sendIntent);
                            path = ((MusicFile)App.getApp().getCurMusicList().get(current)).getFilePath();
                            play(0);
                        } else {// 否则停止播放，将当前的位置归位
                            mediaPlayer.seekTo(0);
                            current = 0;
                            Intent sendIntent = new Intent(UPDATE_ACTION);
                            sendIntent.putExtra("current", current);
                            // 发送广播
                            sendBroadcast(sendIntent);
                        }
                    } else if (status == 4) {//随机播放
                        // Passes the last valid index, size - 1, as the upper bound for the random
                        // pick.
                        current = getRandomIndex(App.getApp()
                                .getCurMusicList().size() - 1);
                        System.out.println("currentIndex ->" + current);
                        Intent sendIntent = new Intent(UPDATE_ACTION);
                        sendIntent.putExtra("current", current);
                        // 发送广播
                        sendBroadcast(sendIntent);
                        path = ((MusicFile)App.getApp().getCurMusicList().get(current)).getFilePath();
                        play(0);
                    }
			    }else{
			        mediaPlayer.stop();
	                Intent sendIntent = new Intent(MUSIC_STOP);
                    sendIntent.putExtra("current", current);
                    // 发送广播
                    sendBroadcast(sendIntent);
			    }
			}
		});
		// The receiver stays registered until onDestroy, which unregisters it before releasing the
		// player.
		myReceiver = new MyReceiver();	
        //-----Register------
        IntentFilter filter = new IntentFilter();

        filter.addAction(CTL_ACTION);
        filter.addAction(SHOW_LRC);
        registerReceiver(myReceiver, filter);
	}

	// 每秒广播一次当前播放位置
	Handler handler=new Handler(){
		public void handleMessage(Message msg) 
		{
			
			switch(msg.what)
			{
			
				case 1:
				{
					if(mediaPlayer != null)
					{
						currentTime = mediaPlayer.getCurrentPosition(); // 获取当前音乐播放的位置
						Intent intent = new Intent();
						intent.setAction(MUSIC_CURRENT);
						intent.putExtra("currentTime", currentTime);
						sendBroadcast(intent); // 发送广播
						handler.sendEmptyMessageDelayed(1, 1000);
					}
				}
			}
			
		}
	
	};
	
	@Override
	// Service被关闭之前回调
	public void onDestroy() {
		unregisterReceiver(myReceiver);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	// Activity组件通过startService(Intent)来启动Service时回调该方法
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			// Path and index are read before MSG is dispatched, so each command acts on whatever
			// the intent supplied, including a null url or the -1 default.
			path = intent.getStringExtra("url"); // 歌曲路径
			current = intent.getIntExtra("listPosition", -1); // 当前播放歌曲的在MusicList的位置
			msg = intent.getIntExtra("MSG", 0); // 播放信息
			if (msg == 1) { // 直接播放音乐
				play(0);
                Intent sendIntent = new Intent(UPDATE_ACTION);
                sendIntent.putExtra("current", current);
                // 发送广播
                sendBroadcast(sendIntent); 
                sendBroadcast(new Intent(
                        "com.wwj.action.MUSIC_START"));
			} else if (msg == 2) { // 暂停音乐
				pause();
		        sendBroadcast(new Intent(
		                "com.wwj.action.MUSIC_STOP"));
			} else if (msg == 3) { // 停止音乐
				stop();
                sendBroadcast(new Intent(
                        "com.wwj.action.MUSIC_STOP"));
			} else if (msg == 4) { // 继续播放音乐
				resume();
                sendBroadcast(new Intent(
                        "com.wwj.action.MUSIC_START"));
			} else if (msg == 5) { // 上一首
				previous();
			} else if (msg == 6) { // 下一首
				next();
			}else if (msg == 7) { // 进度更新
				// Seeking restarts the track through play, which hands the position to
				// PreparedListener so playback resumes there.
				currentTime = intent.getIntExtra("progress", -1); // 当前播放歌曲的在 进度位置
				play(currentTime);
	               sendBroadcast(new Intent(
	                        "com.wwj.action.MUSIC_START"));
            }else if (msg == 8) { // 播放状态
				// MSG 8 starts the one-second position broadcast loop without touching playback.
				handler.sendEmptyMessage(1);
			}
            super.onStart(intent, startId);
		}
	}

	public class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int control = intent.getIntExtra("control", -1);
			// Control values other than 1 to 4, including the -1 default when SHOW_LRC arrives
			// without a "control" extra, leave the mode unchanged.
			switch(control){
			case 1:
				status = 1; 
				break;
			case 2:
				status = 2; 
				break;
			case 3:
				status = 3;
				break;
			case 4:
				status = 4;
				break;
			}
		}
	}

	final void play(int currentTime) { // 播放音乐方法
		try {
		    // A null path makes play do nothing at all, including no progress broadcasts.
		    if(path!=null){
		        mediaPlayer.reset();
                // Paths beginning with "http" go to the player as a URL; anything else is opened
                // as a local file and passed as a file descriptor, and the stream is closed in the
                // finally block once setDataSource returns.
                if (path.startsWith("http")) {
                    mediaPlayer.setDataSource(path);
                } else {
                    File file = new File(path); // path为歌曲绝对路径
                    FileInputStream fis = new FileInputStream(file); // 使用文件输入流获取音乐
                    try {
                        mediaPlayer.setDataSource(fis.getFD());
                    } finally {
                        fis.close();
                    }
                }
                mediaPlayer.prepare(); 	
                // The listener carries the seek position, so start, seek and the duration
                // broadcast happen in onPrepared rather than here.
                mediaPlayer.setOnPreparedListener(new PreparedListener(currentTime));
                handler.sendEmptyMessage(1);
                int duration = mediaPlayer.getDuration();
                // The length is reported to App for index current only when the player knows a
                // positive duration.
                if(duration>0){
                    App.getApp().UpdateMusicTime(current, duration);
                }
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts playback once the player is prepared, seeks to the stored position when it is
	 * positive, then broadcasts the duration and stores it in the service's duration field.
	 */
	final class PreparedListener implements OnPreparedListener {

		private int currentTime;

		public PreparedListener(int currentTime) {
			this.currentTime = currentTime;
		}

		@Override
		public final void onPrepared(MediaPlayer mp) {
		    
			mediaPlayer.start(); // 开始播放
			if (currentTime > 0) { // 如果音乐不是从头播放
				mediaPlayer.seekTo(currentTime);
			}
			Intent intent = new Intent();
			intent.setAction(MUSIC_DURATION);
			duration = mediaPlayer.getDuration();
			intent.putExtra("duration", duration);
			sendBroadcast(intent); // 发送广播
		}
	}

	private void pause() { // 暂停音乐方法
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			isPause = true;
		}
	}

	private void resume() { // 继续播放音乐方法
		if (isPause) {
			mediaPlayer.start();
			isPause = false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void SeekPlay(int position) {
		try {
			mediaPlayer
					.setOnPreparedListener(new PreparedListener(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Broadcasts current as it stands and restarts the track at path from the beginning.
	 */
	private void previous() {
		Intent sendIntent = new Intent(UPDATE_ACTION);
		sendIntent.putExtra("current", current);
		// 发送广播
		sendBroadcast(sendIntent);
		play(0);
	}

	private void next() {
		Intent sendIntent = new Intent(UPDATE_ACTION);
		sendIntent.putExtra("current", current);
		// 发送广播
		sendBroadcast(sendIntent);
		play(0);
	}

	private void stop() {
		if (mediaPlayer != null) {
			// Preparing again after stop returns the player to a state where a later start can
			// replay the same source; failures are only printed.
			mediaPlayer.stop();
			try {
				mediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * Expects mediaPlayer to be non-null, meaning it must run between onCreate and onDestroy; it
     * reports the index, duration, position, play mode and pause flag in a single MUSIC_PLAYING
     * broadcast.
     */
    public void ShowCurMusicToView()  //广播当前播放状态
    {
        Intent timeIntent = new Intent(MUSIC_PLAYING);	
        timeIntent.putExtra("current", current);
        mediaPlayer.getDuration();
        timeIntent.putExtra("duration", mediaPlayer.getDuration());
        timeIntent.putExtra("currentTime", mediaPlayer.getCurrentPosition());
        timeIntent.putExtra("state", status); // 播放模式
        timeIntent.putExtra("isPause", isPause); // 是否暂停
        sendBroadcast(timeIntent); // 发送广播
    }
    /**
     * Returns 0 when end is 0 or below. Otherwise it draws from 0 to end - 1 and maps a draw equal
     * to current to end - current: with end 4 and current 1, a draw of 1 returns 3, and with
     * current 0 a draw of 0 returns 4, the only way to reach the last index.
     */
    protected int getRandomIndex(int end) {
        // 列表只有一首时只能回到第一首
        if (end <= 0) {
            return 0;
        }
        Random random = new Random();  
        int nextInt = random.nextInt(end);  //随机产生0到end-1之间的一个数字
        if(current == nextInt){
            return end - current;
        }
        return nextInt;
    }
    /**
     * Tracks which file the countdown belongs to; its tick and finish callbacks do nothing.
     */
    class CountTimer extends AdvancedCountdownTimer{
        String filePath;
        public CountTimer(String filePath,long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.filePath = filePath;
        }
        public String getFilePath() {
            return filePath;
        }
        /**
         * @param filePath the filePath to set
         */
        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
        @Override
        public void onTick(long millisUntilFinished, int percent) {
            
        }

        @Override
        public void onFinish() {
        }
        
    }
    /**
     * Cancels the timer if one exists and always clears the reference afterwards.
     */
    public void stopListeningCount(){
        if(countTimer!=null){
            countTimer.cancel();
        }
        countTimer = null;
    }
    public void pauseListeningCount(String filePath){
        if(countTimer!=null && countTimer.getFilePath()!=null
                && countTimer.getFilePath().equals(filePath)){
            countTimer.pause();
        }
    }
    public void resumeListeningCount(String filePath){
        if(countTimer!=null && countTimer.getFilePath()!=null
                && countTimer.getFilePath().equals(filePath)){
            countTimer.resume();
        }
    }
    /**
     * Starts the timer only when it was created for this same file path; otherwise the call is
     * ignored.
     */
    public void startListeningCount(String filePath){
        if(countTimer!=null && countTimer.getFilePath()!=null 
                && countTimer.getFilePath().equals(filePath)){
            countTimer.start();
        }
    }
    /**
     * Always discards any existing timer first, then creates a new one with one-second ticks only
     * for a positive duration, so 0 or a negative value leaves no timer at all.
     */
    public void setListeningDuration(String filePath,int duration){
        if(countTimer!=null){
            countTimer.cancel();
            countTimer = null;
        }
        if(duration>0){
            countTimer = new CountTimer(filePath,duration,1000);
        }
        
    }
}
