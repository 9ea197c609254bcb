package com.garnovan.eotvcsb.module.user.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The want-go list; OthersHomeActivity passes "wantgo_person_id" and "wantgo_sex". It shows its title and its extras.
 */
public class WantGoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "想去");
    }
}
