// Stand-in for the dueeeke video player's AbstractPlayer (com.dueeeke.videoplayer.player): the decoding
// core behind IjkVideoView. This one decodes nothing; it keeps the data source, looping, volume and
// whether it plays, so a subclass (the app's CustomMediaPlayer) only needs a constructor.
package com.dueeeke.videoplayer.player;

public abstract class AbstractPlayer {
    private String dataSource;
    private boolean playing;
    private boolean looping;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    public void initPlayer() {
    }

    public void setDataSource(String path) {
        this.dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public void reset() {
        playing = false;
        dataSource = null;
    }

    public void release() {
        reset();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setVolume(float left, float right) {
        this.leftVolume = left;
        this.rightVolume = right;
    }

    public float getLeftVolume() {
        return leftVolume;
    }

    public float getRightVolume() {
        return rightVolume;
    }
}
