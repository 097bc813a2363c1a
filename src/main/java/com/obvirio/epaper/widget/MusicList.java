/*
 * Queries audio entries from the external MediaStore, sorted by title key, and turns each row
 * whose display name ends in "mp3" into a Music object. The single static method does the query,
 * mapping and filtering, and it closes the cursor itself.
 */
package com.obvirio.epaper.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MusicList {

    /**
     * Returns an empty list when the context has no ContentResolver and null when the query gives
     * no cursor, so callers must handle both. The list is raw-typed but only ever receives Music
     * objects.
     */
    public static List getMusicData(Context context) {
        List<Music> list = new ArrayList<Music>();
        ContentResolver mContentResolver = context
                .getContentResolver();
        if (mContentResolver != null) {
            Cursor cursor = mContentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    null, null, MediaStore.Audio.Media.TITLE_KEY);
            if (cursor != null) {
                try {
                if (cursor.moveToFirst()) {
                    do {
                        Music music = new Music();
                        String title = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String singer = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        // The provider's "<unknown>" artist placeholder is replaced with a
                        // localized unknown-artist label.
                        if ("<unknown>".equals(singer)) {
                            singer = "未知艺术家";
                        }
                        String album = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        long size = cursor
                                .getLong(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.SIZE));
                        long time = cursor
                                .getLong(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.DURATION));
                        String a_url = cursor
                                .getString(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.DATA));
                        String a_name = cursor
                                .getString(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                        // The last three characters are compared case-sensitively. "song.mp3"
                        // yields "mp3" and is kept, while "song.MP3" yields "MP3" and is skipped.
                        String tag = a_name.substring(
                                a_name.length() - 3, a_name.length());
                        if (tag.equals("mp3")) {
                            music.setTitle(title);
                            music.setSinger(singer);
                            music.setAlbum(album);
                            music.setSize(size);
                            music.setTime(time);
                            music.setUrl(a_url);
                            music.setName(a_name);
                            list.add(music);
                        }
                    } while (cursor.moveToNext());
                }
                } finally {
                    // Closing in finally releases the cursor even when reading a row throws.
                    cursor.close();
                }
            } else {
                list = null;
            }
        }

        return list;
    }
}
