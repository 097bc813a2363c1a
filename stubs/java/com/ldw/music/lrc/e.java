// Stand-in for one timed lyric line of a bundled lyric module (com.ldw.music.lrc): the start
// time of the line and its text, as read from an LRC file by d.
package com.ldw.music.lrc;

public class e {

	/** start time in milliseconds */
	final long time;

	final String text;

	e(long time, String text) {
		this.time = time;
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
