/*
 * Inserts and queries recommended magazines, opening a fresh persistence for each call and closing
 * it before returning.
 */
package com.obvirio.epaper.magazine.mag;

import android.content.Context;

import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.db.RecommendPersistence;
import com.obvirio.epaper.magazine.entity.Magazine;

import java.util.List;

/**
 * Wraps RecommendPersistence: recommended magazines in the t_recommend table. Each call opens its
 * own persistence.
 */
public class RecommendManager {

	private Context mContext;

	public RecommendManager(Context context) {
		mContext = context;
	}

	public void addRecommendItem(Magazine magazine) {
		RecommendPersistence persis = new RecommendPersistence(mContext);
		persis.open();
		persis.insert(magazine);
		persis.close();
	}

	/**
	 * Magazines matching where (a complete SQL condition), in stored order, skipping start items
	 * and returning at most limit.
	 */
	public List queryRecommendItems(String where, int start, int limit) {
		RecommendPersistence persis = new RecommendPersistence(mContext);
		persis.open();
		Expression expression = new Expression();
		expression.sql(where);
		List list = persis.query(expression);
		persis.close();
		// Paging is shared with OnlineNewsManager.page: a negative start reads as 0 and a negative
		// limit returns every match from start on, e.g. start 5 with limit -1 on 8 matches gives
		// the last 3.
		return OnlineNewsManager.page(list, start, limit);
	}

}
