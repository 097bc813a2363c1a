// Stand-in for com.ldw.music.lrc.d, the lyric load helper of a bundled lyric module (obfuscated
// name): it reads an LRC file into timed lines (e) and, as the play time moves, finds the line
// current now and tells its listener (f).
package com.ldw.music.lrc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class d {

	/** A time tag such as [01:05.30], [01:05:30] or [01:05]. */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	private f listener;

	private List<e> sentences = new ArrayList<e>();

	private int current = -1;

	/** Sets the listener that hears of loads and line changes. */
	public void a(f listener) {
		this.listener = listener;
	}

	/**
	 * Loads the LRC file at path. A missing or unreadable file gives no lines. The listener hears
	 * of the result with no line current yet.
	 */
	public void a(String path) {
		List<e> list = new ArrayList<e>();
		if (path != null) {
			try {
				list = parse(path);
			} catch (IOException ex) {
				list = new ArrayList<e>();
			}
		}
		sentences = list;
		current = -1;
		if (listener != null) {
			listener.onLyricLoaded(list, current);
		}
	}

	/**
	 * Tells the helper the play time (ms). When the current line changes, the listener hears
	 * of the new line's index.
	 */
	public void a(int time) {
		int index = -1;
		for (int n = 0; n < sentences.size(); n++) {
			if (sentences.get(n).time <= time) {
				index = n;
			} else {
				break;
			}
		}
		if (index != current) {
			current = index;
			if (listener != null) {
				listener.onLyricSentenceChanged(index);
			}
		}
	}

	/**
	 * Reads the timed lines of an LRC file (UTF-8). A line may carry several time tags; lines
	 * with no time tag ([ti:], [ar:] and other tags) are skipped. An [offset:ms] tag moves every
	 * line earlier by that many milliseconds.
	 */
	private static List<e> parse(String path) throws IOException {
		List<e> list = new ArrayList<e>();
		long offset = 0;
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(path), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
					line = line.substring(1);
				}
				line = line.trim();
				if (line.startsWith("[offset:") && line.endsWith("]")) {
					try {
						offset = Long.parseLong(line.substring(8, line.length() - 1).trim());
					} catch (NumberFormatException ex) {
						offset = 0;
					}
					continue;
				}
				List<Long> times = new ArrayList<Long>();
				Matcher m = TIME_TAG.matcher(line);
				int end = 0;
				while (m.find() && m.start() == end) {
					long ms = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000;
					String fraction = m.group(3);
					if (fraction != null) {
						// .3 is 300 ms, .30 is 300 ms, .300 is 300 ms
						ms += Long.parseLong((fraction + "00").substring(0, 3));
					}
					times.add(ms);
					end = m.end();
				}
				String text = line.substring(end).trim();
				for (Long t : times) {
					list.add(new e(Math.max(0, t - offset), text));
				}
			}
		} finally {
			reader.close();
		}
		Collections.sort(list, new Comparator<e>() {
			@Override
			public int compare(e one, e two) {
				return one.time < two.time ? -1 : (one.time == two.time ? 0 : 1);
			}
		});
		return list;
	}
}
