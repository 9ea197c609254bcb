package com.garnovan.eotvcsb.module.boblive.wedgit;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup of a screen built from a layout: the subclass names the layout (getLayoutId) and binds its
 * views (initViews). A touch outside closes it.
 */
public abstract class BasePopupWindow extends PopupWindow {
    private final Activity activity;

    public BasePopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews(view);
    }

    public abstract void initViews(View view);

    public abstract int getLayoutId();

    public Activity getActivity() {
        return activity;
    }

    /** Shows the popup below the anchor, moved by xOff and yOff pixels. */
    public void showAtAnchor(View anchor, int xOff, int yOff) {
        showAsDropDown(anchor, xOff, yOff);
    }
}
