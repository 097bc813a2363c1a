/*
 * Builds the about screen by inflating one layout, filling its text views with the version, UID,
 * client name and CH values from ConfigManager and MagPrefs, and wiring the header's left button
 * to close the screen. The activity registers itself with the App's activity list before any view
 * work.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.MagPrefs;

public class AboutActivity extends BaseActivity {
	private Button btn_header_left;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(this);
		View aboutView = View.inflate(this,R.layout.about_main, null);
		TextView versionText = (TextView) aboutView.findViewById(R.id.version_text);
		ConfigManager cm = new ConfigManager(this);
		// The resource string is a format pattern; the simple software version is substituted into
		// it, and the result is both logged and shown.
		String version = String.format(getResources().getString(R.string.version_text), 
				cm.getSimpleSoftwareVersion());
		Log.v(version);
		versionText.setText(version);
		TextView uidText = (TextView) aboutView.findViewById(R.id.uid_text);
		uidText.setText("UID: " + (new MagPrefs(this)).getUID());
		TextView clientText = (TextView) aboutView.findViewById(R.id.client_text);
		clientText.setText(String.format(getResources().getString(R.string.client_text), cm.getClientName()));
		TextView chText = (TextView) aboutView.findViewById(R.id.ch_text);
		chText.setText(String.format(getResources().getString(R.string.ch_text), cm.getCH()));
		TextView subCHText = (TextView) aboutView.findViewById(R.id.subCH_text);
		// The subCH line is filled only when getSubCH returns non-empty text; for null or empty
		// text the view is set to an empty string, so it shows nothing.
		if(!TextUtils.isEmpty(cm.getSubCH())){
			subCHText.setText(String.format(getResources().getString(R.string.subCH_text), cm.getSubCH()));
		}else{
			subCHText.setText("");
		}
		TextView titlebar_text = (TextView) aboutView.findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.title_about);
		btn_header_left = (Button) aboutView.findViewById(R.id.btn_header_left);
		// Making the button visible here means it shows whatever its layout default is; tapping it
		// only finishes this activity.
		btn_header_left.setVisibility(View.VISIBLE);
		btn_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
		
		setContentView(aboutView);
	}
}
