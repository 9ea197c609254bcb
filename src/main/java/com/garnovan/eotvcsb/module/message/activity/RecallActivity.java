package com.garnovan.eotvcsb.module.message.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The recall reminder started by RongCommandDispatcher: "user_id", "content", "inKeyguardRestricted". It shows its title and its extras.
 */
public class RecallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "来电提醒");
    }
}
