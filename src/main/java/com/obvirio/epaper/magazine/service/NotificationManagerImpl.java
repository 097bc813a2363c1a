/*
 * Builds and posts the app's status-bar notifications for magazine downloads, new-issue alerts,
 * recommended-magazine alerts and news pushes, all drawn from one custom layout. Each public
 * update method records the kind, title and click intent in instance fields. It then calls
 * showXebDownloadNotification, which builds a fresh Notification and lets setRemoteViews fill the
 * layout from those fields. Finished downloads are looked up in the local database and given a
 * per-magazine id in notifyIds, whose size drives the completion count and title. Click intents
 * reopen MainActivity with extras telling it which tab or reader to open.
 */
package com.obvirio.epaper.magazine.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.activities.MagazineListInfoActivity;
import com.obvirio.epaper.magazine.activities.MainActivity;
import com.obvirio.epaper.magazine.activities.OnlineNewsReaderActivity;
import com.obvirio.epaper.magazine.activities.XebMagazineReaderActivity;
import com.obvirio.epaper.magazine.activities.XebPaperReaderActivity;
import com.obvirio.epaper.magazine.db.DatabaseHelper;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.db.LocalMagazinePersistence;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One shared manager for four notification kinds. Each public update method sets
 * NOTIFICATION_TYPE, the title and mPendingIntent before posting, because setRemoteViews picks its
 * layout branch from NOTIFICATION_TYPE. The query timer posts news pushes and recommendations from
 * two threads at once, so the update methods are synchronized.
 */
public class NotificationManagerImpl extends AbstractNotificationManager {

	/**
	 * Lazily created singleton; getInstance keeps the Context it receives on its first call.
	 */
	private static NotificationManagerImpl instance;
	protected Notification mNotification;
	protected PendingIntent mPendingIntent;

	/**
	 * Kind codes. setRemoteViews branches on them, and a post made with id -1 uses the current
	 * kind as the notification id, so each kind replaces its own previous notification.
	 */
	private final int NOTIFICATION_TYPE_XEB_DONWLOAD = 0;
	private final int NOTIFICATION_TYPE_NEW_PAPER_ALERT = 1;
	private final int NOTIFICATION_TYPE_RECOMMEND_MAG_ALERT = 2;
	private final int NOTIFICATION_TYPE_NEWS_PUSH_ALERT = 3;
	/**
	 * Current kind, shared by all update methods and read later by setRemoteViews.
	 */
	private int NOTIFICATION_TYPE = NOTIFICATION_TYPE_XEB_DONWLOAD;

	private String mSubTitle;

	/**
	 * Download task last passed to updateXebDownload; the download branch of setRemoteViews reads
	 * its size, range and speed.
	 */
	private MagazineXebTask task;
	/**
	 * Notification defaults: updateXebDownload sets 0 so progress updates post without lights,
	 * while the alert methods restore DEFAULT_LIGHTS.
	 */
	private int defaults = Notification.DEFAULT_LIGHTS;
	private String title = "目前暂无杂志下载";

	public NotificationManagerImpl(Context context) {
		super(context, 0);
	}

	/**
	 * Returns one more than the largest stored id, with a floor of 1: an empty map gives 2, and
	 * stored ids {2, 5} give 6.
	 */
	private int buildUniqueNotifyId() {
		int max = 1;
		for (Integer task : notifyIds.values()) {
			if (task > max) {
				max = task;
			}
		}
		return max + 1;
	}

	public static NotificationManagerImpl getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationManagerImpl(context);
		}
		return instance;
	}

	/**
	 * Cancels the notification recorded for this magazine id and drops the mapping; nothing
	 * happens for an empty id, an unknown id or when no system manager is held.
	 */
	public void clearNotification(String paperId) {
		if (TextUtils.isEmpty(paperId)) {
			return;
		}
		if (notifyIds != null && notifyIds.containsKey(paperId)) {
			Integer id = notifyIds.get(paperId);
			if (null != mNotificationManager) {
				mNotificationManager.cancel(id);
				notifyIds.remove(paperId);
			}
		}
	}

	/**
	 * Opens the local magazine store, queries for rows whose id column equals id, closes the store
	 * and returns the first match, or null for an empty id or no rows.
	 */
	private Magazine getPaperInfo(String id) {
		Magazine paper = null;
		if (TextUtils.isEmpty(id)) {
			return paper;
		}
		LocalMagazinePersistence persistence = new LocalMagazinePersistence(
				mContext);
		persistence.open();
		Expression exp = new Expression();
		exp.eq(DatabaseHelper.MagazineColumns.id.toString(), id);
		List<Magazine> papers = persistence.query(exp);
		persistence.close();
		if (papers != null && papers.size() > 0) {
			paper = papers.get(0);
			if (paper == null) {
				paper = null;
			}
		}
		return paper;
	}

	/**
	 * Records the notification id for a magazine id, creating the map on first use; empty ids are
	 * ignored.
	 */
	private void saveNotifyId(String id, int notifyId) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		if (notifyIds == null) {
			notifyIds = new Hashtable<String, Integer>();
		}
		notifyIds.put(id, notifyId);
	}

	/**
	 * Builds a new auto-cancelling notification from the current fields and posts it: with
	 * notifyId -1 the current NOTIFICATION_TYPE is the id, otherwise the given id is used.
	 */
	private void showXebDownloadNotification(int notifyId) {

		mNotification = new Notification();
		if (mNotification == null) {
			mNotification = new Notification();
		}

		// Falls back to a PendingIntent for an empty intent when no update method has set one.
		if (mPendingIntent == null) {
			mPendingIntent = PendingIntent.getActivity(mContext, 0,
					new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		}
		mNotification.contentIntent = mPendingIntent;
		mNotification.defaults = defaults;
		mNotification.icon = R.drawable.icon_notol_flip;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		mNotification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_layout);
		setRemoteViews(mNotification.contentView);
		if (notifyId == -1) {
			mNotificationManager.notify(NOTIFICATION_TYPE, mNotification);
		} else {
			mNotificationManager.notify(notifyId, mNotification);
		}
	}

	@Override
	protected void setRemoteViews(RemoteViews contentView) {

		if (NOTIFICATION_TYPE == NOTIFICATION_TYPE_XEB_DONWLOAD) {
			int fileSize = (int) task.getFileSize();
			int range = (int) task.getRange();
			int speed = task.getSpeed();
			int pro = 0;
			if (!TextUtils.isEmpty(title)) {
				contentView.setTextViewText(R.id.progressLayoutTitle, title);
			}

			// A fileSize of 0 or less means the size is not known yet, so only the progress text
			// is cleared.
			if (fileSize > 0) {
				String s1 = numberFormat(range, true);
				String s2 = numberFormat(fileSize, true);
				String s3 = numberFormat(speed, false) + "/S";
				// Multiplying as long keeps range * 100 from overflowing int: 512000 of 2048000
				// bytes gives 25, while a 30000000-byte range times 100 would exceed the int
				// range.
				pro = (int) (range * 100L / fileSize);
				contentView.setTextViewText(R.id.progressSize, s1 + "/" + s2);
				contentView.setProgressBar(R.id.XebPublicNotificationProgress,
						100, pro, false);
				contentView.setTextViewText(R.id.progressSpeed, s3);
				contentView.setTextViewText(R.id.progress, "");
				// On completion the size and speed texts and the bar are cleared and the tap
				// prompt takes their place.
				if (range == fileSize && range > 0) {
					contentView.setTextViewText(R.id.progressSize, "");
					contentView.setTextViewText(R.id.progressSpeed, "");
					contentView.setProgressBar(
							R.id.XebPublicNotificationProgress, 100, 0, false);
					contentView.setTextViewText(R.id.progress, "点击查看");
				}
			} else {
				contentView.setTextViewText(R.id.progress, "");
			}
			contentView.setViewVisibility(R.id.NewMagazineTextView, View.VISIBLE);
			contentView.setViewVisibility(R.id.cancelDownload, View.VISIBLE);

			// Shows how many completed downloads are recorded in notifyIds.
			StringBuilder newMags = new StringBuilder();
			newMags.append(notifyIds.size());
			if (!TextUtils.isEmpty(newMags)) {
				contentView.setTextViewText(R.id.NewMagazineTextView, newMags);
			}

		} else if (NOTIFICATION_TYPE == NOTIFICATION_TYPE_NEW_PAPER_ALERT) {

			if (!TextUtils.isEmpty(title)) {
				contentView.setTextViewText(R.id.progressLayoutTitle, title);
			}
			contentView.setTextViewText(R.id.progress, "点击更新杂志");
			contentView.setViewVisibility(R.id.NewMagazineTextView, View.GONE);
			contentView.setViewVisibility(R.id.cancelDownload, View.GONE);
		} else if (NOTIFICATION_TYPE == NOTIFICATION_TYPE_RECOMMEND_MAG_ALERT) {
			if (!TextUtils.isEmpty(title)) {
				contentView.setTextViewText(R.id.progressLayoutTitle, title);
			}
			contentView.setTextViewText(R.id.progress, "点击查看");
			contentView.setViewVisibility(R.id.NewMagazineTextView, View.GONE);
			contentView.setViewVisibility(R.id.cancelDownload, View.GONE);
		}else if(NOTIFICATION_TYPE == NOTIFICATION_TYPE_NEWS_PUSH_ALERT){
			if (!TextUtils.isEmpty(title)) {
				contentView.setTextViewText(R.id.progressLayoutTitle, title);
			}else{
				contentView.setTextViewText(R.id.progressLayoutTitle, mContext.getResources().getString(R.string.app_name) );
			}
			if(!TextUtils.isEmpty(mSubTitle)){
				contentView.setTextViewText(R.id.progress, mSubTitle);
			}
			contentView.setViewVisibility(R.id.NewMagazineTextView, View.GONE);
			contentView.setViewVisibility(R.id.cancelDownload, View.GONE);
		}

	}

	/**
	 * Announces new issues. With more than one task the title carries the count, with exactly one
	 * it uses that magazine's name, and an empty list keeps the previous title. A null list posts
	 * nothing. The click opens MainActivity on the magazine tab.
	 */
	public synchronized void updateNewPaperAlert(List<MagazineXebTask> taskList) {
		NOTIFICATION_TYPE = NOTIFICATION_TYPE_NEW_PAPER_ALERT;
		if (taskList != null) {
			int size = taskList.size();
			if (size > 1) {
				title = new StringBuilder().append(size).append("份杂志有最新更新")
						.toString();
			} else if (size == 1) {
				MagazineXebTask singleTask = taskList.get(0);
				if (singleTask != null) {
					title = new StringBuilder()
							.append(singleTask.getMagazineName())
							.append("有最新杂志").toString();
				}
			}
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			Bundle data = new Bundle();
			data.putBoolean("key_new_paper_update", true);
			data.putBoolean("key_tab_mag", true);
			data.putInt("key_notify_enter", 1);
			intent.putExtras(data);
			// The notify_type query parameter gives each kind's intent different data, so
			// PendingIntents for different kinds do not match under Intent.filterEquals, which
			// ignores extras.
			Uri.Builder builder = new Uri.Builder();
			builder.scheme("data");
			builder.appendQueryParameter("notify_type",
					String.valueOf(NOTIFICATION_TYPE));
			intent.setData(builder.build());

			// FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent instead of updating
			// its extras.
			mPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			showXebDownloadNotification(-1);
		}
	}

	/**
	 * Posts a news push built from item; a null item posts nothing.
	 */
	public synchronized void updateNewsPushAlert(XmlItem item){
		NOTIFICATION_TYPE = NOTIFICATION_TYPE_NEWS_PUSH_ALERT;
		int notifyId = 0;
		if (item != null) {
			title = item.getTitle();
			mSubTitle = item.getSubTitle();
			defaults = Notification.DEFAULT_LIGHTS;
			Log.e("----------href = " + item.getHref());
			Intent intent = null;
			if(TextUtils.isEmpty(item.getHref()) || "1".equals(item.getNotifType())){//链接为空或通知类型为1时，跳转总页
				intent = new Intent(mContext, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle data = new Bundle();
				data.putBoolean("key_new_paper_update", true);
				data.putString("HREF", item.getHref());
				data.putInt("key_notify_enter", 1);
				data.putBoolean("IS_PUSH", true);
				intent.putExtras(data);
				Uri.Builder builder = new Uri.Builder();
				builder.scheme("data");
				builder.appendQueryParameter("notify_type", String.valueOf(NOTIFICATION_TYPE));
				intent.setData(builder.build());
				mPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}else{
				// Otherwise the item is copied into an OnlineNewsInfo handed to MainActivity, with
				// key_notify_act_name naming OnlineNewsReaderActivity as the screen to open.
				// Comment and recommendation links are copied only when a topic URL is present.
				List<OnlineNewsInfo> list = new ArrayList<OnlineNewsInfo>();
				OnlineNewsInfo newsInfo = new OnlineNewsInfo();
				newsInfo.setTitle(item.getTitle());
				newsInfo.setUrl(item.getHref());
				newsInfo.setImg(item.getImg());
				newsInfo.setId(item.getId());
				newsInfo.setTopicUrl(item.getTopicUrl());
				newsInfo.setCommentUrl(item.getCommentUrl());
				newsInfo.setCnum(item.getCnum());
				newsInfo.setBigImg(item.getBigImg());
				if(item.getTopicUrl()!=null&&item.getTopicUrl().length()>0){
					newsInfo.setCommendCmmentUrl(item.getCommendCmmentUrl());
					newsInfo.setCommendNewsUrl(item.getCommendNewsUrl());
				}
				list.add(newsInfo);
				intent = new Intent(mContext, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle data = new Bundle();
				data.putBoolean("push", true);
				data.putSerializable("online_news_info", newsInfo);
				data.putInt("key_notify_enter", 0);
				data.putString("key_notify_act_name", OnlineNewsReaderActivity.class.getName());
				intent.putExtras(data);
				Uri.Builder builder = new Uri.Builder();
				builder.scheme("data");
				builder.appendQueryParameter("notify_type", String.valueOf(NOTIFICATION_TYPE));
				intent.setData(builder.build());
				// Request code 2 keeps this PendingIntent apart from the request-code-0 one built
				// for the main page.
				mPendingIntent = PendingIntent.getActivity(mContext, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			try {
				// A null or non-numeric id is caught and leaves notifyId at 0, the same id the
				// download kind posts under.
				notifyId = Integer.parseInt(item.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			showXebDownloadNotification(notifyId);
		}
	}
	
	/**
	 * Posts a recommendation titled with the item name, always under the recommendation kind id,
	 * so a newer one replaces the older. Without an href the click opens MainActivity's main page.
	 * With an href it passes the URL and names MagazineListInfoActivity as the screen to open.
	 */
	public synchronized void updateRecommendMagAlert(XmlItem item) {
		NOTIFICATION_TYPE = NOTIFICATION_TYPE_RECOMMEND_MAG_ALERT;
		if (item != null) {
			title = new StringBuilder()
					.append(item.getName()).append("有更新").toString();
			defaults = Notification.DEFAULT_LIGHTS;
			Log.e("----------href = " + item.getHref());
			Intent intent = null;
			if(TextUtils.isEmpty(item.getHref())){//当链接为空时，跳转总页
				intent = new Intent(mContext, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle data = new Bundle();
				data.putBoolean("key_new_paper_update", true);
				data.putInt("key_notify_enter", 1);
				intent.putExtras(data);
				Uri.Builder builder = new Uri.Builder();
				builder.scheme("data");
				builder.appendQueryParameter("notify_type", String.valueOf(NOTIFICATION_TYPE));
				intent.setData(builder.build());
				mPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}else{
				List<OnlineNewsInfo> list = new ArrayList<OnlineNewsInfo>();
				OnlineNewsInfo newsInfo = new OnlineNewsInfo();
				newsInfo.setTitle(item.getTitle());
				newsInfo.setUrl(item.getHref());
				newsInfo.setImg(item.getImg());
				newsInfo.setId(item.getId());
				list.add(newsInfo);
				intent = new Intent(mContext, MainActivity.class);
				Bundle data = new Bundle();
				data.putBoolean("push", true);
				data.putString("url", item.getHref());
				data.putInt("key_notify_enter", 1);
				data.putString("key_notify_act_name", MagazineListInfoActivity.class.getName());
				intent.putExtras(data);
				Uri.Builder builder = new Uri.Builder();
				builder.scheme("data");
				builder.appendQueryParameter("notify_type", String.valueOf(NOTIFICATION_TYPE));
				intent.setData(builder.build());
				mPendingIntent = PendingIntent.getActivity(mContext, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			showXebDownloadNotification(-1);
		}
	}

	/**
	 * Shows progress or completion for task; showProgress is not read. A download counts as
	 * finished when range equals a positive file size. A finished magazine missing from the local
	 * database posts nothing. Otherwise it gets a new id in notifyIds, and the title follows the
	 * count: with 3 recorded it names the count, with 1 it names this magazine.
	 */
	public synchronized void updateXebDownload(MagazineXebTask task, boolean showProgress) {
		NOTIFICATION_TYPE = NOTIFICATION_TYPE_XEB_DONWLOAD;
		this.task = task;
		title = task.getMagazineName();
		String magId = task.getId();
		int notifyId = 1;
		boolean downloadFinished = false;
		Magazine paper = null;
		int newMags = 0;
		if (task.getRange() == task.getFileSize() && task.getRange() > 0) {
			downloadFinished = true;
		}
		defaults = 0;
		if (downloadFinished) {
			paper = getPaperInfo(magId);
			if (paper == null) {
				return;
			} else {
				notifyId = buildUniqueNotifyId();
				saveNotifyId(magId, notifyId);
				newMags = notifyIds.size();
				if (newMags > 1) {
					title = new StringBuilder()
							.append(notifyIds.size()).append("份杂志下载完成")
							.toString();
				} else if (newMags == 1) {
					title = new StringBuilder()
							.append(task.getMagazineName()).append("下载完成")
							.toString();
				} else {
					title = task.getMagazineName();
				}
			}
		}

		Intent intent = new Intent(mContext, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		Bundle data = new Bundle();
		data.putBoolean("key_tab_mag", true);
		// Several completions, or a download still running, open MainActivity's magazine tab. A
		// single completion asks MainActivity to open a reader directly and passes the Magazine:
		// the magazine reader when vType is "1", the paper reader otherwise.
		if (newMags > 1 || !downloadFinished) {
			data.putInt("key_notify_enter", 1);
		} else if (downloadFinished) {
			if (newMags == 1) {
				if ("1".equals(paper.getvType())) {
					data.putString("key_notify_act_name",
							XebMagazineReaderActivity.class.getName());
				} else {
					data.putString("key_notify_act_name",
							XebPaperReaderActivity.class.getName());
				}
				data.putInt("key_notify_enter", 0);
				data.putSerializable("key_read_mag", paper);
			}
		}
		intent.putExtras(data);

		Uri.Builder builder = new Uri.Builder();
		builder.scheme("data");
		builder.appendQueryParameter("notify_type",
				String.valueOf(NOTIFICATION_TYPE));
		intent.setData(builder.build());

		// The per-magazine id is the request code, so each completion gets its own PendingIntent;
		// running downloads share request code 1.
		mPendingIntent = PendingIntent.getActivity(mContext, notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Always posted under the download kind id, so every download update replaces the same
		// notification.
		showXebDownloadNotification(-1);
	}

}
