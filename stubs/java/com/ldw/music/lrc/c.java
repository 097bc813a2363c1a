// Stand-in for com.ldw.music.lrc.c, the lyric download manager of a bundled lyric module
// (obfuscated name). The lyric address is the one the song's listen address (listen.do) hands
// out: this stand-in takes the song of that name and artist from the app's play list, asks its
// listen address for the lyric address (the rsp's img), fetches the LRC from there (both through
// NetConnection.serverUrl, like the other stand-ins) and saves it in the app's lyric folder as
// <title>.lrc, where the player looks first.
package com.ldw.music.lrc;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.net.NetConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class c {

	private static final Pattern LRC_ADDRESS = Pattern.compile("<img>\\s*([^<\\s]+)\\s*</img>");

	/**
	 * Looks a lyric up by title, artist and song name; gives the saved .lrc path, or null when
	 * the song is not in the play list or has no listen address or lyric.
	 */
	public String a(String title, String artist, String songName) {
		for (Object item : new ArrayList(App.getApp().getCurMusicList())) {
			MusicFile song = (MusicFile) item;
			if (songName != null && songName.equals(song.getSong_name())
					&& (artist == null || artist.equals(song.getSinger())) && song.getSong_preview_url() != null) {
				try {
					Matcher m = LRC_ADDRESS.matcher(new String(fetch(song.getSong_preview_url()), StandardCharsets.UTF_8));
					if (!m.find()) {
						return null;
					}
					byte[] lrc = fetch(m.group(1).replace("&amp;", "&"));
					File file = new File(App.lrcPath + "/" + title + ".lrc");
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(lrc);
					} finally {
						out.close();
					}
					return file.getPath();
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	private static byte[] fetch(String address) throws Exception {
		InputStream in = new URL(NetConnection.serverUrl(address)).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
