/*
 * Builds a two-button prompt from the dialog_notification_guide layout: the constructor looks up
 * the five text views once and wires both buttons, setContent and setButtonTexts fill them in, and
 * setOnButtonClickListener chooses who hears the result. The listener is read at click time, so it
 * can be set before or after the dialog is shown, and replacing it takes effect on the next click.
 */
package com.garnovan.eotvcsb.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

/**
 * Asks the user to turn notifications on: a text, a smaller note, an optional title and two buttons.
 * Either button closes the dialog and then tells the listener.
 */
public class NotificationGuideDialog extends Dialog {

    public interface OnButtonClickListener {
        void onConfirm();

        void onCancel();
    }

    private final TextView titleView;
    private final TextView contentView;
    private final TextView subView;
    private final TextView cancelView;
    private final TextView confirmView;
    private OnButtonClickListener listener;

    public NotificationGuideDialog(Context context) {
        super(context, R.style.views_dialog);
        setContentView(R.layout.dialog_notification_guide);
        titleView = (TextView) findViewById(R.id.notification_guide_dialog_title);
        contentView = (TextView) findViewById(R.id.notification_guide_dialog_content);
        subView = (TextView) findViewById(R.id.notification_guide_dialog_sub);
        cancelView = (TextView) findViewById(R.id.notification_guide_dialog_cancel);
        confirmView = (TextView) findViewById(R.id.notification_guide_dialog_confirm);
        // Dismiss runs before the callback, so a listener that opens another dialog or starts a
        // screen does so after this one has closed. With no listener set, the button only closes
        // the dialog.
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

    /** The title shows only when it is not null. */
    public void setContent(CharSequence content, String subContent, String title) {
        contentView.setText(content);
        subView.setText(subContent);
        // Only null hides the note line, and GONE frees its space. An empty string still leaves an
        // empty, visible line; the title below follows the same rule.
        subView.setVisibility(subContent == null ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void setButtonTexts(String cancelText, String confirmText) {
        cancelView.setText(cancelText);
        confirmView.setText(confirmText);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
