/*
 * Keeps decoded bitmaps in a process-wide LRU cache keyed by image id and measured in kilobytes.
 * getBitmap returns a cached bitmap when one is present and otherwise calls getUpdate, which
 * decodes a file and stores the result. getUpdate tries the app root's cache.png for the id first,
 * then a user_upload gray.png when the id contains "up", and otherwise an asset gray.png.
 */
package landero.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import landero.util.Util;

public class BitmapManager {
    /**
     * Heap limit in KB, so its units match sizeOf; a 256 MB heap gives 262144 KB and a cacheSize
     * of 65536 KB.
     */
    static final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

    static final int cacheSize = maxMemory / 4;

    public static LruCache<String, Bitmap> bitmapList = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };

    public static Bitmap getBitmap(String id, Context context) {
        Bitmap bitmap = bitmapList.get(id);
        if (bitmap != null) {
            return bitmap;
        }
        // getUpdate always decodes again and replaces the cache entry, so it can be called
        // directly when an id's files have changed.
        return getUpdate(id, context);
    }

    public static Bitmap getUpdate(String id, Context context) {
        Bitmap bitmap = null;
        try {
            if (Util.isFileExist(Util.getAppRoot(context) + id + "/cache.png")) {
                bitmap = BitmapFactory.decodeFile(Util.getAppRoot(context) + id + "/cache.png");
            } else if (id.contains("up")) {
                bitmap = BitmapFactory.decodeFile(Util.getAppRoot(context) + "user_upload/" + id + "/gray.png");
            } else {
                bitmap = Util.getBitmapFromAsset(context, "data/" + id + "/gray.png");
            }
            // LruCache.put throws NullPointerException for a null value, so a failed decode ends
            // in the catch and null is returned without caching.
            bitmapList.put(id, bitmap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
