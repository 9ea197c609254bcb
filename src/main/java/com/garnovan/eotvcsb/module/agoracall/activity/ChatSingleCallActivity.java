package com.garnovan.eotvcsb.module.agoracall.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The one-to-one call screen: "showCallUserInfo", "showCallAgoraInfo", "bool_audio_talk_delay", "key_signaling". It shows its title and its extras.
 */
public class ChatSingleCallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "语音通话");
    }
}
