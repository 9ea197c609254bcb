package com.garnovan.eotvcsb.module.base.view;

import android.app.Dialog;
import android.content.Context;

import com.garnovan.eotvcsb.R;

/**
 * Tells the user to allow notifications in the system settings. Confirm closes the dialog and tells
 * the listener (which opens the settings); cancel only closes it.
 */
public class NotificationSettingDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener listener;

    public NotificationSettingDialog(Context context) {
        super(context, R.style.views_dialog);
        setContentView(R.layout.dialog_notification_setting);
        findViewById(R.id.notification_setting_dialog_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.notification_setting_dialog_confirm).setOnClickListener(v -> {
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
