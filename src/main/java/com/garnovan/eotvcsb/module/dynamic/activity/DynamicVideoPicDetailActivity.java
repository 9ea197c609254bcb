package com.garnovan.eotvcsb.module.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The detail of a picture's dynamic (praise and comments). PhotoDetailActivity passes the dynamic in a
 * list under "dynamic" (and "p") and waits for RESULT_OK with the list back under "dynamic" to copy
 * its counts; this screen changes nothing, so it gives the list back as it came.
 */
public class DynamicVideoPicDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "动态详情");
        Intent result = new Intent();
        result.putExtra("dynamic", getIntent().getSerializableExtra("dynamic"));
        setResult(RESULT_OK, result);
    }
}
