package com.garnovan.eotvcsb.module.message.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The incoming video call screen started by RongCommandDispatcher (caller, call time and type, video). It shows its title and its extras.
 */
public class VideoCallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "视频通话");
    }
}
