/*
 * Static file helpers built on java.io streams. copyFileTo and saveFile create the destination's
 * parent folder first, then write through FileOutputStream, which truncates any existing file.
 * Streams are closed through close, which only prints close errors, so those errors never change
 * the returned value.
 */
package com.obvirio.epaper.file;

import com.obvirio.epaper.magazine.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for local files. Every method takes plain paths and answers false instead of
 * throwing.
 */
public class FileUtil {

	/**
	 * Copies src over dst, creating the parent directory of dst when it is missing.
	 */
	public static boolean copyFileTo(String src, String dst) {
		// A missing source or a null destination fails before any folder is created.
		if (!isExist(src) || dst == null) {
			return false;
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			File dstFile = new File(dst);
			File parent = dstFile.getParentFile();
			if (parent != null && !parent.exists()) {
				// The result of mkdirs is ignored. If it fails, opening the output throws and the
				// method returns false.
				parent.mkdirs();
			}
			is = new FileInputStream(src);
			os = new FileOutputStream(dstFile);
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at the end of the file, which ends the loop; each chunk is at most
			// 8192 bytes.
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			Log.w("copy file fail -> " + e.getMessage());
			return false;
		} finally {
			// Both streams are closed even when one is null or the copy threw.
			close(is);
			close(os);
		}
	}

	/**
	 * A null path or a missing file gives false.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// delete runs only when the file exists, so a missing file returns false without an
		// attempt to delete it.
		return file.exists() && file.delete();
	}

	public static boolean isExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Writes data to path, replacing any file there, and creates the parent directory when it is
	 * missing.
	 */
	public static boolean saveFile(byte[] data, String path) {
		// A zero-length array is allowed and leaves an empty file.
		if (data == null || path == null) {
			return false;
		}
		OutputStream os = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			os = new FileOutputStream(file);
			os.write(data);
			return true;
		} catch (IOException e) {
			Log.w("save file fail -> " + e.getMessage());
			return false;
		} finally {
			close(os);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
