/*
 * Shows the app's channel name and its version name from the package manager in two text rows,
 * with a close button that dismisses the dialog.
 */
package com.garnovan.eotvcsb.module.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.utils.MyApplication;

/**
 * Shows the build's channel and version (the settings screen's hidden channel row).
 */
public class ChannelDialog extends Dialog {

    public ChannelDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_channel);
        String version = "";
        try {
            // Reads the installed versionName of this package; flags 0 ask for no extra package
            // details.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version row shows an empty version.
            version = "";
        }
        ((TextView) findViewById(R.id.dialog_channel_tx)).setText(
                context.getString(R.string.widgets_channel, MyApplication.getUMENG_CHANNEL()));
        ((TextView) findViewById(R.id.dialog_channel_version_tx)).setText(
                context.getString(R.string.widgets_version, version));
        findViewById(R.id.dialog_channel_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
