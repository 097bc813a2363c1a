package com.obvirio.epaper.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.util.List;

public class LrcMain extends Activity{

	/** Called when the activity is first created. */
		LrcShowText mWordView;
		MediaPlayer mPlayer;
		List mTimeList;
		Thread mThread;
		@SuppressLint("SdCardPath")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mWordView=new LrcShowText(this);
			setContentView(mWordView);
			//建立播放器对象
			mPlayer=new MediaPlayer();
			mPlayer.reset();
			LrcHandle mLrc=new LrcHandle();
		    try {
		    	mLrc.readLRC("/sdcard/陪我去流浪.lrc");//在此设置歌词路径
		    	mTimeList=mLrc.getTime();//获得歌词时间列表
		    	mPlayer.setDataSource("/sdcard/陪我去流浪.mp3");//在此设置MP3歌曲路径
		    		mPlayer.prepare();
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	} catch (IllegalArgumentException e) {
		    		e.printStackTrace();
		    	} catch (SecurityException e) {
		    		e.printStackTrace();
		    	} catch (IllegalStateException e) {
		    		e.printStackTrace();
		    	}
			 final Handler mHandler = new Handler();
			mPlayer.start();
			// Background thread that sleeps for each gap between lyric timestamps and asks the UI
			// thread to show the lyric view's next line after every gap.
			mThread=new Thread(new Runnable() {
				int i=0;
				public void run() {
					while(isPlayerPlaying())
					{
					final int line=i;
					mHandler.post(new Runnable() {

						public void run() {
							mWordView.mIndex=line;
							mWordView.invalidate();
						}
						
					});
					// Leaves the loop at the last line, once it is shown, so that get(i + 1) never
					// reads past the end of the list; the song keeps playing.
					if(i==mTimeList.size()-1)
					{
						break;
					}
					try {
						// The list holds Integer millisecond times. For entries 1000 and 3500 it
						// sleeps 2500 ms before moving to the next line.
						Thread.sleep((Integer)mTimeList.get(i+1)-(Integer)mTimeList.get(i));
					} catch (InterruptedException e) {
					}
					i++;
					}
				}
			});
			mThread.start();
		}

		@Override
		protected void onDestroy() {
			mThread.interrupt();
			synchronized(this){
				mPlayer.release();
				mPlayer=null;
			}
			super.onDestroy();
		}

		private synchronized boolean isPlayerPlaying(){
			return mPlayer!=null && mPlayer.isPlaying();
		}
	}
