package com.garnovan.eotvcsb.module.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

/**
 * Asks before a paid voice call. Type 1: the balance is enough, confirm starts the call. Type 2: the balance is too
 * low, confirm goes to recharge. Callers listen through CallPayListener or Listener.
 */
public class CallPayDialog extends Dialog {

    public interface CallPayListener {
        void onCancel();

        void onConfirm();
    }

    public interface Listener {
        void onConfirm();

        void onClose();
    }

    private CallPayListener callPayListener;
    private Listener listener;

    public CallPayDialog(Context context, int type) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_call_pay);
        TextView messageText = (TextView) findViewById(R.id.dialog_call_pay_message_tx);
        Button cancelButton = (Button) findViewById(R.id.dialog_call_pay_cancel_btn);
        Button confirmButton = (Button) findViewById(R.id.dialog_call_pay_confirm_btn);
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
                if (callPayListener != null) {
                    callPayListener.onCancel();
                }
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callPayListener != null) {
                    callPayListener.onConfirm();
                }
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setListener(CallPayListener listener) {
        this.callPayListener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
