/*
 * Reads a whole input stream into a String decoded with the platform default charset, and closes
 * the input stream once reading succeeds.
 */
package com.obvirio.epaper.magazine.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpUtils {
	public static String readMyInputStream(InputStream in) {
		byte[] result;
		// An IOException during reading yields an empty string instead of an exception.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			result = out.toByteArray();
			return new String(result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
