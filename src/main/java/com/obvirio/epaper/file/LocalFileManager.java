/*
 * Builds folder paths by dropping the "key_" prefix from a key and placing the rest under the
 * storage root. initSoftDir creates the five folders, and saveBitmapToSdcard writes a JPEG into
 * any folder it is given.
 */
package com.obvirio.epaper.file;

import android.content.Context;
import android.graphics.Bitmap;

import com.obvirio.epaper.magazine.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's local folders, each named by a key: key_xeb (magazines on the shelf), key_cover
 * (their covers), key_download (files being downloaded), key_musicfile (songs) and key_image
 * (saved pictures). They lie under the app's external files dir, or its files dir when no
 * external storage is there. The context is read only when a path is asked for, so an Activity
 * may build one in its constructor.
 */
public class LocalFileManager {

	/**
	 * The only key kept in a field; the other four appear as literals inside initSoftDir.
	 */
	public final String key_image = "key_image";

	private final Context mContext;

	public LocalFileManager(Context context) {
		mContext = context;
	}

	/**
	 * The absolute folder for key, without a trailing separator: "key_xeb" gives ".../xeb".
	 */
	public String getPath(String key) {
		// getExternalFilesDir can return null when external storage isn't available, which is why
		// the internal files dir is the fallback.
		File root = mContext.getExternalFilesDir(null);
		if (root == null) {
			root = mContext.getFilesDir();
		}
		// Drops the first four characters, so "key_cover" gives "cover". A null key, or one
		// shorter than four characters, throws.
		return new File(root, key.substring("key_".length())).getAbsolutePath();
	}

	/**
	 * Creates every folder that is missing.
	 */
	public void initSoftDir() {
		String[] keys = { "key_xeb", "key_cover", "key_download", "key_musicfile", key_image };
		for (String key : keys) {
			File dir = new File(getPath(key));
			// mkdirs runs only when the folder is missing. A failure is logged and the loop moves
			// on to the next key.
			if (!dir.exists() && !dir.mkdirs()) {
				Log.w("fail to create the directory -> " + dir);
			}
		}
	}

	/**
	 * Saves bitmap as a JPEG named fileName in dir, creating dir when it is missing.
	 */
	public boolean saveBitmapToSdcard(Bitmap bitmap, String dir, String fileName) {
		if (bitmap == null) {
			return false;
		}
		File folder = new File(dir);
		if (!folder.exists()) {
			// The result of mkdirs is ignored. If the folder still doesn't exist, opening the file
			// throws and the method returns false.
			folder.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(folder, fileName));
			// Quality 100 is the highest JPEG setting. The method returns compress's own success
			// flag, and any existing file with that name is overwritten.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (IOException e) {
			Log.w("save bitmap fail -> " + e.getMessage());
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
