/*
 * Fetches an image by URL for an ImageView. load first checks a shared memory cache; otherwise it
 * shows the placeholder and queues download on a two-thread pool, which downsamples while
 * decoding, caches the bitmap and posts it to the main looper. TARGETS keeps the latest key each
 * view asked for, so a late result is applied only if the view still wants it. load must run on
 * the main thread, where TARGETS is read and written.
 */
package frame.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads one image URL into an ImageView: downloaded on a background thread, decoded no larger than
 * the given size, set on the main thread (if the view has not been given another URL meanwhile).
 * Decoded images are kept in a small memory cache.
 */
public class ImageLoader {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * LruCache counts entries here, not bytes, so it holds at most 32 bitmaps whatever their size.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(32);
    /** The key each view waits for (main thread only). */
    private static final Map<ImageView, String> TARGETS = new WeakHashMap<ImageView, String>();

    private final String url;
    private final Drawable placeholder;

    /** placeholder: shown until the image arrives (null: the view keeps what it shows). */
    public ImageLoader(String url, Drawable placeholder) {
        this.url = url;
        this.placeholder = placeholder;
    }

    public void display(ImageView view, int maxSize) {
        load(view, maxSize);
    }

    public void load(final ImageView view, final int maxSize) {
        if (view == null || url == null || url.length() == 0) {
            return;
        }
        // The size is part of the key, so one URL requested at 100 and at 400 is downloaded and
        // cached twice.
        final String key = url + "#" + maxSize;
        // This is recorded before the cache check, so a cache hit also makes any earlier pending
        // download for this view skip setting its bitmap.
        TARGETS.put(view, key);
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url, maxSize);
                // A failed download leaves the view as it was; nothing is cached or retried.
                if (bitmap == null) {
                    return;
                }
                CACHE.put(key, bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was given another URL or size since, this bitmap stays only
                        // in the cache.
                        if (key.equals(TARGETS.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url, int maxSize) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);
            byte[] data;
            try {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                in.close();
                data = buf.toByteArray();
            } finally {
                conn.disconnect();
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The first pass reads only the dimensions, without allocating pixels.
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            int sample = 1;
            // With maxSize 0 or less the image is decoded at full size.
            if (maxSize > 0) {
                // Doubles the sample while half the sampled width or height still reaches maxSize.
                // For 1000x600 and maxSize 200: 1000/2 and 1000/4 reach 200, while 1000/8 = 125
                // and 600/8 = 75 do not, so the sample is 4 and the decode is 250x150.
                while (bounds.outWidth / (sample * 2) >= maxSize || bounds.outHeight / (sample * 2) >= maxSize) {
                    sample *= 2;
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            // Bytes that are not an image decode to null, and load then treats them as a failed
            // download.
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }
}
