/*
 * Every method builds a new persistence, opens it, runs one query or write and closes it before
 * returning, so no connection is shared between calls; filtering and sorting happen in memory
 * after the close.
 */
package com.obvirio.epaper.magazine.mag;

import android.content.Context;

import com.obvirio.epaper.magazine.db.DatabaseHelper.OnlineNewsChannelColumns;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.db.OnlineNewsChannelPersistence;
import com.obvirio.epaper.magazine.entity.ChannelItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps OnlineNewsChannelPersistence: the news channels in the online_news_channel table. Each
 * call opens its own persistence.
 */
public class OnlineNewsChannelManager {

	private Context mContext;

	public OnlineNewsChannelManager(Context context) {
		mContext = context;
	}

	public void addOnlineNewsChannelItem(ChannelItem item) {
		OnlineNewsChannelPersistence persis = new OnlineNewsChannelPersistence(mContext);
		persis.open();
		persis.insert(item);
		persis.close();
	}

	/**
	 * Deletes every channel created before time.
	 */
	public void deleteExpiredOnlineNewsItems(long time) {
		OnlineNewsChannelPersistence persis = new OnlineNewsChannelPersistence(mContext);
		persis.open();
		// Deletes with a bound parameter; time must be in the same unit as the stored create_time
		// values, and a row with an equal time is kept because the test is strictly less.
		persis.getDatabase().delete(persis.getTableName(),
				OnlineNewsChannelColumns.create_time + " < ?",
				new String[] { String.valueOf(time) });
		persis.close();
	}

	/**
	 * The selected channels (ChannelItem), ordered by position.
	 */
	public List getSelectedChannels() {
		OnlineNewsChannelPersistence persis = new OnlineNewsChannelPersistence(mContext);
		persis.open();
		Expression expression = new Expression();
		expression.eq(OnlineNewsChannelColumns.select_status.toString(),
				Integer.valueOf(ChannelItem.STATUS_SELECTED));
		List list = persis.query(expression);
		persis.close();
		// Sorts after closing, in memory; Collections.sort is stable, so channels with equal
		// positions keep the query's order, e.g. positions 2,0,2 become 0,2,2.
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return ((ChannelItem) lhs).getPosition() - ((ChannelItem) rhs).getPosition();
			}
		});
		return list;
	}

	/**
	 * True when a stored channel can be edited (see ChannelItem.canEdit).
	 */
	public boolean hasEditChannels() {
		OnlineNewsChannelPersistence persis = new OnlineNewsChannelPersistence(mContext);
		persis.open();
		// Loads the whole table and stops at the first editable channel; an empty table gives
		// false.
		List list = persis.query((Expression) null);
		persis.close();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			if (((ChannelItem) iter.next()).canEdit()) {
				return true;
			}
		}
		return false;
	}

	public boolean isExistChannelData() {
		OnlineNewsChannelPersistence persis = new OnlineNewsChannelPersistence(mContext);
		persis.open();
		// Reads every row just to test emptiness; true as soon as one channel is stored.
		List list = persis.query((Expression) null);
		persis.close();
		return !list.isEmpty();
	}

}
