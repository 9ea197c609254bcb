package com.garnovan.eotvcsb.module.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

import frame.prefs.PrefUtils;

/**
 * Offers the cash coupon the server pushed (RongCommandDispatcher saves it with saveCouponData).
 * Opening the screen shows the coupon and uses the offer up, so hasCoupon() is false until the next coupon.
 */
public class GainCouponActivity extends BaseActivity {
    private static final String PREF_COUPON = "cash_coupon_data";

    /** Keeps the pushed coupon (its JSON) until the screen shows it. */
    public static void saveCouponData(String json) {
        PrefUtils.putString(PREF_COUPON, json);
    }

    /** Whether a saved coupon is waiting to be shown. */
    public static boolean hasCoupon() {
        return !TextUtils.isEmpty(PrefUtils.getString(PREF_COUPON));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "领取优惠券");
        String coupon = PrefUtils.getString(PREF_COUPON);
        if (!TextUtils.isEmpty(coupon)) {
            PlainScreen.setContent(this, coupon);
        }
        PrefUtils.putString(PREF_COUPON, null);
    }
}
