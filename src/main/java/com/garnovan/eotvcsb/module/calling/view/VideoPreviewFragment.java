/*
 * Previews one video over a background image. onCreate reads the two URLs and builds a caching,
 * non-looping config, and onCreateView registers the view with VideoViewManager and wires the
 * player. The listener mutes at preparation, then hides the background and unmutes about a second
 * later. Completion shows the replay button, which refreshes the player and puts the background
 * back. Pause mutes and pauses, resume unmutes and resumes, and destroy and detach release the
 * view.
 */
package com.garnovan.eotvcsb.module.calling.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.boblive.host.utils.common.imageloader.ImageLoader;
import com.dueeeke.videoplayer.listener.VideoListener;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;

/**
 * 视频预览Fragment
 */
public class VideoPreviewFragment extends Fragment {
    private SimpleDraweeView bgView;
    private IjkVideoView videoView;
    private PlayerConfig playerConfig;
    /**
     * Set in onPrepared and read when the video starts to time the reveal; 0 after each reveal.
     */
    private long startTime; //记录播放时间
    private String videoUrl;
    private String bgUrl;
    private ImageView replayButton;//点击重播

    public VideoPreviewFragment() {
    }

    /**
     * 生成视频 Fragment
     *
     * @param videoUrl 视频地址
     * @param bgUrl    背景图片地址
     */
    public static VideoPreviewFragment newInstance(String videoUrl, String bgUrl) {
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        // 动态传视频地址
        Bundle bundle = new Bundle();
        // onCreate reads these same keys; a missing key leaves its URL field null.
        bundle.putString("video_url", videoUrl);
        bundle.putString("bg_url", bgUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_chat_viewpager_layout, null);
        videoView = view.findViewById(R.id.video_view);
        bgView = view.findViewById(R.id.video_prepare_bg);
        replayButton = view.findViewById(R.id.video_prepare_replay);

        //初始化背景图片
        ImageLoader.getInstance().displayImage(bgView, bgUrl);
        //设置视频播放Manager
        VideoViewManager.instance().setCurrentVideoPlayer(videoView);
        // The view is registered with VideoViewManager before setup; onDestroy and onDetach
        // release this view itself.
        setupPlayer();
        return view;
    }

    /**
     * 初始化播放器
     */
    private void setupPlayer() {
        // Depends on videoUrl and playerConfig from onCreate, so onCreate must have run first.
        videoView.setUrl(videoUrl);
        videoView.setPlayerConfig(playerConfig);
        videoView.setScreenScale(IjkVideoView.SCREEN_SCALE_CENTER_CROP);
        videoView.setVideoListener(new VideoListener() {
            @Override
            public void onPrepared() {
                startTime = System.currentTimeMillis();
                //开始播放，静音
                videoView.setMute(true);
            }

            // onVideoStarted waits 1000 ms minus the time since preparation: 250 ms elapsed gives
            // a 750 ms wait, and a zero or negative delay runs as soon as possible.
            @Override
            public void onVideoStarted() {
                //准备完成一秒后显示视频
                videoView.postDelayed(() -> revealVideo(), 1000 - (System.currentTimeMillis() - startTime));
            }

            private void revealVideo() {
                bgView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                //恢复音量
                videoView.setMute(false);
                startTime = 0;
            }

            @Override
            public void onVideoPaused() {

            }

            // With no looping in the config, reaching the end is what brings up the replay button
            // here.
            @Override
            public void onComplete() {
                //显示重播按钮
                replayButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {

            }

            @Override
            public void onInfo(int what, int extra) {

            }
        });
        //点击重播
        replayButton.setOnClickListener(v -> onReplayClick(v));
    }

    /**
     * 重播回调
     *
     * @param v
     */
    private void onReplayClick(View v) {
        // After the refresh the background goes back over the video, and the button stays hidden
        // until the next completion.
        videoView.refresh();
        replayButton.setVisibility(View.GONE);
        bgView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both URLs stay null.
        if (getArguments() != null) {
            videoUrl = getArguments().getString("video_url");
            bgUrl = getArguments().getString("bg_url");
        }
        //配置播放器
        playerConfig = new PlayerConfig.Builder()
                .enableCache()// 启用边播边存
                .disableAudioFocus() // 关闭AudioFocus监听
                .addToPlayerManager()
                .build();
    }

    /**
     * 开始播放
     */
    public void startPlayback() {
        // Unlike the play page, no visibility flag is checked: the button is hidden at once and
        // the video is revealed one second after the call.
        if (videoView != null) {
            replayButton.setVisibility(View.GONE);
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
        bgView.setVisibility(View.GONE);
    }
    /**
     * 释放视频
     */
    public void releaseVideo() {
        if (videoView != null) {
            // The background is restored before release, so the still image replaces the video.
            videoView.setVisibility(View.GONE);
            bgView.setVisibility(View.VISIBLE);
            videoView.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.setScreenScale(IjkVideoView.SCREEN_SCALE_CENTER_CROP);
            // Unmuting pairs with the mute in onPause, so a resumed preview plays with sound.
            videoView.setMute(false);
            videoView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.setMute(true);
            videoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases this fragment's own view, the one registered in onCreateView; onDetach repeats
        // the release.
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (videoView != null) {
            videoView.release();
        }
    }

}
