package com.garnovan.eotvcsb.module.pay.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The quick top-up screen of ChatFragmentActivity ("jump_class_after_openvip_success", "type"). It shows its title and its extras.
 */
public class QuickPayFcoinPpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "快捷充值");
    }
}
