/*
 * Pages through a list of videos given by the caller, with one VideoPreviewFragment per video, and
 * keeps only the selected one playing. start puts the list and the start index into the intent,
 * and onCreate reads them and builds the pager in initViews. It then starts the first video after
 * a one-second delay. On each page change the fragment at lastIndex is released before the new one
 * starts, and the "n/total" title is updated. The back button and the back key both finish the
 * activity.
 */
package com.garnovan.eotvcsb.module.calling.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.module.calling.adapter.FragmentListAdapter;
import com.garnovan.eotvcsb.module.calling.data.VideoData;
import com.garnovan.eotvcsb.module.calling.view.VideoPreviewFragment;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerActivity extends BaseActivity {
    private List<VideoData> videos = new ArrayList<>();
    /**
     * currentIndex is set only at start-up; lastIndex follows the page that is playing.
     */
    private int currentIndex = 0;
    private int lastIndex = 0;

    private ArrayList<Fragment> fragments;

    private TextView titleView;

    public static void start(Activity activity, List<VideoData> videos, int position) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        // The cast needs the caller to pass an ArrayList, or start throws ClassCastException.
        intent.putParcelableArrayListExtra("videos", (ArrayList<VideoData>) videos);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_video_player_layout);
        videos = getIntent().getParcelableArrayListExtra("videos");
        // Both indices start on the same page, so the first page change releases the video that
        // the delayed start began.
        lastIndex = currentIndex = getIntent().getIntExtra("position", 0);
        initViews();

        // Posting on titleView runs playCurrentVideo on the main thread after 1000 ms; titleView
        // must already be set by initViews.
        titleView.postDelayed(this::playCurrentVideo, 1000);

    }

    private void playCurrentVideo() {
        ((VideoPreviewFragment) fragments.get(currentIndex)).startPlayback();
    }


    private void initViews() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.video_player_view_pager);
        titleView = (TextView) findViewById(R.id.video_player_title);
        String title = "";
        // Builds a one-based "index/total" label, e.g. index 2 of 5 videos gives "3/5"; an empty
        // list leaves the title blank.
        if (videos != null && videos.size() > 0 && currentIndex + 1 > 0) {
            title = String.valueOf(currentIndex + 1) + "/" + videos.size();
        }
        titleView.setText(title);

        fragments = new ArrayList<>();
        for (VideoData data : videos) {
            fragments.add(VideoPreviewFragment.newInstance(data.getUrl(), data.getFirstFrame()));
        }

        FragmentListAdapter sectionsPagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        // Keeping every page offscreen-alive keeps each fragment attached, so releaseVideo and
        // startPlayback can reach any of them by index.
        viewPager.setOffscreenPageLimit(videos.size());
        viewPager.setAdapter(sectionsPagerAdapter);
        // The listener is added after this call, so it never hears about the start page; the
        // delayed playCurrentVideo starts that page instead.
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((VideoPreviewFragment) fragments.get(lastIndex)).releaseVideo();
                // The old page must be released before lastIndex is overwritten, or the previous
                // fragment would never be stopped.
                lastIndex = position;
                ((VideoPreviewFragment) fragments.get(position)).startPlayback();
                titleView.setText(String.valueOf(position + 1) + "/" + videos.size());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.video_player_back).setOnClickListener(this::onBackClick);
    }


    private void onBackClick(View view) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key after finishing, so the default back handling does
        // not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
