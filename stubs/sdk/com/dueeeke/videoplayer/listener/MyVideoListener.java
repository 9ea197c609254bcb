// Stand-in for the video player fork's MyVideoListener (com.dueeeke.videoplayer.listener): a VideoListener
// whose methods do nothing, so a caller overrides only the ones it needs.
package com.dueeeke.videoplayer.listener;

public class MyVideoListener implements VideoListener {
    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoPaused() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onInfo(int what, int extra) {
    }
}
