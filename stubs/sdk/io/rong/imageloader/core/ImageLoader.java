// Stand-in for the image loader bundled with RongCloud IMKit (io.rong.imageloader.core.ImageLoader):
// remembers which URI each ImageView was given; a local file (file:// or a path) is decoded and shown,
// a network URI is not fetched.
package io.rong.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private final Map<ImageView, String> shown = new WeakHashMap<>();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(String uri, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        synchronized (shown) {
            shown.put(imageView, uri);
        }
        String path = null;
        if (uri != null && uri.startsWith("file://")) {
            path = Uri.parse(uri).getPath();
        } else if (uri != null && uri.startsWith("/")) {
            path = uri;
        }
        if (path != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /** The URI last given for this view, or null. */
    public String getDisplayedUri(ImageView imageView) {
        synchronized (shown) {
            return shown.get(imageView);
        }
    }
}
