/*
 * Holds bitmaps in a string-keyed least-recently-used cache whose limit is counted by BitmapSizer.
 * initCache must run first, because every other method uses the cache it creates.
 */
package jp.melnozo.graphics2;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache {
    private LruCache cache;

    public final void initCache() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The budget is in kilobytes. With a 256 MB heap, maxMemory is 262144 and the cache may
        // hold 32768 KB of bitmaps.
        final int cacheSize = maxMemory / 8;
        cache = new BitmapSizer(this, cacheSize);
    }

    public final void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    /**
     * Uses get, so a hit also marks the entry as most recently used.
     */
    public final boolean containsBitmap(String key) {
        return cache.get(key) != null;
    }

    public final Bitmap getBitmap(String key) {
        return (Bitmap) cache.get(key);
    }

    public final void clear() {
        cache.evictAll();
    }
}
