/*
 * Shows one video on a pager page, with the background image covering the view while the player
 * prepares muted; about a second after preparation the video is revealed and unmuted. onCreate
 * reads the URLs, type and auto-play flag and builds a looping, caching config, which setupPlayer
 * uses from onCreateView, so onCreate must run first. Tapping the video pauses it, the paused
 * callback shows the replay button, and that button restarts playback through startPlayback, which
 * acts only while setUserVisibleHint has marked the page visible. When type is 1, a timer fades in
 * a bubble after six seconds, and a tap or the fragment's teardown cancels it.
 */
package com.garnovan.eotvcsb.module.calling.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.boblive.host.utils.common.imageloader.ImageLoader;
import com.dueeeke.videoplayer.listener.VideoListener;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc 视频播放页面
 */
public class VideoPlayFragment extends Fragment {

    private IjkVideoView videoView;
    private SimpleDraweeView prepareBgView;
    /**
     * Built once in onCreate and handed to the view in setupPlayer.
     */
    private PlayerConfig playerConfig;
    //播放时间
    private long startTime;

    private ImageView replayButton;

    /**
     * Read from the arguments in onCreate; a missing key leaves it null.
     */
    private String videoUrl;
    private String bgUrl;

    private TextView bubbleView;
    //气泡延迟
    private Timer bubbleTimer;
    /**
     * At most one timer and task exist at a time; both are nulled on cancel so showBubble can
     * schedule again.
     */
    private TimerTask bubbleTask;

    /**
     * Only compared against 1: any other value turns every bubble method into a no-op.
     */
    private int type;

    /**
     * 是否可见
     */
    public boolean userVisible = false;
    /**
     * 是否立即播放视频
     */
    private boolean autoPlay = false;

    public VideoPlayFragment() {
        // Required empty public constructor
    }

    /**
     * The four values travel in the arguments Bundle, which the fragment keeps across recreation;
     * onCreate reads the same keys back.
     */
    public static VideoPlayFragment newInstance(String videoUrl, String bgUrl, int type, boolean isPlay) {
        VideoPlayFragment fragment = new VideoPlayFragment();

        Bundle bundle = new Bundle();
        bundle.putString("video_url", videoUrl);
        bundle.putString("bg_url", bgUrl);
        bundle.putInt("type", type);
        bundle.putBoolean("is_play", isPlay);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_chat_viewpager_layout, null);
        videoView = view.findViewById(R.id.video_view);
        prepareBgView = view.findViewById(R.id.video_prepare_bg);
        replayButton = view.findViewById(R.id.video_prepare_replay);
        //视频预播放图片改为播放图片
        replayButton.setImageResource(R.drawable.btn_icon_play1);
        bubbleView = view.findViewById(R.id.video_bubble);

        //初始化背景图片
        ImageLoader.getInstance().displayImage(prepareBgView, bgUrl);

        // Runs after the views are looked up, since setupPlayer touches videoView, replayButton
        // and bubbleView.
        setupPlayer();

        return view;
    }

    private void setupPlayer() {
        videoView.setUrl(videoUrl);
        videoView.setPlayerConfig(playerConfig);
        //设置视频全屏
        videoView.setScreenScale(IjkVideoView.SCREEN_SCALE_CENTER_CROP);
        videoView.setVideoListener(new VideoListener() {
            @Override
            public void onPrepared() {
                // Preparation time is the base for the one-second reveal in onVideoStarted; muting
                // keeps sound off while the background still covers the video.
                startTime = System.currentTimeMillis();
                //开始播放，静音
                videoView.setMute(true);
            }

            @Override
            public void onVideoStarted() {
                // Waits out the rest of one second counted from preparation: a start 300 ms after
                // prepare gives a 700 ms delay. Past one second, or with startTime already reset
                // to 0, the delay is zero or negative and the reveal runs as soon as the queue
                // reaches it.
                videoView.postDelayed(() -> revealVideo(), 1000 - (System.currentTimeMillis() - startTime));
            }

            private void revealVideo() {
                videoView.setVisibility(View.VISIBLE);
                prepareBgView.setVisibility(View.GONE);

                //恢复音量
                videoView.setMute(false);
                // Reset to 0 so a later start without a new prepare reveals at once.
                startTime = 0;
            }

            @Override
            public void onVideoPaused() {
                //显示重播按钮
                replayButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onInfo(int what, int extra) {
            }
        });
        // Scheduled before the optional start, so the bubble timer runs whether or not playback
        // begins here.
        showBubble();
        // Auto-play starts without checking userVisible, unlike startPlayback.
        if (autoPlay) {
            videoView.start();
        }
        //点击暂停
        videoView.setOnClickListener(view -> onVideoClick(view));
        //点击播放
        replayButton.setOnClickListener(view -> onReplayClick(view));
        //点击气泡
        bubbleView.setOnClickListener(view -> onBubbleClick(view));
    }

    /**
     * 视频点击暂停回调
     *
     * @param view
     */
    private void onVideoClick(View view) {
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * 重播回调
     *
     * @param view
     */
    private void onReplayClick(View view) {
        // Goes through startPlayback, so the replay button does nothing while userVisible is
        // false.
        startPlayback();
    }

    /**
     * 气泡点击回调
     *
     * @param v
     */
    private void onBubbleClick(View v) {
        hideBubble();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: null URLs, type 0 (no bubble) and no
        // auto-play.
        if (getArguments() != null) {
            videoUrl = getArguments().getString("video_url");
            bgUrl = getArguments().getString("bg_url");
            type = getArguments().getInt("type");
            autoPlay = getArguments().getBoolean("is_play");
        }
        // Looping is set here, so the empty onComplete never brings up the replay button; only the
        // paused callback does.
        playerConfig = new PlayerConfig.Builder()
                .enableCache()// 启用边播边存
                .disableAudioFocus() // 关闭AudioFocus监听
                .setLooping()
                .addToPlayerManager()
                .usingSurfaceView()
                .build();
    }

    /**
     * 开始播放
     */
    public void startPlayback() {
        // Does nothing unless both hold: videoView exists only after onCreateView, and userVisible
        // comes from setUserVisibleHint.
        if (videoView != null && userVisible) {
            //隐藏播放按钮
            if (replayButton.getVisibility() == View.VISIBLE) {
                replayButton.setVisibility(View.GONE);
            }
            // Posted before start, so this reveal is timed from the call, separately from the
            // listener's own reveal.
            videoView.postDelayed(() -> showVideo(), 1000);
            videoView.start();
        }
    }
    /**
     * 显示视频
     */
    private void showVideo() {
        videoView.setScreenScale(IjkVideoView.SCREEN_SCALE_CENTER_CROP);
        videoView.setVisibility(View.VISIBLE);
        prepareBgView.setVisibility(View.GONE);
    }
    /**
     * 释放视频
     */
    public void releaseVideo() {
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
            prepareBgView.setVisibility(View.VISIBLE);
            // The background is shown again before release, so the page keeps the still image
            // instead of an empty area.
            videoView.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.setScreenScale(IjkVideoView.SCREEN_SCALE_CENTER_CROP);
            videoView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases through the manager, and cancels the bubble timer so its task does not fire
        // after teardown.
        VideoViewManager.instance().releaseVideoPlayer();
        cancelBubbleTimer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        VideoViewManager.instance().releaseVideoPlayer();
        // Repeats the onDestroy cleanup; on a second pass the bubble fields are already null and
        // are skipped.
        cancelBubbleTimer();
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        // Before onCreateView videoView is null, so only the flag is stored and playback waits for
        // a later call.
        if (isUserVisible) {
            //重新设置可见
            userVisible = true;
            //重新播放
            if (videoView != null && !videoView.isPlaying()) {
                startPlayback();
            }
        } else {
            //重新设置不可见
            userVisible = false;
        }
    }

    /**
     * 显示气泡
     */
    public void showBubble() {
        if (1 == type) {
            //气泡隐藏且未计时时，6秒后淡入显示气泡
            if (bubbleView != null && View.GONE == bubbleView.getVisibility() && bubbleTimer == null) {
                bubbleTimer = new Timer();
                bubbleTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer runs on its own thread: the activity check skips the fade once
                        // the fragment is detached, and runOnUiThread moves the view change to the
                        // UI thread.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> fadeInBubble());
                        }
                    }

                    private void fadeInBubble() {
                        // Fades from transparent to opaque over 1000 ms; visibility is set so the
                        // bubble stays once the animation ends.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
                        alphaAnimation.setDuration(1000);
                        bubbleView.startAnimation(alphaAnimation);
                        bubbleView.setVisibility(View.VISIBLE);
                    }
                };
                bubbleTimer.schedule(bubbleTask, 6000);
            }
        }
    }

    /**
     * 手动隐藏气泡
     */
    public void hideBubble() {
        if (1 == type) {
            if (bubbleView != null) {
                cancelBubbleTimer();
                // Cancelling first stops a pending fade from bringing the bubble back right after
                // it is hidden.
                bubbleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 关闭气泡延迟
     */
    private void cancelBubbleTimer() {
        // When type is not 1 nothing is cancelled; showBubble creates timers only for type 1.
        if (1 == type) {
            if (bubbleTimer != null) {
                bubbleTimer.cancel();
                bubbleTimer = null;
            }
            if (bubbleTask != null) {
                bubbleTask.cancel();
                bubbleTask = null;
            }
        }
    }


}
