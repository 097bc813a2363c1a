/*
 * A file-name filter that accepts names ending in the given suffix, with case kept, so "mp3"
 * accepts "song.mp3" but not "song.MP3".
 */
package com.obvirio.epaper.magazine.mag;

import java.io.File;
import java.io.FilenameFilter;

public class XebFileNameFilter implements FilenameFilter {
	
	private String suffix;
	
	public XebFileNameFilter(String suffix) {
		this.suffix = suffix;
	}

	@Override
	public boolean accept(File dir, String filename) {
		if (filename.endsWith(suffix)) {
			return true;
		}
		return false;
	}

}
