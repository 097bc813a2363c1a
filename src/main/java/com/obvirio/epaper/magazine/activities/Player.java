/*
 * Plays the video whose address arrives in the "url" intent extra, full screen in landscape, with
 * a media controller. A cancelable preparing dialog closes once the player is prepared. Completion
 * finishes the activity, and the lifecycle methods pause, resume and stop the view.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;

/**
 * 视频播放
 */
public class Player extends BaseActivity {

	ProgressDialog dialog;
	VideoView mVideoView;
	private MediaController mc;
	private String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(Player.this);		
		
		// Set before setContentView, which Android requires for requestWindowFeature.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);
		  videoPath = getIntent().getExtras().getString("url");
		  Log.e("player video path = " + videoPath);
		  mVideoView = (VideoView) this.findViewById(R.id.vv);
		// With a null or empty path nothing is loaded, no dialog is shown and no listeners are
		// attached.
		if (videoPath != null && videoPath.length() > 0) {
			dialog = ProgressDialog
					.show(Player.this, getResources()
							.getString(R.string.prompt), getResources()
							.getString(R.string.preparing), true, true);
			mc = new MediaController(this);
			mVideoView.setVideoPath(videoPath);
			mVideoView.setMediaController(mc);
			mVideoView.requestFocus();
			mVideoView.start();
			mVideoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							// Alpha 0 makes the view's background fully transparent, so the video
							// shows through once prepared.
							mVideoView.setBackgroundColor(Color.argb(0, 0, 255,
									0));
							if (dialog.isShowing() == true) {
								dialog.dismiss();
							}
						}
					});
			mVideoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// 播放完成时候
					Player.this.finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVideoView != null && mVideoView.isPlaying())
			mVideoView.stopPlayback();
	}

	@Override
	protected void onPause() {
		// Pauses only a playing video; onResume calls resume whenever the view exists, even if no
		// path was set.
		super.onPause();
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mVideoView != null) {
			mVideoView.resume();
		}

	}

}
