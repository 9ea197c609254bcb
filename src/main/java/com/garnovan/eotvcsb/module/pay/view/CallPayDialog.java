package com.garnovan.eotvcsb.module.pay.view;

import android.content.Context;

import com.garnovan.eotvcsb.R;

/**
 * Asks before a paid voice call. Type 1: the balance is enough, confirm starts the call. Type 2: the balance is too
 * low, confirm goes to recharge. Callers listen through CallPayListener or Listener.
 */
public class CallPayDialog extends PayPromptDialog {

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
        super(context);
        if (type == 2) {
            messageText.setText(R.string.widgets_call_pay_low_balance);
            confirmButton.setText(R.string.widgets_recharge);
        } else {
            messageText.setText(R.string.widgets_call_pay_confirm);
            confirmButton.setText(R.string.widgets_call);
        }
    }

    public void setListener(CallPayListener listener) {
        this.callPayListener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    void onCancelClicked() {
        if (callPayListener != null) {
            callPayListener.onCancel();
        }
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    void onConfirmClicked() {
        if (callPayListener != null) {
            callPayListener.onConfirm();
        }
        if (listener != null) {
            listener.onConfirm();
        }
    }
}
