package com.garnovan.eotvcsb.module.base.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The mini-program invitation of NearbyActivity; "ShowUserInfo" may carry a user. It shows its title and its extras.
 */
public class LaunchMiniProActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "小程序");
    }
}
