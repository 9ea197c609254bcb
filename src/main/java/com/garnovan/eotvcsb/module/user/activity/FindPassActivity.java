package com.garnovan.eotvcsb.module.user.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The password recovery screen (ChangePasswordActivity). It shows its title and its extras.
 */
public class FindPassActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "找回密码");
    }
}
