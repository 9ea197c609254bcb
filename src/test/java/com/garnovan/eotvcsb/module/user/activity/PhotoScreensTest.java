/*
 * Tests PhotoDetailActivity, the pager over a list of Pic objects, for one's own photos: the page
 * counter, a praise count returned from DynamicVideoPicDetailActivity, and delete. The backend
 * user gets the same two photos as the Intent's listphoto, so a delete on the server can be
 * checked by count. The screen returns the shortened list to its caller as its result.
 */
package com.garnovan.eotvcsb.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.Dynamic;
import com.garnovan.eotvcsb.bean.Pic;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.base.view.photoview.HackyViewPager;
import com.garnovan.eotvcsb.module.dynamic.activity.DynamicVideoPicDetailActivity;
import com.garnovan.eotvcsb.utils.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoScreensTest extends AppTest {

    /**
     * Builds a Pic with the same URL for the full image and the thumbnail, and type 1 for every
     * picture.
     */
    private static Pic pic(long id, String url) {
        Pic pic = new Pic();
        pic.setId(id);
        pic.setUrl(url);
        pic.setThumbUrl(url);
        pic.setType(1);
        return pic;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Swipe, praise counts back from the detail screen, delete one's own photo, list back to the caller. */
    @Test
    public void photoPagerSwipePraiseAndDeleteOwnPhoto() throws Exception {
        User me = register(0);
        // Seeds the server with photos 601 and 602 with privacy 0, matching the list passed in the
        // Intent.
        for (long id : new long[] {601, 602}) {
            Map<String, Object> photo = new HashMap<>();
            photo.put("id", id);
            photo.put("url", "img/p" + id + ".png");
            photo.put("privacy", 0);
            backend.users.get(me.getId()).photos.add(photo);
        }
        ArrayList<Pic> pics = new ArrayList<>();
        pics.add(pic(601, "img/p601.png"));
        pics.add(pic(602, "img/p602.png"));
        // "p" is the starting index 0, and isMe marks the photos as one's own, which the delete
        // below relies on.
        Intent start = new Intent(app, PhotoDetailActivity.class).putExtra("listphoto", pics).putExtra("p", 0)
                .putExtra("isMe", true);
        PhotoDetailActivity activity = Robolectric.buildActivity(PhotoDetailActivity.class, start).setup().get();
        // The counter is one-based: index 0 of 2 reads "1/2", and after swiping to index 1 it
        // reads "2/2".
        assertEquals("1/2", text(activity, R.id.yh_user_photo_detail_top_tx));
        ((HackyViewPager) activity.findViewById(R.id.yh_user_photo_detail_viewpager)).setCurrentItem(1);
        assertEquals("2/2", text(activity, R.id.yh_user_photo_detail_top_tx));

        // The praise row starts the detail screen with the current photo's data as a list of
        // Dynamic under "dynamic".
        activity.findViewById(R.id.yh_user_photo_detail_praise_ly).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DynamicVideoPicDetailActivity.class.getName(), detail.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<Dynamic> dynamics = (ArrayList<Dynamic>) detail.getSerializableExtra("dynamic");
        // The praise count is changed on the list taken from the started Intent and sent back as
        // the result. The screen then shows the new count.
        dynamics.get(0).setPraiseCount(1);
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("dynamic", dynamics));
        assertEquals("1", text(activity, R.id.yh_user_photo_detail_praise_num));

        // Deletes the current page, photo 602 at index 1, after the confirm dialog. Photo 601
        // remains on the server and in the result.
        activity.findViewById(R.id.yh_user_photo_detail_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right_btn).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.users.get(me.getId()).photos.size());
        // The remaining list is returned with RESULT_OK under the same "listphoto" key the screen
        // was started with.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<Pic> left = (ArrayList<Pic>) shadowOf(activity).getResultIntent().getSerializableExtra("listphoto");
        assertEquals(Long.valueOf(601), left.get(0).getId());
        assertEquals(1, left.size());
    }
}
