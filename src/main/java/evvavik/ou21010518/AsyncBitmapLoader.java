/*
 * Scales drawable resources to a requested size, either freshly on each call or through a static
 * cache keyed by resource and size, so the same image at the same size is decoded only once.
 */
package evvavik.ou21010518;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public class AsyncBitmapLoader {
    private static final HashMap<String, Bitmap> cache = new HashMap<>();

    /**
     * Decodes the drawable and scales it to w x h; a side of 0 or less becomes 1 pixel.
     */
    public static Bitmap loadZoomDrawable(Activity activity, int resId, int w, int h) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
        return Bitmap.createScaledBitmap(bitmap, Math.max(w, 1), Math.max(h, 1), true);
    }

    public static Bitmap loadZoomDrawableByCatch(Activity activity, int resId, int w, int h) {
        // For example, resource 12 at 60 x 40 gives the key 12_60_40; a different size is a
        // separate entry.
        String key = resId + "_" + w + "_" + h;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = loadZoomDrawable(activity, resId, w, h);
            cache.put(key, bitmap);
        }
        return bitmap;
    }
}
