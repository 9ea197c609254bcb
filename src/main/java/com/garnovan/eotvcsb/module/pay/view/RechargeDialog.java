package com.garnovan.eotvcsb.module.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

/**
 * Asks before a paid voice call from the nearby list. Type 1: the balance is enough, confirm starts the call. Type 2:
 * the balance is too low, confirm goes to recharge.
 */
public class RechargeDialog extends Dialog {

    public interface OnButtonClickListener {
        void onCancel();

        void onConfirm();
    }

    private OnButtonClickListener listener;

    public RechargeDialog(Context context, int type) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_recharge);
        TextView messageText = (TextView) findViewById(R.id.dialog_recharge_message_tx);
        Button cancelButton = (Button) findViewById(R.id.dialog_recharge_cancel_btn);
        Button confirmButton = (Button) findViewById(R.id.dialog_recharge_confirm_btn);
        if (type == 2) {
            messageText.setText(R.string.widgets_call_pay_low_balance);
            confirmButton.setText(R.string.widgets_recharge);
        } else {
            messageText.setText(R.string.widgets_call_pay_confirm);
            confirmButton.setText(R.string.widgets_call);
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

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
