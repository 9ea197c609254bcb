package com.garnovan.eotvcsb.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

/**
 * The new-version dialog: a title, the release notes and two buttons. The caller binds the buttons and
 * decides what a forced update allows. titleView/titleText and contentView/contentText are the same
 * views under the two names the callers use.
 */
public class UpdateDialog extends Dialog {
    public TextView titleView;
    public TextView titleText;
    public TextView contentView;
    public TextView contentText;
    public View cancelButton;
    public View downloadButton;

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_update);
        titleView = titleText = (TextView) findViewById(R.id.update_dialog_title);
        contentView = contentText = (TextView) findViewById(R.id.update_dialog_content);
        cancelButton = findViewById(R.id.update_dialog_cancel);
        downloadButton = findViewById(R.id.update_dialog_confirm);
        // Only the buttons (and, for an optional update, the back key) close it.
        setCanceledOnTouchOutside(false);
    }
}
