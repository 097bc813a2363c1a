/*
 * Lazily created, process-wide singleton holding one in-memory flag that starts true and is read
 * and changed through its getter and setter; the flag is not persisted, so it is true again in
 * each new process.
 */
package com.obvirio.epaper.magazine.utils;

public class MyHost {
	
	/**
	 * 主机单件
	 */
	private static MyHost mHost = null;
	 
	/***************************************************************************
	 * 主机的变量
	 ***************************************************************************/
	
	
	//更新订阅列表
	private boolean m_bUpdateOrderList = true;
	
	public boolean isUpdateOrderList() {
		return m_bUpdateOrderList;
	}

	public void setUpdateOrderList(boolean updateOrderList) {
		m_bUpdateOrderList = updateOrderList;
	}

	/***************************************************************************
	 * 与主机相关的方法
	 ***************************************************************************/

	/**
	 * 私有的单件对象构造器
	 */
	private MyHost() {
		 
	}

	/**
	 * Creates the instance on first call and returns that same instance on every later call.
	 */
	public static MyHost getInstance() {
		if (mHost == null) {
			mHost = new MyHost();
		}
		return mHost;
	}
	
}
