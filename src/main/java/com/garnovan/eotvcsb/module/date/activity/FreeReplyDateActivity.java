package com.garnovan.eotvcsb.module.date.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The free date reply screen (a return target after a coin purchase). It shows its title and its extras.
 */
public class FreeReplyDateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "回复约会");
    }
}
