/*
 * Reads an LRC file line by line. The run of time tags at the start of a line gives one or more
 * times in milliseconds. The text after the last tag is paired with each time by appending to two
 * parallel lists. The lists keep file order and are never sorted. Each readLRC call appends to
 * what earlier calls left.
 */
package com.obvirio.epaper.widget;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取 LRC 歌词文件：每个 [mm:ss.xx] 时间标签一行，时间（毫秒）与歌词按顺序放在两个列表中。
 */
public class LrcHandle {

	/**
	 * Minutes and seconds take one or two digits each. An optional fraction of one to three digits
	 * follows a '.' or a ':'.
	 */
	private static final Pattern TIME = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

	private List mWords = new ArrayList();
	private List mTimeList = new ArrayList();

	public void readLRC(String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher m = TIME.matcher(line);
				List times = new ArrayList();
				int end = 0;
				// Only tags that follow each other from the line start count, and the first gap
				// ends the run. A line not starting with a time tag, such as [ti:...], adds
				// nothing.
				while (m.find() && m.start() == end) {
					int ms = 0;
					if (m.group(3) != null) {
						String frac = m.group(3);
						// Scales the fraction by its length: "5" gives 500, "25" gives 250 and
						// "250" gives 250. So [01:02.50] becomes (60+2)*1000+500 = 62500.
						ms = Integer.parseInt(frac) * (frac.length() == 1 ? 100 : frac.length() == 2 ? 10 : 1);
					}
					times.add(Integer.valueOf((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000 + ms));
					end = m.end();
				}
				String words = line.substring(end);
				for (Object time : times) {
					mTimeList.add(time);
					mWords.add(words);
				}
			}
		} catch (IOException e) {
			// A read error ends parsing, and the lines read before it stay in the lists.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 各行歌词的时间，Integer 毫秒
	 */
	public List getTime() {
		return mTimeList;
	}

	/**
	 * 各行歌词，String
	 */
	public List getWords() {
		return mWords;
	}
}
