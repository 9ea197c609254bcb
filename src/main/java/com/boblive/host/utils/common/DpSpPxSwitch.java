package com.boblive.host.utils.common;

import android.content.Context;

/**
 * dp / px conversions with the screen density.
 */
public class DpSpPxSwitch {

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int px2dp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
