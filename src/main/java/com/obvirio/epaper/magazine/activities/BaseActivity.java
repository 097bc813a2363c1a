/*
 * Common base for activities. Each instance registers with the shared ActivityManager when created
 * and unregisters when destroyed, so exit() can close every open screen. On pause it closes the
 * shared floating music bar's window, and on resume it shows the bar again and records itself as
 * App.mTopActivity.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;

public class BaseActivity extends Activity
{
	protected ActivityManager manager;

	public BaseActivity()
	{
		// Runs at construction, before onCreate, so the first activity ever built supplies the
		// Context the singleton keeps.
		this.manager = ActivityManager.getActivityManager(this);
	}

	public void exit()
	{
		this.manager.exit();
	}

	/**
	 * For a layout with the common header (btn_header_left, titlebar_text): shows the back button,
	 * which closes this screen, and the title.
	 */
	protected void showBackHeader(int titleId)
	{
		View back = findViewById(R.id.btn_header_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.titlebar_text)).setText(titleId);
	}

	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		this.manager.putActivity(this);
	}

	protected void onDestroy()
	{
		super.onDestroy();
		this.manager.removeActivity(this);
	}
	
	/**
	 * Only a bar already created elsewhere is touched. This class never creates one.
	 */
	protected void onPause(){
		super.onPause();
		if (App.getApp().getFloatingMusicBar() != null) {
			App.getApp().getFloatingMusicBar().CloseWin();
		}
	}
	
	protected void onResume(){
		super.onResume();
		App.mTopActivity = this;
		if (App.getApp().getFloatingMusicBar() != null) {
			App.getApp().getFloatingMusicBar().show();
		}
	}
}
