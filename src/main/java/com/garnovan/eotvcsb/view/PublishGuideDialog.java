package com.garnovan.eotvcsb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.garnovan.eotvcsb.R;

/**
 * Invites the user to publish a date. The caller binds publishButton; cancel closes the dialog.
 */
public class PublishGuideDialog extends Dialog {
    public View publishButton;

    public PublishGuideDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_publish_guide);
        publishButton = findViewById(R.id.publish_guide_dialog_confirm);
        findViewById(R.id.publish_guide_dialog_cancel).setOnClickListener(v -> dismiss());
    }
}
