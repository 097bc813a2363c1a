// Stand-in for com.ldw.music.model.MusicInfo, the song record of a bundled lyric module
// (fields under their obfuscated names): e is the title, f the artist.
package com.ldw.music.model;

public class MusicInfo {

	/** title */
	public String e;

	/** artist */
	public String f;
}
