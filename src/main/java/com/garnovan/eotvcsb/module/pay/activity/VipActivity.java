package com.garnovan.eotvcsb.module.pay.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.module.pay.view.VipTabBar;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The VIP purchase screen, under the VIP / stamp tab bar (VIP selected). Purchases are never confirmed here, so it
 * returns nothing. It shows its title and its extras.
 */
public class VipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, R.layout.yh_pay_vip, "开通VIP");
        VipTabBar vipTopBar = new VipTabBar(getContext(), findViewById(R.id.vip_top));
        vipTopBar.selectTab(vipTopBar.vipButton);
    }
}
