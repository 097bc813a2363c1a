// Stand-in for com.ldw.music.lrc.f, the listener of the lyric load helper (d) of a bundled
// lyric module (obfuscated name).
package com.ldw.music.lrc;

import java.util.List;

public interface f {

	/**
	 * A lyric file was loaded (or failed: then the list is empty).
	 * @param list the timed lines (e), in time order
	 * @param index the line current now, -1 for none
	 */
	void onLyricLoaded(List list, int index);

	/** The line current now has changed to index. */
	void onLyricSentenceChanged(int index);
}
