/*
 * Static helpers: appending the encrypted phone parameter to a URL, Triple-DES hex encryption,
 * registering an audio file as the default ringtone, mapping music type codes to text, and
 * checking for a stored uid and a connected network. The only shared state is the public isManual
 * flag, which callers set and read directly.
 */
package com.obvirio.epaper.magazine.utils;

import android.app.ActivityThread;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.download.task.IMusicTaskType;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

	/**
	 * 用户手动下载期刊（非自动下载）
	 */
	public static boolean isManual = false;

	private static final String ENCRYPT_KEY = "magazine.account.key.0001";

	private static final String ENCRYPT_ALGORITHM = "DESede";

	public static boolean isHoneycombOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * 在url后加上用户手机号参数mbe（DES加密），调用者随后以"&"追加其他参数
	 */
	public static String addPhoneNumber(Context context, String url) {
		String phone = AccountManager.getUserPhone(context);
		StringBuilder sb = new StringBuilder(url);
		// Uses "&" when the URL already has a query and "?" otherwise. mbe= is always added, even
		// when no phone is stored. For example "list?id=3" becomes "list?id=3&mbe=" followed by
		// the hex ciphertext.
		sb.append(url.contains("?") ? "&" : "?").append("mbe=");
		if (!TextUtils.isEmpty(phone)) {
			// DESPlus.encode yields lowercase hex, so the value needs no URL escaping. If
			// encryption fails it adds nothing, and the parameter stays empty.
			sb.append(DESPlus.encode(phone));
		}
		return sb.toString();
	}

	/**
	 * 3DES加密（密码、手机号），密文为十六进制字符串，失败时返回空串
	 */
	public static String encryptMode(String src) {
		try {
			// DESede needs a 24-byte key, taken as the first 24 characters. A shorter string makes
			// substring throw, which ends in the empty-string return.
			byte[] keyBytes = ENCRYPT_KEY.substring(0, 24).getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM + "/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, ENCRYPT_ALGORITHM));
			byte[] data = cipher.doFinal(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : data) {
				// Same two-digits-per-byte lowercase hex as DESPlus.encode, so -1 becomes "ff".
				sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 设置手机铃声
	 */
	public static void setTelRingtone(Context context, String path) {
		File file = new File(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		// Flags the entry as a ringtone only, so the media store lists it as neither notification,
		// alarm nor music.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		Uri newUri = context.getContentResolver().insert(uri, values);
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
	}

	/**
	 * 音乐文件类型的显示文字
	 */
	public static CharSequence getMusicTypeDisplayInfos(int type) {
		// Any out-of-range code, such as -1 or a value equal to the array length, falls back to
		// entry 0.
		if (type < 0 || type >= IMusicTaskType.MUSIC_FILE_TYPE.length) {
			type = 0;
		}
		return IMusicTaskType.MUSIC_FILE_TYPE[type];
	}

	/**
	 * 订购类型名称：0 彩铃，1 振铃，2 全曲
	 */
	public static String Type2MusicName(int type) {
		switch (type) {
		case 0:
			return "彩铃";
		case 1:
			return "振铃";
		case 2:
			return "全曲";
		default:
			return "";
		}
	}

	public static boolean existUserId(Context context) {
		// A user counts as present only when MagPrefs holds a non-empty uid.
		return !TextUtils.isEmpty(new MagPrefs(context).getUID());
	}

	/**
	 * 当前网络是否可用
	 */
	public static boolean checkNetwork() {
		// Takes the application from ActivityThread so callers need no Context. It reports false
		// while no application exists.
		Context context = ActivityThread.currentApplication();
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, which counts as
		// unavailable.
		return ni != null && ni.isConnected();
	}
}
