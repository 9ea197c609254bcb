// Stand-in for the dueeeke video player's IjkVideoView (com.dueeeke.videoplayer.player): a FrameLayout
// that keeps the url, config, scale, mute and play state and tells its VideoListener of each change.
// It decodes and draws nothing (the native ijkplayer does not run on the JVM). start() with a url goes
// through prepared to playing at once; without a url it reports onError.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.listener.VideoListener;

public class IjkVideoView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public static final int SCREEN_SCALE_DEFAULT = 0;
    public static final int SCREEN_SCALE_CENTER_CROP = 5;

    private String url;
    private PlayerConfig config = new PlayerConfig.Builder().build();
    private VideoListener listener;
    private int screenScale = SCREEN_SCALE_DEFAULT;
    private boolean mute;
    private int state = STATE_IDLE;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setPlayerConfig(PlayerConfig config) {
        this.config = config == null ? new PlayerConfig.Builder().build() : config;
    }

    public PlayerConfig getPlayerConfig() {
        return config;
    }

    public void setVideoListener(VideoListener listener) {
        this.listener = listener;
    }

    public void setScreenScale(int screenScale) {
        this.screenScale = screenScale;
    }

    public int getScreenScale() {
        return screenScale;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (config.mAbstractPlayer != null) {
            float v = mute ? 0f : 1f;
            config.mAbstractPlayer.setVolume(v, v);
        }
    }

    public boolean isMute() {
        return mute;
    }

    public int getCurrentPlayState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /** From idle (or after an error / the end): prepares the url and plays it. */
    public void start() {
        if (state == STATE_PLAYING) {
            return;
        }
        if (state == STATE_PAUSED) {
            resume();
            return;
        }
        if (url == null || url.isEmpty()) {
            state = STATE_ERROR;
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        if (config.addToPlayerManager) {
            VideoViewManager manager = VideoViewManager.instance();
            if (manager.getCurrentVideoPlayer() != null && manager.getCurrentVideoPlayer() != this) {
                manager.releaseVideoPlayer();
            }
            manager.setCurrentVideoPlayer(this);
        }
        AbstractPlayer player = config.mAbstractPlayer;
        state = STATE_PREPARING;
        if (player != null) {
            player.initPlayer();
            player.setDataSource(url);
            player.setLooping(config.isLooping);
            player.prepareAsync();
        }
        // This stub reports onPrepared and then playing within the same start() call. The real
        // view only begins preparing here and moves on when the player's asynchronous prepared
        // callback arrives.
        state = STATE_PREPARED;
        if (listener != null) {
            listener.onPrepared();
        }
        if (state != STATE_PREPARED) {
            return;
        }
        if (player != null) {
            player.start();
        }
        state = STATE_PLAYING;
        if (listener != null) {
            listener.onVideoStarted();
        }
    }

    public void pause() {
        if (state != STATE_PLAYING) {
            return;
        }
        if (config.mAbstractPlayer != null) {
            config.mAbstractPlayer.pause();
        }
        state = STATE_PAUSED;
        if (listener != null) {
            listener.onVideoPaused();
        }
    }

    public void resume() {
        if (state != STATE_PAUSED) {
            return;
        }
        if (config.mAbstractPlayer != null) {
            config.mAbstractPlayer.start();
        }
        state = STATE_PLAYING;
        if (listener != null) {
            listener.onVideoStarted();
        }
    }

    /** Plays the url again from its start. */
    public void refresh() {
        stopPlayback();
        start();
    }

    public void release() {
        stopPlayback();
        if (config.mAbstractPlayer != null) {
            config.mAbstractPlayer.release();
        }
        if (VideoViewManager.instance().getCurrentVideoPlayer() == this) {
            VideoViewManager.instance().setCurrentVideoPlayer(null);
        }
    }

    /** The video reached its end (a test says so): looping keeps playing, otherwise onComplete. */
    public void onCompletion() {
        if (state != STATE_PLAYING) {
            return;
        }
        if (config.isLooping) {
            return;
        }
        state = STATE_PLAYBACK_COMPLETED;
        if (config.mAbstractPlayer != null) {
            config.mAbstractPlayer.stop();
        }
        if (listener != null) {
            listener.onComplete();
        }
    }

    private void stopPlayback() {
        if (config.mAbstractPlayer != null) {
            config.mAbstractPlayer.stop();
        }
        state = STATE_IDLE;
    }
}
