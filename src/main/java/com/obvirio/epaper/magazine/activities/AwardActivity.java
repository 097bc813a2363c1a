/*
 * Shows the stored award records. When there are none, it shows an info text instead of the list.
 * When records exist, they are bound to a list adapter and the awards are marked as read in the
 * preferences, so the read flag is set only when at least one record was shown. The back button
 * closes the screen.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.AwardInfoListAdapter;
import com.obvirio.epaper.magazine.db.AwardInfoPersistence;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.util.List;

public class AwardActivity extends BaseActivity implements View.OnClickListener {

	
	private AwardInfoListAdapter mAwardInfoListAdapter = null;
	
	private ListView mLvAwrad = null;
	
	private TextView mTvAwardInfo = null;
	
	private AwardInfoPersistence mAwardInfoPer = null;
	
	private Button mBtnTitleBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_award);
		
		TextView titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText(R.string.title_award);
		mBtnTitleBack = (Button) findViewById(R.id.btn_title_back);
		mBtnTitleBack.setVisibility(View.VISIBLE);
		mBtnTitleBack.setOnClickListener(this);
		
		mAwardInfoPer = new AwardInfoPersistence(this);
		// A null expression is passed, so every stored award record is fetched.
		List awardInfoLst = mAwardInfoPer.query(null);
		if (awardInfoLst.size() == 0)
		{
			mTvAwardInfo = (TextView) findViewById(R.id.now_tv_award_info);
			mTvAwardInfo.setVisibility(View.VISIBLE);
		}
		else
		{
			mLvAwrad = (ListView) findViewById(R.id.now_lv_award);
			mLvAwrad.setVisibility(View.VISIBLE);
			
			if (mAwardInfoListAdapter == null)
			{
				mAwardInfoListAdapter = new AwardInfoListAdapter(this, awardInfoLst);
			}
			mLvAwrad.setAdapter(mAwardInfoListAdapter);
			mAwardInfoListAdapter.notifyDataSetChanged();
			
			// Runs only in the non-empty branch, so opening the screen with no awards leaves the
			// read flag unchanged.
			new MagPrefs(this).setAwardIsRead(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.btn_title_back:
			this.finish();
			break;
		default:
			break;
		}
	}

}
