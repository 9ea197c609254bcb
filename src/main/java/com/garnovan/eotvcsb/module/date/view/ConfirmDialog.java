/*
 * Builds its whole view in the constructor, so the message, the button texts and the listener can
 * be set right after construction and before show(). The right button dismisses first and then
 * calls the confirm listener if one is set. A caller that replaces either button's click listener
 * also replaces its dismiss.
 */
package com.garnovan.eotvcsb.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

/**
 * A message with two buttons: the left one closes the dialog, the right one confirms (ConfirmListener) and closes
 * it. Callers may set the buttons' texts and listeners themselves.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    public Button leftButton;
    public Button rightButton;
    private final TextView messageText;
    /**
     * Null until setConfirmListener is called; with none set, the right button only closes the
     * dialog.
     */
    private ConfirmListener confirmListener;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_confirm);
        messageText = (TextView) findViewById(R.id.dialog_confirm_message_tx);
        leftButton = (Button) findViewById(R.id.dialog_confirm_left_btn);
        rightButton = (Button) findViewById(R.id.dialog_confirm_right_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the callback, so the dialog is already closing when the
                // listener runs.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }
}
