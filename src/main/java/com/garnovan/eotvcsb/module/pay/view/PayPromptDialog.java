/*
 * Builds the shared message-and-two-buttons dialog for the pay prompts; subclasses fill in the
 * texts in their constructors and implement the two hooks, which each button calls after
 * dismissing the dialog.
 */
package com.garnovan.eotvcsb.module.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

/**
 * The pay prompts' common part (ConfirmDialog, CallPayDialog): a message and two buttons, each closing the dialog
 * before its action.
 */
abstract class PayPromptDialog extends Dialog {

    /**
     * Package-private so subclass constructors can set their texts after super returns.
     */
    final TextView messageText;
    final Button cancelButton;
    final Button confirmButton;

    PayPromptDialog(Context context) {
        super(context, R.style.Dialog);
        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.dialog_pay_confirm);
        messageText = (TextView) findViewById(R.id.dialog_pay_confirm_message_tx);
        cancelButton = (Button) findViewById(R.id.dialog_pay_confirm_cancel_btn);
        confirmButton = (Button) findViewById(R.id.dialog_pay_confirm_confirm_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the hook runs with the dialog already closed.
                dismiss();
                onCancelClicked();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onConfirmClicked();
            }
        });
    }

    abstract void onCancelClicked();

    abstract void onConfirmClicked();
}
