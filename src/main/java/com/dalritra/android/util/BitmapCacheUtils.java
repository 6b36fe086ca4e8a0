/*
 * Downloads a bitmap by URL and keeps decoded bitmaps in one process-wide LRU cache keyed by the
 * URL string, so a repeat call for the same URL skips the network.
 */
package com.dalritra.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 按地址下载图片，并在内存中按地址缓存最近用过的图片。
 */
public class BitmapCacheUtils {

	/**
	 * Capacity is 4 MiB counted in bitmap bytes: a 1000x1000 ARGB_8888 image takes 4,000,000
	 * bytes, which is nearly the whole cache.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * 应答码不是2xx或内容不是图片时返回null。
	 */
	public static Bitmap downloadBitmap(String url) throws IOException {
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		// Failed decodes are not cached, so the next call for that URL retries the download.
		if (bitmap != null) {
			cache.put(url, bitmap);
		}
		return bitmap;
	}
}
