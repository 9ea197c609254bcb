package com.garnovan.eotvcsb.module.dynamic.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The own dynamics screen (OthersHomeActivity). It shows its title and its extras.
 */
public class DynamicMyselfActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "我的动态");
    }
}
