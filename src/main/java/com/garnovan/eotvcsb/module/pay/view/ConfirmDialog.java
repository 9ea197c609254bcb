package com.garnovan.eotvcsb.module.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

/**
 * The purchase prompts. Type 1: leave the recharge screen without buying (confirm leaves). Type 4: out of stamps
 * (confirm goes to buy stamps).
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    private ConfirmDialogListener listener;

    public ConfirmDialog(Context context, int type) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_pay_confirm);
        TextView messageText = (TextView) findViewById(R.id.dialog_pay_confirm_message_tx);
        Button cancelButton = (Button) findViewById(R.id.dialog_pay_confirm_cancel_btn);
        Button confirmButton = (Button) findViewById(R.id.dialog_pay_confirm_confirm_btn);
        if (type == 4) {
            messageText.setText(R.string.widgets_pay_confirm_no_stamp);
            cancelButton.setText(R.string.widgets_cancel);
            confirmButton.setText(R.string.widgets_buy_stamp);
        } else {
            messageText.setText(R.string.widgets_pay_confirm_leave);
            cancelButton.setText(R.string.widgets_continue_recharge);
            confirmButton.setText(R.string.widgets_leave);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }
}
