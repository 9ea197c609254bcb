package com.garnovan.eotvcsb.module.base.view;

import android.app.Dialog;
import android.content.Context;

import com.garnovan.eotvcsb.R;

/**
 * Asks whether to enter developer mode. Confirm closes the dialog and tells the listener; cancel only
 * closes it.
 */
public class DeveloperModeDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener listener;

    public DeveloperModeDialog(Context context) {
        super(context, R.style.views_dialog);
        setContentView(R.layout.dialog_developer_mode);
        findViewById(R.id.developer_mode_dialog_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.developer_mode_dialog_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }
}
