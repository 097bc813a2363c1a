/*
 * Keeps ChannelItem news-channel records in the online_news_channel table, implementing
 * CachePersistence on top of DatabaseHelper. delete, insert, both query forms and the full update
 * each hold the inherited dbLock while they use db, so those calls run one at a time against this
 * object. insert and update write the same eleven ChannelItem fields under the
 * OnlineNewsChannelColumns names, and both query methods read rows back with that mapping. open()
 * must be called first so that db is set.
 */
package com.obvirio.epaper.magazine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.ChannelItem;
import com.obvirio.epaper.magazine.log.Log;

import java.util.ArrayList;
import java.util.List;

public class OnlineNewsChannelPersistence extends DatabaseHelper implements CachePersistence
{

    public OnlineNewsChannelPersistence(Context context)
    {
        super(context);
    }

    public OnlineNewsChannelPersistence(Context context, SQLiteDatabase.CursorFactory factory)
    {
        super(context, factory);
    }

    /**
     * The empty body leaves the database handle open when called.
     */
    public synchronized void close()
    {
	}
	
	/**
	 * Deletes rows matching the rendered expression and returns how many were removed; expression
	 * must be non-null because toSql is called on it directly.
	 */
	public int delete(Expression expression)
	{
		int i = 0;
        synchronized (dbLock)
        {
            String whereClause = expression.toSql();
            i = db.delete(getTableName(), whereClause, null);
        }
        return i;
	}

    public String getTableName()
    {
        return "online_news_channel";
    }

	/**
	 * The cast means any Cache other than a ChannelItem throws; the result is the new row id, or
	 * -1 when the insert fails.
	 */
	public long insert(Cache c)
	{
		long i = 0L;
        synchronized (dbLock)
        {
            ContentValues values = new ContentValues();
            ChannelItem item = (ChannelItem)c;
            values.put(OnlineNewsChannelColumns.id.toString(), item.getId());
            values.put(OnlineNewsChannelColumns.title.toString(), item.getTitle());
            values.put(OnlineNewsChannelColumns.subTitle.toString(), item.getSubTitle());
            values.put(OnlineNewsChannelColumns.img.toString(), item.getImg());
            values.put(OnlineNewsChannelColumns.type.toString(), Integer.valueOf(item.getType()));
            // select_mode and select_status hold the item's selected mode and status, and query
            // restores them through setSeletedMode and setSelectedStatus.
            values.put(OnlineNewsChannelColumns.select_mode.toString(), Integer.valueOf(item.getSelectedMode()));
            values.put(OnlineNewsChannelColumns.select_status.toString(), Integer.valueOf(item.getSelectedStatus()));
            values.put(OnlineNewsChannelColumns.href.toString(), item.getHref());
            values.put(OnlineNewsChannelColumns.level.toString(), Integer.valueOf(item.getLevel()));
            values.put(OnlineNewsChannelColumns.position.toString(), Integer.valueOf(item.getPosition()));
            values.put(OnlineNewsChannelColumns.create_time.toString(), item.getCreateTime());
            i = db.insert(getTableName(), null, values);
        }
		
		return i;
	}

	public int merge(Cache cache)
	{
		return 0;
	}

	public void open()
	{
		 openDatabase();
	}

	/**
	 * Reads and closes the cursor inside the lock, so another locked call cannot use db while rows
	 * are still being read.
	 */
	public List query(Expression expression)
	{
		List list = null;
        synchronized (dbLock)
        {
            String expStr = null;
            // Without an expression the selection is null, and every channel row comes back.
            if(expression != null)
                expStr = expression.toSql();
            Cursor cursor = db.query(false, getTableName(), null, expStr, null, null, null, null, null);
            list = new ArrayList();
            // A result with no rows leaves the list empty rather than null.
            if(cursor.moveToFirst())
                do
                {
                    ChannelItem item = new ChannelItem();
                    item.setId(cursor.getString(cursor.getColumnIndex(OnlineNewsChannelColumns.id.toString())));
                    item.setTitle(cursor.getString(cursor.getColumnIndex(OnlineNewsChannelColumns.title.toString())));
                    item.setSubTitle(cursor.getString(cursor.getColumnIndex(OnlineNewsChannelColumns.subTitle.toString())));
                    item.setImg(cursor.getString(cursor.getColumnIndex(OnlineNewsChannelColumns.img.toString())));
                    item.setType(cursor.getInt(cursor.getColumnIndex(OnlineNewsChannelColumns.type.toString())));
                    item.setSeletedMode(cursor.getInt(cursor.getColumnIndex(OnlineNewsChannelColumns.select_mode.toString())));
                    item.setSelectedStatus(cursor.getInt(cursor.getColumnIndex(OnlineNewsChannelColumns.select_status.toString())));
                    item.setHref(cursor.getString(cursor.getColumnIndex(OnlineNewsChannelColumns.href.toString())));
                    item.setLevel(cursor.getInt(cursor.getColumnIndex(OnlineNewsChannelColumns.level.toString())));
                    item.setPosition(cursor.getInt(cursor.getColumnIndex(OnlineNewsChannelColumns.position.toString())));
                    item.setCreateTime(cursor.getLong(cursor.getColumnIndex(OnlineNewsChannelColumns.create_time.toString())));
                    list.add(item);
                } while(cursor.moveToNext());
            cursor.close();
        }
		
		return list;
	}
	
	/**
	 * Runs caller-supplied SQL as given with no bound arguments. The result must carry every
	 * column read below, since each value is looked up by column name.
	 */
	public List query(String sql)
	{
		List list = null;
		synchronized (dbLock) { 
		    list = new ArrayList();  
            Cursor cursor = db.rawQuery(sql, null);
            if(cursor.moveToFirst())
                do
                {
                    ChannelItem item = new ChannelItem();
                    item.setId(cursor.getString(cursor.getColumnIndex(OnlineNewsChannelColumns.id.toString())));
                    item.setTitle(cursor.getString(cursor.getColumnIndex(OnlineNewsChannelColumns.title.toString())));
                    item.setSubTitle(cursor.getString(cursor.getColumnIndex(OnlineNewsChannelColumns.subTitle.toString())));
                    item.setImg(cursor.getString(cursor.getColumnIndex(OnlineNewsChannelColumns.img.toString())));
                    // The type column is read here as well, matching query(Expression).
                    item.setType(cursor.getInt(cursor.getColumnIndex(OnlineNewsChannelColumns.type.toString())));
                    item.setSeletedMode(cursor.getInt(cursor.getColumnIndex(OnlineNewsChannelColumns.select_mode.toString())));
                    item.setSelectedStatus(cursor.getInt(cursor.getColumnIndex(OnlineNewsChannelColumns.select_status.toString())));
                    item.setHref(cursor.getString(cursor.getColumnIndex(OnlineNewsChannelColumns.href.toString())));
                    item.setLevel(cursor.getInt(cursor.getColumnIndex(OnlineNewsChannelColumns.level.toString())));
                    item.setPosition(cursor.getInt(cursor.getColumnIndex(OnlineNewsChannelColumns.position.toString())));
                    item.setCreateTime(cursor.getLong(cursor.getColumnIndex(OnlineNewsChannelColumns.create_time.toString())));
                    list.add(item);
                } while(cursor.moveToNext());
            cursor.close();
            // Logs the row count through the project Log class before the lock is released.
            Log.d("list size = " + list.size());
		}
		
		return list;
	}

	public int update(String id, Cache cache)
	{
		int i = 0;
        synchronized (dbLock)
        {
            // The where text is the id column name followed by =?, and the passed id is bound to
            // it, so the row's stored id can change to item.getId() in the same update.
            String whereClause = OnlineNewsChannelColumns.id + "=?";
            ContentValues cv = new ContentValues();
            ChannelItem item = (ChannelItem)cache;
            cv.put(OnlineNewsChannelColumns.id.toString(), item.getId());
            cv.put(OnlineNewsChannelColumns.title.toString(), item.getTitle());
            cv.put(OnlineNewsChannelColumns.subTitle.toString(), item.getSubTitle());
            cv.put(OnlineNewsChannelColumns.img.toString(), item.getImg());
            cv.put(OnlineNewsChannelColumns.type.toString(), Integer.valueOf(item.getType()));
            cv.put(OnlineNewsChannelColumns.select_mode.toString(), Integer.valueOf(item.getSelectedMode()));
            cv.put(OnlineNewsChannelColumns.select_status.toString(), Integer.valueOf(item.getSelectedStatus()));
            cv.put(OnlineNewsChannelColumns.href.toString(), item.getHref());
            cv.put(OnlineNewsChannelColumns.level.toString(), Integer.valueOf(item.getLevel()));
            cv.put(OnlineNewsChannelColumns.position.toString(), Integer.valueOf(item.getPosition()));
            cv.put(OnlineNewsChannelColumns.create_time.toString(), item.getCreateTime());
            // Returns the number of rows changed, which is 0 when no row has that id.
            i = db.update(getTableName(), cv, whereClause, new String[]{String.valueOf(id)});
        }
		
		return i;
	}

	public int update(String id, Cache cache, String[] columns)
	{
		return 0;
	}

}
