package com.garnovan.eotvcsb.module.pay.adapter;

import android.content.Context;
import android.os.Handler;

import com.garnovan.eotvcsb.bean.PayTag;

import java.util.List;

/**
 * The stamp prices of the stamp recharge screen, shown as StampNumAdapter's rows. Tapping one posts message 110
 * with its PayTag to the screen's handler.
 */
public class StampPriceAdapter extends StampNumAdapter {

    public StampPriceAdapter(Context context, List<PayTag> tags, Handler handler) {
        super(context, tags, handler);
    }
}
