/*
 * Shows a bind-phone prompt built from dialog_phone_bound_guide, with setContent filling the
 * message and setOnBindClickListener choosing who handles the bind button. The cancelable field
 * mirrors the Dialog flag through the setCancelable override, so one call controls both the back
 * key and the later button.
 */
package com.garnovan.eotvcsb.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

/**
 * Asks the user to bind a phone number. Bind closes the dialog and tells the listener; "later" closes
 * it only while the dialog is cancelable.
 */
public class PhoneBoundGuideDialog extends Dialog {

    public interface OnBindClickListener {
        void onBind();
    }

    private final TextView contentView;
    private OnBindClickListener listener;
    /**
     * Starts true, like a Dialog's own default, so the later button closes the dialog until
     * setCancelable(false) is called.
     */
    private boolean cancelable = true;

    public PhoneBoundGuideDialog(Context context) {
        super(context, R.style.views_dialog);
        setContentView(R.layout.dialog_phone_bound_guide);
        contentView = (TextView) findViewById(R.id.phone_bound_guide_dialog_content);
        findViewById(R.id.phone_bound_guide_dialog_cancel).setOnClickListener(v -> {
            if (cancelable) {
                dismiss();
            }
        });
        findViewById(R.id.phone_bound_guide_dialog_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onBind();
            }
        });
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setOnBindClickListener(OnBindClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }
}
