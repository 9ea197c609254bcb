package com.garnovan.eotvcsb.module.pay.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The payment screen of RechargeVoiceActivity / RechargeStampActivity: "PayTag" and the return type. Purchases are never confirmed here. It shows its title and its extras.
 */
public class PayActivity1 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "支付");
    }
}
