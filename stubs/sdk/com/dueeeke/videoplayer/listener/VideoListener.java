// Stand-in for the dueeeke video player's VideoListener (com.dueeeke.videoplayer.listener): the player's
// state changes, as IjkVideoView reports them.
package com.dueeeke.videoplayer.listener;

public interface VideoListener {
    void onVideoStarted();

    void onVideoPaused();

    void onComplete();

    void onPrepared();

    void onError();

    void onInfo(int what, int extra);
}
