/*
 * DisplayImage records the key each view last asked for and serves a memory-cache hit at once.
 * Otherwise it queues work on a five-thread pool: getBitmap reads the file cache or downloads into
 * it, then decodes a subsampled bitmap, which may be masked. The result is cached in memory and
 * posted to the main thread, where it is set only if the view still wants the same key. The memory
 * cache, pool and view map are static, so all loaders share them. On a cache hit DisplayImage sets
 * the bitmap directly, so it has to be called on the main thread.
 */
package com.brameria.apps.brameria.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.brameria.apps.brameria.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs: loaded off the main thread, kept in a memory cache (shared by all loaders) and a
 * file cache (cache/images). With mask the image is drawn through R.drawable.ic_mask_dato.
 */
public class ImageLoader {
    private static final int REQUIRED_SIZE = 512;
    /**
     * Bounded to one eighth of the maximum heap and measured in bytes through sizeOf; a 256 MB
     * heap gives a 32 MB cache, and the least recently used bitmaps are evicted first.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * At most five loads run at once; further requests wait in the queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);
    /** The URL each view was last asked to show, so a late load does not overwrite a newer one. */
    private static final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Context mContext;
    private final File cacheDir;
    /**
     * Bound to the main looper so results reach the ImageView on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        // Keeps the application context, so queued tasks do not hold on to an activity.
        mContext = context.getApplicationContext();
        cacheDir = new File(mContext.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public void DisplayImage(final String url, final ImageView imageView, final boolean mask) {
        // Masked and plain versions of one URL are cached under different keys.
        final String key = (mask ? "mask:" : "") + url;
        // Recorded before the empty-URL check, so an empty URL still supersedes a pending load for
        // this view: its late result is dropped and the view keeps what it showed.
        views.put(imageView, key);
        if (url == null || url.equals("")) {
            return;
        }
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getBitmap(url);
                // On failure nothing is set and nothing is cached.
                if (bitmap == null) {
                    return;
                }
                if (mask) {
                    MaskObject maskObject = new MaskObject();
                    maskObject.bmp = bitmap;
                    maskObject.mask = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_mask_dato);
                    maskObject.imageView = imageView;
                    bitmap = drawMasked(maskObject);
                }
                // Cached even if the view has since moved on, so a later request for the same key
                // hits memory.
                memoryCache.put(key, bitmap);
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the view was given another key in the meantime, such
                        // as a recycled list row.
                        if (key.equals(views.get(imageView))) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    /** The image from the file cache, or downloaded into it; null when it cannot be had. */
    private Bitmap getBitmap(String url) {
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        if (!file.exists()) {
            File tmp = null;
            try {
                // Downloads into a temporary file in the same directory and renames it afterwards,
                // so a partial download never appears under the final name; if the rename fails,
                // the temporary file is deleted and the decode below reads whatever is under the
                // final name.
                tmp = File.createTempFile("download", null, cacheDir);
                URLConnection conn = new URL(url).openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (tmp != null) {
                    tmp.delete();
                }
                return null;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        decode(file, options);
        int scale = 1;
        // Doubles the scale while both halved sides stay at 512 or more; for example, 3000x2000
        // gives scale 2 (750 and 500 on the next test, and 500 < 512), so the image decodes at
        // 1500x1000.
        while (options.outWidth / scale / 2 >= REQUIRED_SIZE && options.outHeight / scale / 2 >= REQUIRED_SIZE) {
            scale *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return decode(file, options);
    }

    /** Decodes from a stream rather than with decodeFile, which needs the file descriptor (not open to Robolectric). */
    private static Bitmap decode(File file, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The image scaled to the mask's size and kept only where the mask is opaque. */
    private static Bitmap drawMasked(MaskObject maskObject) {
        // Stretched to exactly the mask's size, ignoring aspect ratio, without filtering.
        Bitmap image = Bitmap.createScaledBitmap(maskObject.bmp, maskObject.mask.getWidth(), maskObject.mask.getHeight(), false);
        Bitmap target = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        canvas.drawBitmap(image, 0, 0, paint);
        // DST_IN keeps the image's pixels only where the mask has alpha, scaling their alpha by
        // the mask's.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskObject.mask, 0, 0, paint);
        return target;
    }
}
