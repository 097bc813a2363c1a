// Stand-in for com.wwj.sb.c.a_2, the media helper of a bundled music-player module (obfuscated
// name): it formats a play time.
package com.wwj.sb.c;

public class a_2 {

	/** Formats a time in milliseconds as "mm:ss", e.g. 65000 gives "01:05". */
	public static String a(int time) {
		int seconds = time / 1000;
		int min = seconds / 60;
		int sec = seconds % 60;
		return (min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec;
	}
}
