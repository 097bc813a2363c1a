/*
 * Holds a shared intent extra key and an activity request code.
 */
package com.obvirio.epaper.magazine.utils;

/**
 * 相关常量;
 */
public class ConstansUtils {
	public static final String INTENT_KEY_NEED_TOAST = "needtoast";
	public static final int ONACTIVITY_CODE_FROM_COMMENT_TO_LOGIN = 0x3000;
}
