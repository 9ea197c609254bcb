package com.garnovan.eotvcsb.module.freshfeel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.freshfeel.activity.NearbyActivity;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.tencent.map.geolocation.TencentLocationManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Opens the nearby screen as LoadingActivity leaves it: logged in, data config read, location allowed. */
public abstract class NearbyAppTest extends AppTest {

    protected User me;
    protected ActivityController<NearbyActivity> controller;

    /** Logs a user of that sex in and reads the server's data config (matchmaker prompts off). */
    protected User login(int sex) throws Exception {
        backend.seed.getAsJsonObject("config").addProperty("matchmakerState", 0);
        backend.seed.getAsJsonObject("config").addProperty("matchmakerSwitch", 0);
        me = register(sex);
        ResponseParser.parseDataConfig(post("refreshMyDataConfig.do", "userId=" + me.getUserId() + "&token="
                + me.getToken()), false);
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return me;
    }

    /** Opens NearbyActivity with the phone located in 广州 (or with no fix when located is false). */
    protected NearbyActivity open(boolean located) {
        if (located) {
            TencentLocationManager.setLocation(app, 23.13, 113.26, "广东省", "广州", "天河区");
        } else {
            TencentLocationManager.clearLocation(app);
        }
        controller = Robolectric.buildActivity(NearbyActivity.class).setup();
        return controller.get();
    }

    protected NearbyActivity openWithTabs(int sex) throws Exception {
        login(sex);
        NearbyActivity activity = open(true);
        waitUntil(() -> pager().getAdapter() != null);
        return activity;
    }

    protected ViewPager pager() {
        return (ViewPager) controller.get().findViewById(R.id.nearby_viewpager);
    }

    /** The nearby grid once its first page is in, laid out tall enough to hold every row. */
    protected RecyclerView grid() {
        RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.nearby_rv);
        waitUntil(() -> grid.getAdapter().getItemCount() > 0);
        grid.setItemAnimator(null);
        layout(grid);
        return grid;
    }

    /** The last shown dialog of that type. */
    protected static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) {
                found = type.cast(d);
            }
        }
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " shown");
        }
        return found;
    }

    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 100000);
    }
}
