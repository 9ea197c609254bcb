/*
 * A two-button message dialog built from dialog_common in the views_dialog style. The constructor
 * looks up its views once and wires both buttons, and the setters restyle or refill those same
 * views. Each click dismisses first and only then calls the listener, so the dialog is already
 * closing when the listener runs.
 */
package com.garnovan.eotvcsb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

/**
 * A message dialog with an optional icon and two buttons (cancel, confirm). Either button closes it
 * and then tells the listener.
 */
public class CommonDialog extends Dialog {

    public interface OnDialogClickListener {
        void onConfirm();

        void onCancel();
    }

    private final View rootView;
    private final ImageView iconView;
    private final TextView contentView;
    private final TextView cancelView;
    private final TextView confirmView;
    /**
     * Read when a button is clicked, not when it is wired, so it may be set or replaced at any
     * time before the click; null means a click only closes the dialog.
     */
    private OnDialogClickListener listener;

    public CommonDialog(Context context) {
        super(context, R.style.views_dialog);
        setContentView(R.layout.dialog_common);
        rootView = findViewById(R.id.common_dialog_root);
        iconView = (ImageView) findViewById(R.id.common_dialog_icon);
        contentView = (TextView) findViewById(R.id.common_dialog_content);
        cancelView = (TextView) findViewById(R.id.common_dialog_cancel);
        confirmView = (TextView) findViewById(R.id.common_dialog_confirm);
        cancelView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        confirmView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    public void setBackgroundRes(int resId) {
        rootView.setBackgroundResource(resId);
    }

    public void setIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
    }

    public void setIconRes(int resId) {
        iconView.setImageResource(resId);
    }

    public void setContentColor(int color) {
        contentView.setTextColor(color);
    }

    /** A null text keeps the default one. */
    public void setCancelText(String text) {
        if (text != null) {
            cancelView.setText(text);
        }
    }

    /** A null text keeps the default one. */
    public void setConfirmText(String text) {
        if (text != null) {
            confirmView.setText(text);
        }
    }

    public void setConfirmTextColorRes(int colorRes) {
        // Resolves the colour through the context's resources first, so colorRes must be a colour
        // resource id, not a colour value; setContentColor takes a value instead.
        confirmView.setTextColor(getContext().getResources().getColor(colorRes));
    }

    public void setConfirmBackgroundRes(int resId) {
        confirmView.setBackgroundResource(resId);
    }
}
