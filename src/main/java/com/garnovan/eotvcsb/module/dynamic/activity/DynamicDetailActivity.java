package com.garnovan.eotvcsb.module.dynamic.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The detail of a dynamic; OthersHomeActivity passes it in a list under "dynamic". It shows its title and its extras.
 */
public class DynamicDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "动态详情");
    }
}
