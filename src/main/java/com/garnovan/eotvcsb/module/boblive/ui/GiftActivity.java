package com.garnovan.eotvcsb.module.boblive.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.boblive.host.utils.common.ILiveCloseListener;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The gift screen the video plugin opens (PluginHostManager.openPresentDialog). It shows its title and
 * what the plugin handed over; the plugin may close it when its live view ends.
 */
public class GiftActivity extends BaseActivity implements ILiveCloseListener {

    /** Opens the screen with the plugin's data as extras. */
    public static void start(Activity activity, Bundle data) {
        Intent intent = new Intent(activity, GiftActivity.class);
        if (data != null) {
            intent.putExtras(data);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "礼物");
    }
}
