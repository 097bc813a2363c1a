/*
 * Tells whether a magazine id already has a row in the local magazine table, which marks a
 * download task for it as a duplicate.
 */
package com.obvirio.epaper.magazine.mag;

import android.content.Context;

import com.obvirio.epaper.magazine.db.DatabaseHelper.MagazineColumns;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.db.LocalMagazinePersistence;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;

import java.util.List;

public final class PaperShelfUtil {
		
	/**
	 * A null task is never a duplicate, and any other task is checked by its id.
	 */
	public static final boolean isDuplicatedTask(MagazineXebTask task, Context context) {
		if (task == null) {
			return false;
		}
		else {
			return isDuplicatedTask(task.getId(), context);
		}
	}
	
	public static  final boolean isDuplicatedTask(String id, Context context) {
		LocalMagazinePersistence persistence = new LocalMagazinePersistence(context);
		persistence.open();
		Expression expression = new Expression();
		expression.eq(MagazineColumns.id.toString(), id);
		List result = persistence.query(expression);
		persistence.close();
		// True when the query returned at least one row. A null result counts as not a duplicate.
		return (result != null && result.size() > 0); 
	}
	
}
