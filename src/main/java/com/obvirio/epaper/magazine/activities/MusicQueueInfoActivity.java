/*
 * Shows the songs of one named music list, whose name arrives as the "name" extra, and lets the
 * user act on each entry. onCreate sets the layout, then initView finds the list and back button,
 * and initListView binds a MusicListAdapter over App's list for that name. Tapping a row hands the
 * name and position to App for playback and closes the screen, while long-pressing toggles a
 * marker row. Row buttons delete, download or open ChangeMusicView, a dialog of other named lists
 * into which the song is copied. The adapter's currentPosition is the marker state, and each row
 * action resets it.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.widget.CustomListView;
import com.wwj.sb.c.a_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MusicQueueInfoActivity extends Activity {

	int currentPosition = -1;
	/**
	 * Name of the list being shown, passed to App when reading, deleting from, playing or
	 * switching to that list; it stays empty when the starting intent has no extras.
	 */
	String mCurMusicName = "";
	private CustomListView mListView;
	public int mPlayingSongPosition;
	MusicListAdapter listAdapter;
	private int mCurMode;
	private int mCurMusicId;

	/**
	 * Created on the activity's thread, so a message whose what is 1 re-renders the song list
	 * there; any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				listAdapter.notifyDataSetChanged();
			}
		}
	};

	public class MusicMenuInfo implements Serializable {

		private static final long serialVersionUID = -7021467493035818552L;
		String title;
		int num;
		int resid;

		public MusicMenuInfo() {

		}

		public int getNum() {
			return num;
		}

		public int getResid() {
			return resid;
		}

		public String getTitle() {
			return title;
		}

		public void setNum(final int num) {
			this.num = num;
		}

		public void setResid(final int resid) {
			this.resid = resid;
		}

		public void setTitle(final String title) {
			this.title = title;
		}

	}

	/**
	 * Adapter for the target-list dialog; rows are recycled through a ViewHolder tag, so
	 * findViewById runs only when a row is first inflated.
	 */
	public class MyAdapter extends BaseAdapter {
		class ViewHolder {
			public TextView contentTV;
			public TextView number;
		}

		private Context mContext;
		private List<MusicMenuInfo> mList;
		LayoutInflater mInflater;

		public MyAdapter(final Context context, final List<MusicMenuInfo> list) {
			mContext = context;
			mList = list;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(final int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.myfavmenuitem, parent,
						false);
				holder = new ViewHolder();
				holder.contentTV = (TextView) convertView
						.findViewById(R.id.fav_name);
				holder.number = (TextView) convertView
						.findViewById(R.id.fav_num);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.contentTV.setText(mList.get(position).getTitle());
			// The count is wrapped in parentheses, so a list of 3 songs shows as (3).
			holder.number.setText("(" + mList.get(position).getNum() + ")");

			return convertView;
		}

	}

	/**
	 * Adapter for the song rows. The list is typed List<?> and each element is cast to MusicFile
	 * when read, so an element of any other type throws ClassCastException when it is first bound.
	 */
	public class MusicListAdapter extends BaseAdapter {
		private Context context;
		private List<?> mp3Infos;
		private MusicFile mp3Info;
		private int pos = -1;
		/**
		 * Holder bound most recently; the button listeners compare the clicked id against its
		 * buttons.
		 */
		ViewHolder viewHolder = null;
		boolean mCanDelete = false;

		/**
		 * Row index of the long-pressed marker, or -1 for none.
		 */
		public int currentPosition = -1;

		public MusicListAdapter(final Context context, final List<?> mp3Infos) {
			this.context = context;
			this.mp3Infos = mp3Infos;
			this.mCanDelete = false;
		}

		public MusicListAdapter(final Context context,
				final List<?> mp3Infos, final boolean canDelete) {
			this.context = context;
			this.mp3Infos = mp3Infos;
			this.mCanDelete = canDelete;
		}

		/**
		 * A missing limit or exactly "0.00" counts as free; "0" and "1.50" both return false.
		 */
		private boolean isMusicFree(final String limit) {
			if (TextUtils.isEmpty(limit))
				return true;
			if (limit.equals("0.00"))
				return true;
			return false;
		}

		/**
		 * Clears the marker, then hands the MusicFile at pos to the main activity for download.
		 */
		public void DownloadItem(final int pos) {
			currentPosition = -1;
			MusicFile item = (MusicFile) mp3Infos.get(pos);
			App.getApp().getMainActivity().DownloadMusic(item);
		}

		/**
		 * The cast requires the adapter's context to be this activity; opens the target-list
		 * dialog for row pos.
		 */
		public void EditItem(final int pos) {
			currentPosition = -1;
			MusicQueueInfoActivity queue_activity = (MusicQueueInfoActivity) context;
			queue_activity.ChangeMusicView(pos);
		}

		@Override
		public int getCount() {
			return mp3Infos.size();
		}

		/**
		 * Returns the index, not the entry; getItemInfo gives the MusicFile.
		 */
		@Override
		public Object getItem(final int position) {
			return position;
		}

		public MusicFile getItemInfo(final int pos) {
			return (MusicFile) mp3Infos.get(pos);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Inflated without a parent, so layout_ attributes on the row's root are not
				// applied.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.musicfav_item, null);

				viewHolder.musicTitle = (TextView) convertView
						.findViewById(R.id.musicTitle);

				viewHolder.musicArtist = (TextView) convertView
						.findViewById(R.id.musicArtist);

				viewHolder.musicDuration = (TextView) convertView
						.findViewById(R.id.musicDuration);

				viewHolder.line = convertView.findViewById(R.id.split_line);

				viewHolder.ImageDownload = (Button) convertView
						.findViewById(R.id.musicdownload);
				viewHolder.ImageDelete = (Button) convertView
						.findViewById(R.id.musicdelete);
				viewHolder.ImageEidt = (Button) convertView
						.findViewById(R.id.musicmove);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			mp3Info = (MusicFile) mp3Infos.get(position);
			// Rows are numbered from 1: position 0 shows as "1. " followed by the song name.
			final String num_str = String.valueOf(position + 1);
			viewHolder.musicTitle
					.setText(num_str + ". " + mp3Info.getSong_name());

			viewHolder.musicArtist.setText(mp3Info.getSinger());
			viewHolder.musicDuration.setText(a_2
					.a(mp3Info.getLimit()));

			// New listeners on every bind, so a recycled row acts on its current position rather
			// than the one it was built for.
			viewHolder.ImageDownload
					.setOnClickListener(new lvButtonListener(position));
			viewHolder.ImageDelete
					.setOnClickListener(new lvButtonListener(position));
			viewHolder.ImageEidt.setOnClickListener(new lvButtonListener(position));

			// The download button appears only for entries not stored locally.
			if (mp3Info.isLocalFile()) {
				viewHolder.ImageDownload.setVisibility(View.GONE);
			} else {
				viewHolder.ImageDownload.setVisibility(View.VISIBLE);
			}

			// the split line marks the long-pressed row
			if (position == currentPosition) {
				viewHolder.line.setVisibility(View.VISIBLE);
			} else {
				viewHolder.line.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Removal goes through App with the current list name and the entry from the activity's
		 * listAdapter; the marker is cleared first.
		 */
		public void removeItem(final int pos) {
			currentPosition = -1;
			App.getApp().DelMapMusicFromList(mCurMusicName,
					listAdapter.getItemInfo(pos));
			notifyDataSetChanged();
		}

		public class ViewHolder {
			public TextView musicTitle;
			public TextView musicArtist;
			public TextView musicDuration;
			public Button ImageDownload;
			public Button ImageDelete;
			public Button ImageEidt;
			public View line;
		}

		/**
		 * Shared by all three row buttons; the clicked view's id picks the action.
		 */
		class lvButtonListener implements OnClickListener {

			private int position;

			lvButtonListener(final int pos) {
				position = pos;
			}

			@Override
			public void onClick(final View v) {

				int vid = v.getId();
				// Every row inflates the same layout, so the ids on the last-bound holder match
				// the buttons of any row.
				if (vid == viewHolder.ImageDelete.getId()) {

					removeItem(position);

				} else if (vid == viewHolder.ImageDownload.getId()) {
					DownloadItem(position);

				} else if (vid == viewHolder.ImageEidt.getId()) {
					EditItem(position);
				}
				// Refreshes after any of the actions, so a cleared marker disappears at once.
				notifyDataSetChanged();

			}

		}
	}

	/**
	 * Builds a dialog listing the named lists that the song at clickpos can be copied into.
	 */
	public void ChangeMusicView(final int clickpos) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// Shown first: AlertDialog sets up its own window content when shown, so the custom layout
		// set afterwards replaces it.
		dialog.show();

		final Window window = dialog.getWindow();

		// Clearing this flag lets the dialog window interact with the input method.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.myfavmenu);
		List<String> musiclist = App.getApp().getMusicMapNameList();// 歌单
		List<MusicMenuInfo> _list = new ArrayList<MusicMenuInfo>();
		_list.clear();
		MyAdapter menuAdapter = null;
		final CustomListView mListView0 = (CustomListView) window
				.findViewById(R.id.lv_musicList);

		// The listener reads _list at click time, so it sees the entries the loop below adds.
		mListView0.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> arg0, final View view,
					final int position, final long arg3) {
				dialog.dismiss();
				MusicMenuInfo menu_info = _list.get(position);
				if (menu_info != null) {
					MusicFile info = listAdapter.getItemInfo(clickpos);
					App.getApp().addMapMusicByNameList(menu_info.getTitle(),
							info);
					Toast.makeText(MusicQueueInfoActivity.this,
							"成功收藏至" + menu_info.getTitle() + "歌单!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The song count is read for every title, then titles containing any of the three reserved
		// list names are skipped, so those lists are never offered as targets.
		for (String _title : musiclist) {
			MusicMenuInfo minfo = new MusicMenuInfo();
			minfo.setTitle(_title);
			int num = App.getApp().getMapMusicList(_title).size();
			minfo.setNum(num);
			if (_title.contains("本地音乐") || _title.contains("最近播放")
					|| _title.contains("下载管理"))
				continue;

			minfo.setResid(R.drawable.musiclistmenuicon);
			minfo.setResid(R.drawable.add_music_icon_p);

			_list.add(minfo);
		}
		menuAdapter = new MyAdapter(MusicQueueInfoActivity.this, _list);

		mListView0.setAdapter(menuAdapter);
		menuAdapter.notifyDataSetChanged();
	}

	/**
	 * Needs mListView already found and mCurMusicName already read, which initView and onCreate do
	 * first.
	 */
	private void initListView() {
		final TextView musicTitle = (TextView) findViewById(R.id.fav_name);
		musicTitle.setText(mCurMusicName);
		// The three-argument constructor passes true for canDelete.
		listAdapter = new MusicListAdapter(MusicQueueInfoActivity.this,
				App.getApp().getMapMusicList(mCurMusicName),true);
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapter, final View v,
					final int pos, final long arg3) {

				// Playback starts from the tapped index of this list, then the screen closes.
				App.getApp().playMusicFileToList(mCurMusicName, pos);

				finish();
			}
		});
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> adapter,
					final View v, final int pos, final long arg3) {

				// Long-pressing the marked row clears the marker; any other row moves it there.
				// Returning true consumes the press so no item click follows.
				if (listAdapter.currentPosition == pos) {
					listAdapter.currentPosition = -1;
				} else {
					listAdapter.currentPosition = pos;
				}
				listAdapter.notifyDataSetChanged();
				return true;
			}
		});

	}

	private void initView() {
		mListView = (CustomListView) findViewById(R.id.lv_musicList);

		final Button btnOnlineList = (Button) findViewById(R.id.btnOnlineList);
		btnOnlineList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		initListView();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views.
		setContentView(R.layout.queue_info);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// If extras exist without a "name" entry, getString yields null and replaces the empty
			// default.
			mCurMusicName = b.getString("name");
		}
		initView();
	}

	/**
	 * Takes a View so it can serve as a click handler; switches App to this list and closes the
	 * screen.
	 */
	public void onPlayAll(final View v) {
		App.getApp().changMusicList(mCurMusicName);

		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

}
