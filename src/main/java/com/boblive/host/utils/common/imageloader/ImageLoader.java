package com.boblive.host.utils.common.imageloader;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Shows network images in Fresco views (Fresco is initialized by the Application).
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Shows url in the view when it is a SimpleDraweeView (other views are left alone). */
    public void displayImage(View view, String url) {
        if (view instanceof SimpleDraweeView) {
            ((SimpleDraweeView) view).setImageURI(toUri(url));
        }
    }

    /** Shows url blurred: a box blur of the given radius, repeated iterations times. */
    public void displayImageBlur(SimpleDraweeView view, String url, int iterations, int blurRadius) {
        if (view == null) {
            return;
        }
        Uri uri = toUri(url);
        if (uri == null) {
            view.setImageURI((Uri) null);
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    /** Shows a user's head photo. */
    public void displayHeadPhoto(SimpleDraweeView view, String url) {
        displayImage(view, url);
    }

    private static Uri toUri(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }
}
