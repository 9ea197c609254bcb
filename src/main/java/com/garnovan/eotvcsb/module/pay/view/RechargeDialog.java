package com.garnovan.eotvcsb.module.pay.view;

import android.content.Context;

/**
 * Asks before a paid voice call from the nearby list: the CallPayDialog under the name and listener its caller uses.
 */
public class RechargeDialog extends CallPayDialog {

    public interface OnButtonClickListener extends CallPayListener {
    }

    public RechargeDialog(Context context, int type) {
        super(context, type);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        setListener(listener);
    }
}
