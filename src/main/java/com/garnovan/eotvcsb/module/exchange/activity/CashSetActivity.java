package com.garnovan.eotvcsb.module.exchange.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The cash-out settings; SettingMainActivity passes "newBindPhone". It shows its title and its extras.
 */
public class CashSetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "提现设置");
    }
}
