package com.garnovan.eotvcsb.utils;

import android.content.Context;

import com.dueeeke.videoplayer.player.AbstractPlayer;

/** The decoding core the app hands to the video player (PlayerConfig.setCustomMediaPlayer). */
public class CustomMediaPlayer extends AbstractPlayer {

    private final Context context;

    public CustomMediaPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
