// Stand-in for com.ldw.music.lrc.c, the lyric download manager of a bundled lyric module
// (obfuscated name). The code names no lyric service, so this stand-in finds none: it answers
// null (no lyric file), and the lyric page then shows no lines.
package com.ldw.music.lrc;

public class c {

	/** Looks a lyric up by title, artist and song name; gives the saved .lrc path, or null. */
	public String a(String title, String artist, String songName) {
		return null;
	}
}
