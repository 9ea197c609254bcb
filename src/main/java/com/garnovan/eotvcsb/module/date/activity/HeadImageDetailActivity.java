package com.garnovan.eotvcsb.module.date.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The portrait screen for logged-out users (NearbyFragment, "goBackOnlyFinish"). It shows its title and its extras.
 */
public class HeadImageDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "头像详情");
    }
}
