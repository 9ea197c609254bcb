/*
 * Two purchase prompts on the shared pay dialog, picked by type in the constructor: type 4 asks to
 * buy stamps, every other type asks whether to leave, and the set listener hears which button
 * closed it.
 */
package com.garnovan.eotvcsb.module.pay.view;

import android.content.Context;

import com.garnovan.eotvcsb.R;

/**
 * The purchase prompts. Type 1: leave the recharge screen without buying (confirm leaves). Type 4: out of stamps
 * (confirm goes to buy stamps).
 */
public class ConfirmDialog extends PayPromptDialog {

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    private ConfirmDialogListener listener;

    public ConfirmDialog(Context context, int type) {
        super(context);
        // Only 4 is tested, so types 1, 0 or any other number get the leave texts.
        if (type == 4) {
            messageText.setText(R.string.widgets_pay_confirm_no_stamp);
            cancelButton.setText(R.string.widgets_cancel);
            confirmButton.setText(R.string.widgets_buy_stamp);
        } else {
            messageText.setText(R.string.widgets_pay_confirm_leave);
            cancelButton.setText(R.string.widgets_continue_recharge);
            confirmButton.setText(R.string.widgets_leave);
        }
    }

    /**
     * With no listener set, either button only closes the dialog.
     */
    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    void onCancelClicked() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    void onConfirmClicked() {
        if (listener != null) {
            listener.onConfirm();
        }
    }
}
