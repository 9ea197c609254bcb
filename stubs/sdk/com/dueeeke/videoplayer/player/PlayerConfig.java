// Stand-in for the dueeeke video player's PlayerConfig (com.dueeeke.videoplayer.player): the options an
// IjkVideoView plays with, made by PlayerConfig.Builder.
package com.dueeeke.videoplayer.player;

public class PlayerConfig {
    public final boolean isLooping;
    public final boolean enableCache;
    public final boolean savingProgress;
    public final boolean disableAudioFocus;
    public final boolean addToPlayerManager;
    public final boolean usingSurfaceView;
    public final AbstractPlayer mAbstractPlayer;

    private PlayerConfig(Builder b) {
        isLooping = b.isLooping;
        enableCache = b.enableCache;
        savingProgress = b.savingProgress;
        disableAudioFocus = b.disableAudioFocus;
        addToPlayerManager = b.addToPlayerManager;
        usingSurfaceView = b.usingSurfaceView;
        mAbstractPlayer = b.player;
    }

    public static class Builder {
        private boolean isLooping;
        private boolean enableCache;
        private boolean savingProgress;
        private boolean disableAudioFocus;
        private boolean addToPlayerManager;
        private boolean usingSurfaceView;
        private AbstractPlayer player;

        public Builder setLooping() {
            isLooping = true;
            return this;
        }

        public Builder enableCache() {
            enableCache = true;
            return this;
        }

        public Builder savingProgress() {
            savingProgress = true;
            return this;
        }

        public Builder disableAudioFocus() {
            disableAudioFocus = true;
            return this;
        }

        /** The view becomes VideoViewManager's current player when it starts. */
        public Builder addToPlayerManager() {
            addToPlayerManager = true;
            return this;
        }

        public Builder usingSurfaceView() {
            usingSurfaceView = true;
            return this;
        }

        public Builder setCustomMediaPlayer(AbstractPlayer abstractPlayer) {
            player = abstractPlayer;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
