package com.garnovan.eotvcsb.module.base.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadingActivityTest extends AppTest {

    /** S1: a new user sees the register panel. */
    @Test
    public void newUserSeesTheRegisterPanel() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.loading_bottom_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yh_user_regist_btn_boy).getVisibility());
    }
}
