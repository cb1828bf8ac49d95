/*
 * Sizes each cached bitmap as row bytes times height in kilobytes, so the LruCache limit counts
 * memory rather than entries.
 */
package jp.melnozo.graphics2;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapSizer extends LruCache {

    BitmapSizer(BitmapCache parent, int maxSize) {
        super(maxSize);
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        final Bitmap bitmap = (Bitmap) value;
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }
}
