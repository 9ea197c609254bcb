/*
 * Plays a video source on this view's SurfaceTexture through one MediaPlayer. start() records the
 * request, and play() runs only once a Surface exists, either at once or later from
 * onSurfaceTextureAvailable. play() reuses the player after a reset and prepares asynchronously;
 * playback starts and the listener hears of it in onPrepared. Destroying the texture frees the
 * player and surface but keeps startRequested, so a texture that comes back restarts a requested
 * video from the beginning.
 */
package com.garnovan.eotvcsb.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video (a URL or a file path) with a MediaPlayer on a TextureView. start() plays from the
 * beginning once the surface exists; stop() stops and keeps the source, so start() plays it again;
 * release() frees the player.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface PlayListener {
        void onPlayStart();

        void onCompletion();
    }

    private PlayListener listener;
    private MediaPlayer player;
    private Surface surface;
    private String dataSource;
    /**
     * Set by start() and cleared by stop() and release(); it lets a start() made before the
     * surface exists run when the texture becomes available.
     */
    private boolean startRequested;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String url) {
        this.dataSource = url;
    }

    public void start() {
        startRequested = true;
        if (surface != null) {
            play();
        }
    }

    public void stop() {
        startRequested = false;
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            // Resetting returns the player to its idle state so the next play() can set the source
            // again; dataSource is kept.
            player.reset();
        }
    }

    public void release() {
        startRequested = false;
        if (player != null) {
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void play() {
        if (dataSource == null) {
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
        } else {
            player.reset();
        }
        player.setSurface(surface);
        player.setOnPreparedListener(mp -> {
            mp.start();
            if (listener != null) {
                listener.onPlayStart();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onCompletion();
            }
        });
        try {
            player.setDataSource(dataSource);
            player.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            player.reset();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (startRequested) {
            play();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself, after the player and
        // surface built on it are freed.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
