package com.garnovan.eotvcsb.module.base.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The photo viewer of PhotoWallActivity: "listphoto" (the URLs) and "p" (the one tapped). It shows its title and its extras.
 */
public class ImagesDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "图片详情");
    }
}
