/*
 * Stand-in for the app's HTTP and image loader (see com.a.b.j): the cache of decoded images.
 */
package com.a.b;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

    private final LruCache<String, Bitmap> bitmaps =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    Bitmap get(String path) {
        return bitmaps.get(path);
    }

    void put(String path, Bitmap bitmap) {
        bitmaps.put(path, bitmap);
    }

    /** Empties the cache. */
    public void a() {
        bitmaps.evictAll();
    }
}
