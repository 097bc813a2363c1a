/*
 * Only network loads are rerouted: the address is rewritten by NetConnection.serverUrl before the
 * base class opens it. Other sources, which the base class reads through its own methods, go
 * through untouched.
 */
package com.obvirio.epaper.magazine.net;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Universal Image Loader's downloader, with each http image address passed through
 * {@link NetConnection#serverUrl}, so that the server setting (system property
 * magazine.server) also points image loads at that server.
 */
public class ServerImageDownloader extends BaseImageDownloader {

	public ServerImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		return super.getStreamFromNetwork(NetConnection.serverUrl(imageUri), extra);
	}
}
