// Stand-in for com.c.a.b.h, the obfuscated name of Universal Image Loader's
// ImageLoaderConfiguration.Builder. Each call is handed on to UIL 1.9.5's builder; the builder
// also gets a downloader that passes every http address through NetConnection.serverUrl, so
// that the server setting points image loads at the stand-in server.
package com.c.a.b;

import android.content.Context;

import com.c.a.a.a.b.c;
import com.c.a.a.b.a.a_2;
import com.c.a.b.a.j;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.obvirio.epaper.magazine.net.NetConnection;

import java.io.IOException;
import java.io.InputStream;

public class h {

	private final ImageLoaderConfiguration.Builder builder;

	public h(Context context) {
		builder = new ImageLoaderConfiguration.Builder(context)
				.imageDownloader(new ServerDownloader(context));
	}

	/** denyCacheImageMultipleSizesInMemory() */
	public h a() {
		builder.denyCacheImageMultipleSizesInMemory();
		return this;
	}

	/** writeDebugLogs() */
	public h b() {
		builder.writeDebugLogs();
		return this;
	}

	/** memoryCache(cache) */
	public h a(a_2 memoryCache) {
		builder.memoryCache(memoryCache);
		return this;
	}

	/** discCacheFileNameGenerator(generator) */
	public h a(c fileNameGenerator) {
		builder.diskCacheFileNameGenerator(fileNameGenerator);
		return this;
	}

	/** tasksProcessingOrder(type) */
	public h a(j type) {
		builder.tasksProcessingOrder(QueueProcessingType.valueOf(type.name()));
		return this;
	}

	/** build() */
	public g c() {
		return new g(builder.build());
	}

	/** UIL's downloader, with each http address passed through the server setting. */
	private static class ServerDownloader extends BaseImageDownloader {

		ServerDownloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
			return super.getStreamFromNetwork(NetConnection.serverUrl(imageUri), extra);
		}
	}
}
