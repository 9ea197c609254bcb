/*
 * Shows one photo full-screen from Uri intent extras, with a loading animation until the photo
 * appears. Fresco loads the image into a SimpleDraweeView, and its postprocessor scales the
 * decoded bitmap and posts it as message 100 to bitmapHandler. The handler moves the bitmap into a
 * zoomable PhotoView, hides the drawee view and stops the animation. With both a photo and a
 * thumbnail, the thumbnail is the low-resolution placeholder and becomes the fallback on failure.
 * Tapping the photo closes the screen.
 */
package com.garnovan.eotvcsb.module.base.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.module.base.view.photoview.PhotoView;
import com.garnovan.eotvcsb.module.base.view.photoview.PhotoViewAttacher;
import com.garnovan.eotvcsb.utils.MyApplication;

import frame.image.BitmapUtils;

public class ImageDetailActivity extends BaseActivity {

    private SimpleDraweeView imageView;

    /**
     * Created on the thread that builds the activity, so bitmaps posted from the postprocessor are
     * applied there. A message 100 with a null bitmap still stops the loading animation but keeps
     * the drawee view shown.
     */
    private Handler bitmapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                        imageView.setImageBitmap(null);
                        imageView.setVisibility(View.GONE);
                    }
                    loadingAnimation.stop();
                    loadingView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * 原始照片
     */
    private Uri photoUri;

    /**
     * 缩略图
     */
    private Uri thumbUri;

    /**
     * 水印语
     */
    private String textMark;

    private ImageView loadingView;
    private PhotoView photoView;

    private AnimationDrawable loadingAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(R.style.photo_detail_dialog_style);
        // Either Uri extra may be absent; loadImage picks the loading path from whichever ones are
        // present.
        photoUri = (Uri) getIntent().getParcelableExtra("photoUri");
        thumbUri = (Uri) getIntent().getParcelableExtra("thumbUri");
        textMark = getIntent().getStringExtra("textMark");
        initViews();
        loadImage();
    }

    private void initViews() {
        loadingView = (ImageView) findViewById(R.id.image_detail_loading);
        photoView = (PhotoView) findViewById(R.id.image_detail_img);
        imageView = (SimpleDraweeView) findViewById(R.id.image_detail_sdvimg);
        imageView.setVisibility(View.VISIBLE);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
    }

    private void loadImage() {
        // The loading view's drawable must be an AnimationDrawable. It is started before a path is
        // chosen, so every path, the error exit included, begins with it running.
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
        loadingAnimation.start();
        // With both Uris the full photo loads with the thumbnail as placeholder; with only one,
        // that one loads alone; with neither, a toast appears and the screen closes.
        if (photoUri != null && thumbUri != null) {
            loadWithThumbnail();
        } else if (photoUri != null) {
            loadPhoto(photoUri);
        } else if (thumbUri != null) {
            loadPhoto(thumbUri);
        } else {
            showToast("出现错误");
            finish();
        }
    }

    private void loadWithThumbnail() {
        // The size hint and the postprocessor apply only to the full photo. The low-resolution
        // thumbnail request has neither, so only the full photo ever reaches photoView.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(photoUri)
                .setResizeOptions(new ResizeOptions(MyApplication.phoneInfo.width / 2,
                        MyApplication.phoneInfo.height / 2))
                .setPostprocessor(new ScaledBitmapPostprocessor())
                .build();

        // ImageLoadListener is attached only on this path, so its failure fallback always has a
        // non-null thumbUri.
        AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new ImageLoadListener())
                .setLowResImageRequest(ImageRequest.fromUri(thumbUri))
                .setImageRequest(imageRequest)
                .setOldController(imageView.getController())
                .build();

        imageView.setController(ctrl);
    }

    private void loadPhoto(Uri uri) {
        // The loading indicator is hidden by the handler message from the postprocessor, or by
        // the listener when the load fails.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(MyApplication.phoneInfo.width / 2,
                        MyApplication.phoneInfo.height / 2))
                .setPostprocessor(new ScaledBitmapPostprocessor())
                .build();

        AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        loadingAnimation.stop();
                        loadingView.setVisibility(View.GONE);
                    }
                })
                .setImageRequest(imageRequest)
                .setOldController(imageView.getController())
                .build();

        imageView.setController(ctrl);
    }

    class ScaledBitmapPostprocessor extends BasePostprocessor {
        @Override
        public void process(Bitmap bitmap) {
            // Example: on a 1080 x 1920 screen the resize hint decodes near 540 x 960, then the
            // bitmap is zoomed to 720 x 1280. Division runs before multiplication, so 1080 / 3 * 2
            // = 720.
            Bitmap result = BitmapUtils.zoomBitmap(bitmap,
                    (MyApplication.phoneInfo.width / 3 * 2), (MyApplication.phoneInfo.height / 3 * 2));
            // The scaled bitmap is handed to bitmapHandler rather than set here, so the view
            // update runs on the handler's thread.
            bitmapHandler.obtainMessage(100, result).sendToTarget();
        }

        @Override
        public String getName() {
            return "redMeshPostprocessor";
        }
    }

    class ImageLoadListener extends BaseControllerListener {
        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
            hideLoading(id, (ImageInfo) imageInfo, anim);
        }

        /**
         * Stops the loading animation once the final image is set; the arguments are not used.
         */
        public void hideLoading(String id, ImageInfo imageInfo, Animatable anim) {
            loadingAnimation.stop();
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            loadingAnimation.stop();
            loadingView.setVisibility(View.GONE);
            // Retries with the thumbnail alone. That request's listener does not retry, so a second
            // failure does not loop.
            loadPhoto(thumbUri);
        }
    }
}
