/*
 * Keeps one ongoing notification showing the current song and whether it is loading, playing or
 * stopped. updateNotification stores the song, points the click at MusicFullscreenActivity and
 * calls showMusicFileNotification. That method reuses one Notification object, gives it a fresh
 * layout filled by setRemoteViews and posts it under the inherited notifyId. A null song clears
 * the notification instead.
 */
package com.obvirio.epaper.magazine.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.activities.MusicFullscreenActivity;
import com.obvirio.epaper.magazine.entity.MusicFile;

/**
 * 通知显示当前播放歌曲信息
 */
public class NotificationManagerMusicFileImpl extends
		AbstractNotificationManager {

	private static NotificationManagerMusicFileImpl instance;
	protected Notification mNotification;
	protected PendingIntent mPendingIntent;
	private MusicFile music;
	private int defaults = Notification.DEFAULT_LIGHTS;

	public NotificationManagerMusicFileImpl(Context context) {
		super(context, 1000);
	}

	public static NotificationManagerMusicFileImpl getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationManagerMusicFileImpl(context);
		}
		return instance;
	}

	private void showMusicFileNotification() {

		if (mNotification == null) {
			mNotification = new Notification();
		}

		if (mPendingIntent == null) {
			mPendingIntent = PendingIntent.getActivity(mContext, 0,
					new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		}
		mNotification.contentIntent = mPendingIntent;
		mNotification.defaults = defaults;
		mNotification.icon = R.drawable.icon_notol_flip;
		// FLAG_ONGOING_EVENT keeps the notification from being dismissed by the user.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		mNotification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.music_notify_layout);
		setRemoteViews(mNotification.contentView);
		mNotificationManager.notify(notifyId, mNotification);
	}

	@Override
	protected void setRemoteViews(RemoteViews contentView) {

		// With no song the layout shows a placeholder name and an empty status. Otherwise LOADING,
		// PLAYING and RESUME each pick a status line, and every other state shows the stopped
		// text.
		if (music == null) {
			contentView.setTextViewText(R.id.music_name, "暂无歌曲");
			contentView.setTextViewText(R.id.music_info, "");
		} else {
			contentView.setTextViewText(R.id.music_name, music.getSong_name());
			if (music.getPlayStatue() == IBinderMusicFileService.MESSAGE_PLAYMUSIC_LOADING) {
				contentView.setTextViewText(R.id.music_name,
						music.getSong_name());
				contentView.setTextViewText(R.id.music_info, "正在加载歌曲...");
			} else if (music.getPlayStatue() == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PLAYING
					|| music.getPlayStatue() == IBinderMusicFileService.MESSAGE_PLAYMUSIC_RESUME) {
				contentView.setTextViewText(R.id.music_name,
						music.getSong_name());
				contentView.setTextViewText(R.id.music_info, "正在播放...");
			} else {
				contentView.setTextViewText(R.id.music_name,
						music.getSong_name());
				contentView.setTextViewText(R.id.music_info, "播放已停止");
			}
		}
	}

	/**
	 * showProgress is not read. defaults is set to 0, so song updates post without lights. Request
	 * code 1 with FLAG_UPDATE_CURRENT refreshes the extras of the same PendingIntent on each call,
	 * so the click always carries the latest song.
	 */
	public void updateNotification(MusicFile music, boolean showProgress) {
		if (music == null) {
			clearCurNotification();
		} else {
			this.music = music;

			defaults = 0;

			Intent intent = new Intent(mContext, MusicFullscreenActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("key_read_mag", music);
			data.putInt("key_music_bar_page_index", 1);
			intent.putExtras(data);
			Uri.Builder builder = new Uri.Builder();
			builder.scheme("data");
			builder.appendQueryParameter("notify_type",
					String.valueOf(notifyId));
			intent.setData(builder.build());

			mPendingIntent = PendingIntent.getActivity(mContext, 1, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			showMusicFileNotification();
		}
	}

}
