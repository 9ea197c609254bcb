package com.garnovan.eotvcsb.module.date.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The date publishing screen (OthersHomeActivity). It shows its title and its extras.
 */
public class PublishDateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "发布约会");
    }
}
