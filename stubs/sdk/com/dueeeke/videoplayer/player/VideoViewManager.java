// Stand-in for the dueeeke video player's VideoViewManager (com.dueeeke.videoplayer.player): holds the
// one current IjkVideoView, so a screen can release it.
package com.dueeeke.videoplayer.player;

public class VideoViewManager {
    private static final VideoViewManager INSTANCE = new VideoViewManager();
    private IjkVideoView current;

    private VideoViewManager() {
    }

    public static VideoViewManager instance() {
        return INSTANCE;
    }

    public void setCurrentVideoPlayer(IjkVideoView player) {
        current = player;
    }

    public IjkVideoView getCurrentVideoPlayer() {
        return current;
    }

    public void releaseVideoPlayer() {
        IjkVideoView player = current;
        current = null;
        if (player != null) {
            player.release();
        }
    }
}
