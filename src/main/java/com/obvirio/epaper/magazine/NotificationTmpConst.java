/*
 * Shared static tab indices; mineTabIndicator starts at -1, outside both constants.
 */
package com.obvirio.epaper.magazine;

public class NotificationTmpConst {
	public static int mineTabIndicator;
	
	static{
		mineTabIndicator = -1;
	}
	
	public static int MINETABIND_MAG = 0;
	public static int MINETABIND_MUSIC = 1;
	
}
