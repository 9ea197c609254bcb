/*
 * Builds a centred vertical layout from view_empty and keeps its image and text views for the
 * setters. setNoDataType picks the image and message for a case, and setText and setShowOrHideImg
 * can adjust them afterwards. setOnClickForEmptyView turns a tap anywhere on the view into a
 * callback.
 */
package com.garnovan.eotvcsb.module.boblive.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

/**
 * What a list shows when it has nothing: an image (if shown) and a text for the case (1 no data, 2 no
 * network, 3 load error). A tap on it goes to the OnClickForEmptyView (to load again).
 */
public class EmptyView extends LinearLayout {

    public interface OnClickForEmptyView {
        void onClickEmptyView();
    }

    private ImageView imageView;
    private TextView textView;

    public EmptyView(Context context) {
        super(context);
        // Both constructors inflate the same way, so a view made in code and one made from XML
        // hold the same children.
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_empty, this, true);
        imageView = (ImageView) findViewById(R.id.empty_view_img);
        textView = (TextView) findViewById(R.id.empty_view_text);
    }

    public void setShowOrHideImg(boolean show) {
        // GONE frees the image's space, so the text moves up to the centre.
        imageView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** 1 no data, 2 no network, 3 load error. */
    public void setNoDataType(int type) {
        // Any value other than 2 or 3, including 0 and 1, falls through to the no-data case.
        switch (type) {
            case 2:
                imageView.setImageResource(android.R.drawable.ic_dialog_alert);
                textView.setText(R.string.views_empty_no_network);
                break;
            case 3:
                imageView.setImageResource(android.R.drawable.ic_dialog_alert);
                textView.setText(R.string.views_empty_load_error);
                break;
            default:
                imageView.setImageResource(android.R.drawable.ic_menu_gallery);
                textView.setText(R.string.views_empty_no_data);
                break;
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setOnClickForEmptyView(OnClickForEmptyView listener) {
        // Passing null removes the click listener; otherwise each tap on the whole view calls the
        // given listener.
        setOnClickListener(listener == null ? null : v -> listener.onClickEmptyView());
    }
}
