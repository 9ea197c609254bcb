package com.garnovan.eotvcsb.module.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

/**
 * Under Robolectric the window reports GONE, so Fresco never attaches the controller and no picture is drawn;
 * the tap that closes the screen (PhotoViewAttacher takes taps on a drawn picture only) is not reached here.
 */
public class ImageDetailActivityTest extends AppTest {

    /** The photo is asked for over its thumbnail while the loading animation runs; a lone photo that fails stops it; no photo closes the screen. */
    @Test
    public void photoIsRequestedAndNoPhotoCloses() {
        String url = "http://" + StubServer.address() + "/img/u1001.png";
        Intent start = new Intent(app, ImageDetailActivity.class).putExtra("photoUri", Uri.parse(url))
                .putExtra("thumbUri", Uri.parse(url + "?thumb"));
        ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, start).setup().get();
        String controller = String.valueOf(((SimpleDraweeView) activity.findViewById(R.id.image_detail_sdvimg))
                .getController());
        assertTrue(controller.contains("uri=" + url + ",") && controller.contains("uri=" + url + "?thumb"));
        assertTrue(((AnimationDrawable) ((ImageView) activity.findViewById(R.id.image_detail_loading)).getDrawable())
                .isRunning());
        assertFalse(activity.isFinishing());

        ImageDetailActivity failed = Robolectric.buildActivity(ImageDetailActivity.class, new Intent(app,
                ImageDetailActivity.class).putExtra("photoUri", Uri.parse("http://127.0.0.1:1/x.png"))).setup().get();
        View loading = failed.findViewById(R.id.image_detail_loading);
        assertTrue(loading.isShown());
        ((SimpleDraweeView) failed.findViewById(R.id.image_detail_sdvimg)).getController().onAttach();
        waitUntil(() -> !loading.isShown());

        ImageDetailActivity empty = Robolectric.buildActivity(ImageDetailActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("出现错误", ShadowToast.getTextOfLatestToast());
    }
}
