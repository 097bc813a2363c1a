// Stand-in for com.ldw.music.lrc.i, the settings helper of a bundled lyric module (obfuscated
// name). The code only creates it.
package com.ldw.music.lrc;

import android.content.Context;

public class i {

	public i(Context context) {
	}
}
