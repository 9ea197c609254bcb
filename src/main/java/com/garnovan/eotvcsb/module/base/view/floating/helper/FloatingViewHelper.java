package com.garnovan.eotvcsb.module.base.view.floating.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The floating view of one screen: a view laid over the screen's content while the screen is in
 * front. It shows nothing until a view is set with setFloatingView.
 */
public class FloatingViewHelper {
    private Activity activity;
    private View floatingView;
    private boolean shown;

    public FloatingViewHelper(Activity activity) {
        this.activity = activity;
    }

    public void setFloatingView(View view) {
        boolean wasShown = shown;
        hide();
        floatingView = view;
        if (wasShown) {
            show();
        }
    }

    public void show() {
        if (shown || activity == null || floatingView == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        content.addView(floatingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        shown = true;
    }

    public void hide() {
        if (!shown) {
            return;
        }
        ViewGroup parent = (ViewGroup) floatingView.getParent();
        if (parent != null) {
            parent.removeView(floatingView);
        }
        shown = false;
    }

    public void release() {
        hide();
        floatingView = null;
        activity = null;
    }
}
