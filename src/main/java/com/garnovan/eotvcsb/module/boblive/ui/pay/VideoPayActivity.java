package com.garnovan.eotvcsb.module.boblive.ui.pay;

import android.os.Bundle;

import com.boblive.host.utils.common.ILiveCloseListener;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The video-chat payment screen of the video plugin. It shows its title and its extras; purchases are
 * never confirmed here. The plugin may close it when its live view ends.
 */
public class VideoPayActivity extends BaseActivity implements ILiveCloseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "视频付费");
    }
}
