/*
 * Holds bitmaps in memory by string key and evicts the least recently used once their byte total
 * passes an eighth of the heap limit.
 */
package com.garretix.tools;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存: bitmaps by key, up to an eighth of the heap.
 */
public class LruImageCache {

	private final LruCache<String, Bitmap> cache;

	public LruImageCache() {
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts bytes so the size matches maxSize: 400-byte rows times 100 rows weigh
				// 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public Bitmap getBitmap(String key) {
		if (key == null) {
			return null;
		}
		return cache.get(key);
	}

	public void putBitmap(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		cache.put(key, bitmap);
	}
}
