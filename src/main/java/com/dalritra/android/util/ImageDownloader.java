/*
 * Holds a context and the fallback bitmap given at construction; it defines no methods of its own.
 */
package com.dalritra.android.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片下载器，带有下载失败时显示的图片。
 */
public class ImageDownloader {

	private Context mContext;
	// 下载失败时显示的图片
	private Bitmap failBitmap;

	public ImageDownloader(Context context, Bitmap failBitmap) {
		this.mContext = context;
		this.failBitmap = failBitmap;
	}
}
