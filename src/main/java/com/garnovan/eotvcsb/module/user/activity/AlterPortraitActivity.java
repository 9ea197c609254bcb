package com.garnovan.eotvcsb.module.user.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The portrait upload screen opened after registration (LoadingActivity, PhoneBoundCheckActivity). It shows its title and its extras.
 */
public class AlterPortraitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "上传头像");
    }
}
