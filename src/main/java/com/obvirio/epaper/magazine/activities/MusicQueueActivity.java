/*
 * Lists the user's own playlists and lets the user create, rename, delete and download them,
 * opening a playlist's song screen on tap. Playlist names and contents live in the App singleton,
 * and mLists mirrors the custom ones as MusicMenuInfo rows that MyAdapter draws from the same list
 * object. A long press toggles currentPosition, which the adapter reads to show that row's line
 * view. Each row button's ItemOnClickListener calls back into DelMusicMenu, DownloadMusicMenu or
 * EditMusicMenu by position.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class MusicQueueActivity extends Activity implements AdapterView.OnItemClickListener , AdapterView.OnItemLongClickListener{
	
	private CustomListView mListView;
	
	public int mPlayingSongPosition;
	private int mCurMusicId;
	private int mCurMode;

	
	/**
	 * Holds only MusicMenuInfo entries. The adapter shares this exact list, so every change here
	 * must be followed by adapter.notifyDataSetChanged().
	 */
	List mLists = new ArrayList();
	MyAdapter adapter;
	
	/**
	 * -1 means no row is highlighted. It is set by a long press and reset after any row button
	 * tap.
	 */
	int currentPosition=-1;
	
	/**
	 * Rebuilds mLists from App's playlist names. Names containing the local-music or
	 * recently-played text never become rows; only their song counts go into the two header text
	 * views. Every other name becomes a row with the normal icon.
	 */
	private void initListView() {
		findViewById(R.id.listmenu_header);
		TextView recentTV = (TextView) findViewById(R.id.listmenu_lastnum);
		TextView localTV = (TextView) findViewById(R.id.listmenu_localnum);
		List<String> maplist = App.getApp().getMusicMapNameList();
		mLists.clear();
		for(String name : maplist){
			MusicMenuInfo info = new MusicMenuInfo(this);
			info.setTitle(name);
			info.setNum(App.getApp().getMapMusicList(name).size());
			if (name.contains("本地音乐")) {
				info.setResid(R.drawable.local_img);
				localTV.setText(String.valueOf(info.getNum()));
			} else if (name.contains("最近播放")) {
				info.setResid(R.drawable.recent_img);
				recentTV.setText(String.valueOf(info.getNum()));
			}
			else{
				info.setResid(R.drawable.listmenu_normal);
				mLists.add(info);
			}
		}
		adapter = new MyAdapter(this,this, mLists);
		mListView.setAdapter(adapter);
		mListView.setSelection(mPlayingSongPosition);
	}


	
	/**
	 * Must run after setContentView so the views exist. mListView must be assigned before
	 * initListView sets its adapter.
	 */
	private void initView() {
		
		mListView = (CustomListView) findViewById(R.id.musiclist);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		Button backBtn = (Button) findViewById(R.id.top_bar_back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initListView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.musiclistmenu); 
		initView();
	}
	
	
	//新建歌单响应事件
	public void onCreateMusicMenu(View view){
		
		final AlertDialog edialog = new AlertDialog.Builder(this).create();
		edialog.show();
        Window window = edialog.getWindow();
        // Lets the EditText in the custom dialog content bring up the soft keyboard. The content
        // is set on the window after show().
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.diag_musicmenu);
        final EditText et = (EditText) edialog.findViewById(R.id.musicmenu_name_et);
        
        //确定按钮
        Button btn = (Button) edialog.findViewById(R.id.musicmenu_ok);
        btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edialog.dismiss();
				String str = et.getEditableText().toString();
				/**
				 * 若点击键盘“确定”按键后隐藏输入法*/
				 InputMethodManager imm = (InputMethodManager) 
				    getSystemService(Context.INPUT_METHOD_SERVICE);
				//点击确定后收起输入法软键盘
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
				}
				List<String> maplist = App.getApp().getMusicMapNameList();
				// A name is accepted only if it is non-empty and not already in App's name list.
				if(str.length()>0 && !maplist.contains(str)){
					// Counts every name App returns, including any that initListView keeps out of
					// mLists. When 13 or more names exist, no playlist is created.
					if(maplist.size()>=13){
						Toast.makeText(MusicQueueActivity.this, "最多可以创建10个歌单", Toast.LENGTH_SHORT).show();
					}
					else{
						App.getApp().createMusicListMap(str);
						// num is left unset, so the new row shows (0).
						MusicMenuInfo info = new MusicMenuInfo(MusicQueueActivity.this);
						info.setTitle(str);
						info.setResid(R.drawable.listmenu_normal);
						mLists.add(info);
						adapter.notifyDataSetChanged();
					}
					
					et.setText("");
					et.clearFocus();
				}
				else{
					Toast.makeText(MusicQueueActivity.this, "此歌单已经存在", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
        
        //取消按钮
        Button cancel = (Button) edialog.findViewById(R.id.musicmenu_cancel);
        cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edialog.dismiss();
				
			}
		});
        
        
	}
	void CreateMusicMenu(){
		
	}
	
	/**
	 * Removes the playlist from App by title, then removes the same index from mLists. The
	 * position comes from the listener bound at the last getView, and notifying rebinds the
	 * remaining rows with their shifted positions.
	 */
	void DelMusicMenu(int position){
		MusicMenuInfo info = (MusicMenuInfo) mLists.get(position);
		App.getApp().delMusicListMap(info.getTitle());
		mLists.remove(position);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Only redraws the rows. Counts are not reread from App here.
	 */
	void DownloadMusicMenu(int position){
		MusicMenuInfo info = (MusicMenuInfo) mLists.get(position);
		App.getApp().downloadMusicListMap(info.getTitle());
		adapter.notifyDataSetChanged();
	}
	public void EditMusicMenu(int position){
		final MusicMenuInfo info = (MusicMenuInfo) mLists.get(position);
		// An index outside mLists throws from get rather than reaching this check, so the check
		// guards only a null entry.
		if(info == null){
			
			return;
		}
		final AlertDialog edialog = new AlertDialog.Builder(this).create();
		edialog.show();
        Window window = edialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.diag_musicmenu);
        final EditText et = (EditText) edialog.findViewById(R.id.musicmenu_name_et);
        // Reuses the create dialog's layout and changes only its title.
        TextView titleTv = (TextView) edialog.findViewById(R.id.common_dialog_title);
        titleTv.setText("编辑歌单");
        //确定按钮
        Button btn = (Button) edialog.findViewById(R.id.musicmenu_ok);
        btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edialog.dismiss();
				String str = et.getEditableText().toString();
				/**
				 * 若点击键盘“确定”按键后隐藏输入法*/
				 InputMethodManager imm = (InputMethodManager) 
				    getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
				}
				List<String> maplist = App.getApp().getMusicMapNameList();
				if(str.length()>0 && !maplist.contains(str)){
					// App takes the new name first and the old name second. The row's title is
					// then changed in place so the redraw shows it.
					App.getApp().editMusicListMap(str, info.getTitle());
					info.setTitle(str);
					adapter.notifyDataSetChanged();
					et.setText("");
					et.clearFocus();
				}
				else{
					Toast.makeText(MusicQueueActivity.this, "此歌单已经存在", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
        
        //取消按钮
        Button cancel = (Button) edialog.findViewById(R.id.musicmenu_cancel);
        cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edialog.dismiss();
				
			}
		});
        
        
        
	}
	
	/**
	 * Opens the song screen for the named list, passed in the "name" extra. Each of these three
	 * handlers sends a fixed name.
	 */
	public void onLocalMusic(View view){
		Intent intent = new Intent(this,MusicQueueInfoActivity.class);
		intent.putExtra("name", "本地音乐");
		startActivity(intent);
	}
	public void onDefultMusic(View view){
		Intent intent = new Intent(this,MusicQueueInfoActivity.class);
		intent.putExtra("name", "最近播放");
		startActivity(intent);
	}
	
	/**
	 * Sends the same local-music name as onLocalMusic.
	 */
	public void onSelfMusic(View view){
		Intent intent = new Intent(this,MusicQueueInfoActivity.class);
		intent.putExtra("name", "本地音乐");
		startActivity(intent);
	}
	
	/**
	 * 收到消息 1 时刷新歌单列表 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == 1) {
				
				adapter.notifyDataSetChanged();
			}
		}

	};

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, MusicQueueInfoActivity.class);
		// position indexes mLists directly, so list rows and mLists entries must stay in the same
		// order.
		String name = ((MusicMenuInfo)mLists.get(position)).getTitle();
		intent.putExtra("name", name);
		startActivity(intent);
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// A second long press on the same row clears the highlight, and a press on another row
		// moves it. For example, pressing row 2 twice goes from 2 back to -1. Returning true
		// consumes the long press, so onItemClick does not also fire.
		if(this.currentPosition==pos){
			this.currentPosition = -1;
		}
		else{
			this.currentPosition = pos;
		}
		adapter.notifyDataSetChanged();
		return true;
	}

}
