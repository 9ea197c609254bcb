package com.garnovan.eotvcsb.module.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view that pops up over the screens. isShowing is true while one is attached to a window, so
 * incoming calls and coupons do not cover it.
 */
public class PopupView extends FrameLayout {
    public static boolean isShowing;

    public PopupView(Context context) {
        super(context);
    }

    public PopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isShowing = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        isShowing = false;
        super.onDetachedFromWindow();
    }
}
