/*
 * Helpers that turn bitmaps into PNG bytes and back, pull an image address out of XML bytes, and
 * load bitmaps through a shared cache. The two XML scanners stop at the first img tag that carries
 * a block_id attribute and prefix its lowercased value with the service URL. FetchBitmp then loads
 * that address through GetBitmapFromUrl. GetBitmapFromUrl checks the cache first, then reads a
 * content URI or fetches over the network, caches any result, and on failure retries through
 * onLoadFail. The retries share one static failure counter across all callers. The rest are small
 * conversions: sample-size rounding, drawable-to-bitmap, and a hashed key for a source string.
 */
package com.obvirio.epaper.magazine.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.core.cache.BitmapCacheManagerImpl;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.widget.SmartImageTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ImageUtil {

	/**
	 * Compared against tag names only after they have been lowercased and trimmed, so "IMG" or "
	 * Img" also match.
	 */
	private static final String TAG_IMG = "img";
	/**
	 * Despite the name, this holds the attribute name block_id; attribute names are lowercased
	 * before the comparison.
	 */
	private static final String ATTR_SRC = "block_id";
	/**
	 * Consecutive failed loads, shared by every caller; onLoadFail increments it, and both success
	 * and giving up reset it to 0.
	 */
	private static int mLoadTimes = 0;

	public static byte[] BitmapToBytes(Bitmap mBitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect and the bytes decode back to the
		// same pixels.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();

	}

	public static Bitmap BytesToBitmap(byte[] mByteArray) {
		Bitmap bitmap = null;
		// An empty array returns null without decoding; BitmapFactory also returns null for bytes
		// it cannot decode.
		if (mByteArray.length != 0) {
			try {
				bitmap = BitmapFactory.decodeByteArray(mByteArray, 0,
						mByteArray.length);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				// Out of memory is caught here so a single oversized image yields null instead of
				// ending the thread.
				System.gc();
				e.printStackTrace();
				Log.e("-----" + e);
			}
		}

		return bitmap;
	}

	public static Bitmap FetchBitmp(Context context, byte[] xmlData,
			String encoding, String picServiceUrl) {

		if (xmlData != null) {
			InputStream inputStream = null;
			try {
				// A null encoding falls back to UTF-8 before the parser is given the stream.
				if (encoding == null) {
					encoding = "UTF-8";
				}
				inputStream = new ByteArrayInputStream(xmlData);
				// TODO 查看是否需要用pull方式解析
				XmlPullParserFactory factory;
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(inputStream, encoding);

				int eventCode = xpp.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_TAG:
						String tagName = xpp.getName();
						tagName = tagName.toLowerCase();
						tagName = tagName.trim();
						if (tagName.equals(TAG_IMG)) { // 找到 img
							// tag
							int attributeCount = xpp.getAttributeCount();
							for (int i = 0; i < attributeCount; i++) {
								String attrName = xpp.getAttributeName(i);
								attrName = attrName.toLowerCase();
								// An img tag without block_id does not end the scan; parsing moves
								// on to the next img tag.
								if (attrName.equals(ATTR_SRC)) {
									String imgUrl = xpp.getAttributeValue(i);
									imgUrl = imgUrl.toLowerCase();
									imgUrl = picServiceUrl + imgUrl;
									Bitmap bitmap = GetBitmapFromUrl(context,
											imgUrl);
									return bitmap;
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventCode = xpp.next();
				}
				inputStream.close();
				// Reaching the end of the document without a match returns null, as do parse and
				// read errors below.
				return null;
			} catch (XmlPullParserException e) {
				Log.w("DefaultPicFetcherImpl XmlPullParserException!");
				e.printStackTrace();
			} catch (IOException e) {
				Log.w("DefaultPicFetcherImpl IOException!");
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 扫描从服务器获取到的XML文件的字节数据(body), 提取第一个 img 标签的 "block_id" 属性,
	 * 并在前面加上 picServiceUrl 作为图片url返回
	 */
	public static String FetchBitmpUrl(Context context, byte[] xmlData,
			String encoding, String picServiceUrl) {

		if (xmlData != null) {
			InputStream inputStream = null;
			try {
				if (encoding == null) {
					encoding = "UTF-8";
				}
				inputStream = new ByteArrayInputStream(xmlData);
				// TODO 查看是否需要用pull方式解析
				XmlPullParserFactory factory;
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(inputStream, encoding);

				int eventCode = xpp.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_TAG:
						String tagName = xpp.getName();
						tagName = tagName.toLowerCase();
						tagName = tagName.trim();
						// Same matching as FetchBitmp, but the URL is returned instead of being
						// downloaded, so no network or cache access happens here.
						if (tagName.equals(TAG_IMG)) { // 找到 img
														// tag
							int attributeCount = xpp.getAttributeCount();
							for (int i = 0; i < attributeCount; i++) {
								String attrName = xpp.getAttributeName(i);
								attrName = attrName.toLowerCase();
								if (attrName.equals(ATTR_SRC)) {
									String imgUrl = xpp.getAttributeValue(i);
									imgUrl = imgUrl.toLowerCase();
									imgUrl = picServiceUrl + imgUrl;
									return imgUrl;
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventCode = xpp.next();
				}
				inputStream.close();
				return null;
			} catch (XmlPullParserException e) {
				Log.w("DefaultPicFetcherImpl XmlPullParserException!");
				e.printStackTrace();
			} catch (IOException e) {
				Log.w("DefaultPicFetcherImpl IOException!");
				e.printStackTrace();
			}
		}

		return null;
	}

	private static final int CONNECT_TIMEOUT = 5 * 1000;
	private static final int READ_TIMEOUT = 10 * 1000;

	public static Bitmap GetBitmapFromUrl(Context context, String imgUrl) {
		return GetBitmapFromUrl(context, imgUrl, null);
	}

	public static Bitmap GetBitmapFromUrl(Context context, String imgUrl,
			SmartImageTask.OnCompleteHandler handler) {

		Bitmap retBitmap = null;

		BitmapCacheManagerImpl cacheManager = BitmapCacheManagerImpl
				.getInstance(context);

		Bitmap temp = null; // 查看本地缓存中是否有bitmap
		// The cache is keyed by the caller's imgUrl as given, not by the address produced by
		// NetConnection.serverUrl below.
		if ((temp = cacheManager.get(context, imgUrl)) != null) {
			retBitmap = temp;
			if (handler != null) {
				// Message what=1 carries the bitmap; it is sent on a cache hit and again after a
				// successful load.
				handler.sendMessage(handler.obtainMessage(1, retBitmap));
			}
		} else {
			if (handler != null) {
				// Message what=0 is sent before every load attempt, so each retry from onLoadFail
				// sends another one.
				handler.sendMessage(handler.obtainMessage(0));
			}
			try {
				// A URL with the content scheme is read through the content resolver, not fetched
				// over the network.
				Uri uri = Uri.parse(imgUrl);
				if ("content".equals(uri.getScheme())) {
					InputStream in = context.getContentResolver().openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (in != null) {
						in.close();
					}
					retBitmap = bitmap;
				} else {
					// Non-content addresses pass through NetConnection.serverUrl before being
					// opened, with a 5 s connect and a 10 s read timeout.
					URL url = new URL(NetConnection.serverUrl(imgUrl));
					URLConnection conn = url.openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					Bitmap bitmap = BitmapFactory
							.decodeStream((InputStream) conn.getContent());
					retBitmap = bitmap;
				}

				if (retBitmap != null) {
					// Only non-null results are cached, so a failed decode is retried rather than
					// remembered.
					cacheManager.put(context, imgUrl, retBitmap);
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(1, retBitmap));
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
				Log.e("-----" + e);
			}
			if (retBitmap != null) {
				mLoadTimes = 0;
			} else {
				// A failure of any kind, including a null decode, goes to onLoadFail, which may
				// call back into this method.
				retBitmap = onLoadFail(context, imgUrl, handler);
			}
		}

		return retBitmap;
	}

	private static int computeInitialSampleSize(Options options,
			int widhtOutsides, int heightOutsides) {
		double w = options.outWidth;
		double h = options.outHeight;
		// heightOutsides acts as a pixel budget: with w=1000, h=800 and a value of 10000,
		// ceil(sqrt(80)) gives 9.
		int lower_bound = (heightOutsides == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / heightOutsides));
		// widhtOutsides acts as a per-side limit: with w=1000, h=800 and a value of 100, min(10,
		// 8) gives 8.
		int upper_bound = (widhtOutsides == -1) ? 128
				: (int) Math.min(Math.floor(w / widhtOutsides),
						Math.floor(h / widhtOutsides));
		// With both limits set, as in the examples, upper 8 is below lower 9, so 9 is returned.
		// With both at -1 the result is 1. If only the height is set, lower_bound is returned.
		if (upper_bound >= lower_bound) {
			if (heightOutsides == -1 && widhtOutsides == -1) {
				return 1;
			} else if(widhtOutsides != -1)
				return upper_bound;
		}
		return lower_bound;
	}

	// 小于等于8时取不小于它的2的幂, 否则向上取8的倍数
	private static int computeSampleSize(Options options, int widhtOutsides,
			int heightOutsides) {
		int initialSize = computeInitialSampleSize(options, widhtOutsides,
				heightOutsides);
		int roundSize;
		if (initialSize <= 8) {
			roundSize = 1;
			while (roundSize < initialSize) {
				roundSize = roundSize << 1;
			}
		} else {
			// An initial size of 5 rounds to 8 through the loop above, 8 stays 8, and 9 rounds to
			// 16 here.
			roundSize = (initialSize + 7) / 8 * 8;
		}
		return roundSize;
	}

	public static Bitmap drawbleToBitmap(Drawable drawable) {
		// Translucent drawables get ARGB_8888 to keep alpha, while opaque ones use the smaller
		// RGB_565. The size comes from the drawable's intrinsic dimensions, which must be positive
		// for createBitmap.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The drawable's bounds are left set to its intrinsic size after this call.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static String getKeyFromSrc(String pSrc)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// Null or empty sources give a null key; anything else is hashed by Common.md5.
		if (TextUtils.isEmpty(pSrc)) {
			return null;
		} else {
			return Common.md5(pSrc);
		}
	}

	public static Bitmap onLoadFail(Context context, String imgUrl,
			SmartImageTask.OnCompleteHandler handler) {
		Bitmap retBitmap;
		mLoadTimes++;
		// Together with the first attempt this allows five tries in total. The fifth failure
		// brings the counter to 5, which resets it and returns null.
		if (mLoadTimes < 5) {
			try {
				// A 50 ms pause before each retry; an interrupt only cuts the pause short.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The retry goes back through the cache check and sends the handler messages again.
			retBitmap = GetBitmapFromUrl(context, imgUrl,handler);
			if(retBitmap!=null){
				mLoadTimes = 0;
			}
		} else {
			retBitmap = null;
			mLoadTimes = 0;
		}
		return retBitmap;
	}
}
