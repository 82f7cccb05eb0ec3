/*
 * Process-wide bitmap cache, created on the first getInstance call, that evicts the least recently
 * used entries when it is full.
 */
package com.fenvovan.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/** 聊天图片缩略图缓存 */
public class ImageCache {

	private static ImageCache instance;
	private final LruCache<String, Bitmap> cache;

	private ImageCache() {
		// Capacity is one eighth of the maximum heap in bytes, which matches sizeOf counting bytes
		// per bitmap.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap put(String key, Bitmap bitmap) {
		return cache.put(key, bitmap);
	}
}
