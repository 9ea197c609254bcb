package com.garnovan.eotvcsb.module.find.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The screen that tells how to earn coins; "page_tag" names the screen it came from. It shows its title and its extras.
 */
public class GainFcionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "获取金币");
    }
}
