package com.garnovan.eotvcsb.module.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

/**
 * The top bar of a screen: a back icon (backView) and a title. It is built on the screen's bar view,
 * which either already holds view_title_bar or is empty and gets it inflated.
 */
public class TitleBar {
    public View backView;
    private final TextView titleView;

    public TitleBar(Context context, View root) {
        if (root.findViewById(R.id.title_bar_title) == null) {
            LayoutInflater.from(context).inflate(R.layout.view_title_bar, (ViewGroup) root, true);
        }
        backView = root.findViewById(R.id.title_bar_back);
        titleView = (TextView) root.findViewById(R.id.title_bar_title);
    }

    public void setBackAndTitle(int backDrawableRes, String title) {
        ((ImageView) backView).setImageResource(backDrawableRes);
        titleView.setText(title);
    }
}
