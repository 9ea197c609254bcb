package com.garnovan.eotvcsb.module.dynamic.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The dynamic publishing screen (HomeActivity's publish button). It shows its title and its extras.
 */
public class PublishDynamicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "发布动态");
    }
}
