package com.obvirio.epaper.magazine;

/**
 * Names shared by the magazine screens.
 */
public class Data {
	/**
	 * Broadcast by the retry buttons of the offline dialogs to ask for the user id again.
	 */
	public static final String ACTION_QUERY_UID = "com.obvirio.epaper.magazine.action.query.uid";
}
