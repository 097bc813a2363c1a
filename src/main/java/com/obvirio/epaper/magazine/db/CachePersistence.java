/*
 * Shared contract of the table-specific persistence classes: opening and closing, insert, update
 * by String id, delete and query filtered by an Expression, and the backing table name.
 */
package com.obvirio.epaper.magazine.db;

import com.obvirio.epaper.magazine.entity.Cache;

import java.util.List;

public interface CachePersistence {
	public void open();
	
	public long insert(Cache c);
	
	public int update(String id, Cache c);
	
	public int merge(Cache c);
	
	public int update(String id, Cache c, String [] columns);
	
	public int delete(Expression e);
	
	@SuppressWarnings("unchecked")
	public List query(Expression e);
	
	public void close();
	
	public String getTableName();
}
