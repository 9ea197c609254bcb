package com.garnovan.eotvcsb.module.pay.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The VIP purchase screen. Purchases are never confirmed here, so it returns nothing. It shows its title and its extras.
 */
public class VipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "开通VIP");
    }
}
