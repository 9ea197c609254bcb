/*
 * Report-reason dialog built from dialog_report. The constructor fills the title and adds one
 * radio button per entry of views_report_reasons, and confirm reads the checked button back from
 * the group. The button ids carry the reason numbers, so the number handed to the listener comes
 * straight from getCheckedRadioButtonId.
 */
package com.garnovan.eotvcsb.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovan.eotvcsb.R;

/**
 * Asks why a user is reported: one reason out of a list. Confirm with a reason closes the dialog and
 * hands the listener the reason's number (from 1) and its text; confirm without one asks for a
 * reason.
 */
public class ReportDialog extends Dialog {

    public interface OnReportListener {
        void onReport(String type, String reason);
    }

    private final RadioGroup reasonGroup;
    private OnReportListener listener;

    public ReportDialog(Context context, String title) {
        super(context, R.style.views_dialog);
        setContentView(R.layout.dialog_report);
        ((TextView) findViewById(R.id.report_dialog_title))
                .setText(context.getString(R.string.views_report_title, title == null ? "" : title));
        reasonGroup = (RadioGroup) findViewById(R.id.report_dialog_reasons);
        String[] reasons = context.getResources().getStringArray(R.array.views_report_reasons);
        for (int i = 0; i < reasons.length; i++) {
            RadioButton button = new RadioButton(context);
            // Ids start at 1 because RadioGroup reports -1 when nothing is checked; the third
            // reason gets id 3 and is reported as type "3".
            button.setId(i + 1);
            button.setText(reasons[i]);
            reasonGroup.addView(button);
        }
        findViewById(R.id.report_dialog_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.report_dialog_confirm).setOnClickListener(v -> onConfirmClick());
    }

    private void onConfirmClick() {
        int checked = reasonGroup.getCheckedRadioButtonId();
        if (checked == -1) {
            Toast.makeText(getContext(), R.string.views_report_choose, Toast.LENGTH_SHORT).show();
            return;
        }
        // Dismissed before the listener runs; with no listener, a chosen reason still closes the
        // dialog.
        dismiss();
        if (listener != null) {
            RadioButton button = (RadioButton) reasonGroup.findViewById(checked);
            listener.onReport(String.valueOf(checked), button.getText().toString());
        }
    }

    public void setOnReportListener(OnReportListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the same field as setOnReportListener, so whichever of the two is called last wins.
     */
    public void setOnConfirmListener(OnReportListener listener) {
        this.listener = listener;
    }
}
