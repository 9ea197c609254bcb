package com.garnovan.eotvcsb.module.date.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

import frame.prefs.PrefUtils;

/**
 * The detail of an appointment. NearbyActivity hands it over in prefs (not extras): "appointmentID",
 * "issueID" (the sponsor) and "pageTag"; the screen shows them under its title.
 */
public class DetailTestActivitiy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "约会详情");
        PlainScreen.setContent(this, "appointmentID: " + PrefUtils.getLong("appointmentID", 0)
                + "\nissueID: " + PrefUtils.getLong("issueID", 0)
                + "\npageTag: " + PrefUtils.getString("pageTag"));
    }
}
