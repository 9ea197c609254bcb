/*
 * Hosts the main screen: a two-page ViewPager with a discover feed and a private video zone, a
 * title strip whose marker and alpha follow the selected page, a publish button and a bottom bar.
 * onCreate builds the views, prepares the fade animation, sends version request 112 and reports
 * the visit. The response comes back through onDataResult, which may open an update dialog. The
 * public scrollListener, once attached to a list, counts scroll events and fades the publish
 * button out on upward runs. While a plugin is loading, the private page, its tab listener and the
 * marker are left out.
 */
package com.garnovan.eotvcsb.module.base.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.boblive.host.utils.common.DpSpPxSwitch;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseWithRedActivity;
import com.garnovan.eotvcsb.bean.UpdateInfo;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.module.base.fragment.TabFragmentFactory;
import com.garnovan.eotvcsb.module.base.helper.HomeReporter;
import com.garnovan.eotvcsb.module.base.view.BottomBar;
import com.garnovan.eotvcsb.module.base.view.UpdateDialog;
import com.garnovan.eotvcsb.module.base.view.internal.PLA_AbsListView;
import com.garnovan.eotvcsb.module.calling.view.VideoPrivateZoneFragment;
import com.garnovan.eotvcsb.module.dynamic.activity.PublishDynamicActivity;
import com.garnovan.eotvcsb.utils.ActivityJumper;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.PluginHostManager;
import com.umeng.analytics.MobclickAgent;

import frame.net.http.HttpResponse;
import frame.util.LogUtils;
import frame.prefs.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Main home screen with bottom navigation, ViewPager (discover feed + private zone),
 * update check, and publish/scroll interactions.
 */
public class HomeActivity extends BaseWithRedActivity implements
        TabFragmentFactory.OnTabActionListener {

    /**
     * Pages in ViewPager order: index 0 is the discover fragment, and index 1 is the private zone
     * only when no plugin is loading. The adapter reads this list directly, so it must be filled
     * before setAdapter.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentPagerAdapter pagerAdapter;

    private int pendingPage = 0;

    private RelativeLayout topLayout;

    private RelativeLayout publishButtonLayout;

    private ViewPager viewPager;

    /**
     * The built-in handler ignores every message, so requestNewsRefresh only has an effect after
     * setMessageHandler installs another handler.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            }
        }
    };

    private TextView motivationTab;
    private TextView privateTab;
    private View tabMarker;

    /**
     * Horizontal distance in pixels the marker shifts to sit under the private tab; it is computed
     * once in initViews.
     */
    private int markOffset;
    /**
     * Last selected page, kept current by pageChangeListener. Both title tabs use it to tell a tap
     * on the shown page from a page switch.
     */
    int currentPageIndex = 0;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Only the direction relative to the previous page matters. With two pages a larger
            // index means page 1, so the marker shifts right and the private tab gets full alpha.
            if (position > currentPageIndex) {
                tabMarker.setTranslationX(markOffset);
                motivationTab.setAlpha(0.4f);
                privateTab.setAlpha(1.0f);
            } else {
                tabMarker.setTranslationX(0);
                motivationTab.setAlpha(1.0f);
                privateTab.setAlpha(0.4f);
            }
            // Updated last so that the comparison above sees the old page.
            currentPageIndex = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 当滚动状态改变时调用
        }
    };

    private UpdateInfo updateInfo;
    private UpdateDialog updateDialog;
    private Animation fadeAnimation;
    /**
     * True from the start to the end of a fade; showPublishButton uses it to decide whether a fade
     * needs cancelling.
     */
    private boolean animating = false;

    @Override
    public void onDataConfigRefreshed() {
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a logged-in user the activity opens HomeActivity through ActivityJumper and
        // finishes before any layout is set.
        if (MyApplication.user == null) {
            ActivityJumper.jump(getActivityContext(), HomeActivity.class);
            finish();
            return;
        }

        setContentView(R.layout.yh_base_home_yk);

        initViews();
        // The animation must exist before any scroll callback can reach hidePublishButton.
        initFadeAnimation();

        // Request id 112 is the key onDataResult checks to recognise the version-check response.
        ApiClient.forPlatform("android").request(getActivityContext(),
                112, "updateVersions");

        HomeReporter.report(getActivityContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getActivityContext(), "faxian_01");
        // On each resume the discover tab is reselected and a news refresh is requested, whichever
        // tab was active before.
        tabBarViews.selectTab(tabBarViews.discoverTab);
        requestNewsRefresh();
    }

    /**
     * Initialize the dynamic/discover tab layout: top bar, publish button,
     * ViewPager, bottom bar and tab markers.
     */
    private void initViews() {
        // While a plugin loads, the second child of the title layout is removed. The marker is
        // hidden, the private tab gets no listener, and initViewPager builds only one page.
        if (PluginHostManager.getInstance().loadingPlugin) {
            LinearLayout titleLayout = (LinearLayout) findViewById(R.id.yh_dynamic_title_layout);
            titleLayout.removeViewAt(1);
        }
        topLayout = (RelativeLayout) findViewById(R.id.yh_dynamic_main_top_rl);

        publishButtonLayout = (RelativeLayout) findViewById(R.id.yh_dynamic_main_top_right_public_btn);
        publishButtonLayout.setOnClickListener(publishClickListener);

        viewPager = (ViewPager) findViewById(R.id.newhome_viewpager);
        tabBarViews = new BottomBar(getActivityContext(),
                findViewById(com.shangxxx.svhdly.R.id.yh_bottom));

        motivationTab = (TextView) findViewById(R.id.yh_dynamic_title_motivation);
        privateTab = (TextView) findViewById(R.id.yh_dynamic_title_private);
        tabMarker = findViewById(R.id.yh_dynamic_title_mark);

        motivationTab.measure(0, 0);
        tabMarker.measure(0, 0);

        tabMarker
                .setVisibility(PluginHostManager.getInstance().loadingPlugin ? View.GONE
                        : View.VISIBLE);

        // Example: on a 1080 px wide screen at 3x density, markOffset = 540 - 120 = 420 and
        // marginLeft = (420 - 75) / 2 + 120 = 172 + 120 = 292, with integer division dropping the
        // half.
        markOffset = MyApplication.getInstance().phoneInfo.width / 2
                - DpSpPxSwitch.dp2px(this, 40);
        int marginLeft = (markOffset - DpSpPxSwitch.dp2px(this, 25)) / 2
				+ DpSpPxSwitch.dp2px(this, 40);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabMarker
                .getLayoutParams();
		// The left margin places the marker under the first tab; page switches then move it only
		// by translation, never by layout.
		lp.leftMargin = marginLeft;
        tabMarker.setLayoutParams(lp);

        motivationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMotivationClick(view);
            }
        });
        if (!PluginHostManager.getInstance().loadingPlugin) {
            privateTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPrivateClick(view);
                }
            });
        }
        initViewPager();
    }

    private View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.yh_dynamic_main_top_right_public_btn) {
                openPage(PublishDynamicActivity.class, "PublishDynamic", "Dynamic");
            }
        }
    };

    private void onMotivationClick(View view) {
        // Already on page 0, so tapping the first tab does nothing.
        if (currentPageIndex == 0) {
            return;
        }
        viewPager.setCurrentItem(0);
    }

    private void onPrivateClick(View view) {
        // Guards the cast below, because in plugin mode there is no fragment at index 1.
        if (PluginHostManager.getInstance().loadingPlugin) {
            return;
        }
        // Tapping the private tab while its page is showing reloads that fragment instead of
        // switching pages.
        if (currentPageIndex == 1) {
            VideoPrivateZoneFragment fragment = (VideoPrivateZoneFragment) fragments
                    .get(1);
            fragment.reload();
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Set up the ViewPager with discover feed (page 0) and, unless a plugin is loading,
     * private zone (page 1) fragments, then select page 0.
     */
    private void initViewPager() {
        // Cleared first so that a repeated call does not append duplicate pages.
        fragments.clear();
        fragments.add(TabFragmentFactory.createFragment(0));
        if (!PluginHostManager.getInstance().loadingPlugin) {
            fragments.add(VideoPrivateZoneFragment.newInstance(1));
        }

        // getItem hands out the list's own instances, so the list and the pager share the same
        // fragment objects.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onDataResult(HttpResponse response, int requestId) {
        super.onDataResult(response, requestId);
        JSONObject object = response.getJson();
        // Only the version-check response is handled here; other request ids get only the
        // superclass handling.
        if (requestId == 112) {
            // A nonzero ret leaves the stored versionInfo text unchanged and shows no dialog.
            if (object.optInt("ret") == 0) {
                updateInfo = ResponseParser.parseUpdateInfo(response.getJson());
                // The server's version code is parsed as a decimal integer and compared with the
                // installed one. For example, "35" against an installed 34 stores the
                // newer-version text and opens the dialog, while 34 or lower stores the up-to-date
                // text.
                if (Integer.valueOf(updateInfo.getVersionCode()) > MyApplication
                        .getInstance().getVersionCode()) {
                    PrefUtils.putString("versionInfo", "有最新版本");
                    showUpdateDialog();
                } else {
                    PrefUtils.putString("versionInfo", "已是最新版本");
                }
            }
        }
    }

    /**
     * Builds a new dialog on each call from the stored updateInfo, so onDataResult must have set
     * that field first.
     */
    void showUpdateDialog() {
        updateDialog = new UpdateDialog(getActivityContext(), R.style.Dialog);
        updateDialog.contentView.setText(updateInfo.getContent());
        updateDialog.titleView.setText("版本更新");

        updateDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUpdateCancel(view);
            }
        });

        updateDialog.downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onUpdateDownload(view);
            }
        });
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // For a forced update every key event, Back included, is consumed, so keys cannot
                // dismiss the dialog; otherwise keys get default handling.
                if (updateInfo.isForceUpdate()) {
                    return true;
                }
                return false;
            }
        });
        updateDialog.show();
    }

    private void onUpdateCancel(View view) {
        // Cancelling a forced update closes the app through MyApplication.doClose; an optional
        // update only closes the dialog.
        if (updateInfo.isForceUpdate()) {
            MyApplication.doClose(getActivityContext());
            updateDialog.dismiss();
        } else {
            updateDialog.dismiss();
        }
    }

    private void onUpdateDownload(View view) {
        try {
            Uri uri = Uri.parse(updateInfo.getUrl());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            // Nothing opens the link: say so and keep the dialog, so a forced update is not skipped.
            showToast("无法打开下载链接");
            return;
        }
        updateDialog.dismiss();
    }

    public void requestNewsRefresh() {
        LogUtils.log("tag", "reNews");
        // Message 7 goes to whichever handler is current: the built-in one or one set through
        // setMessageHandler.
        messageHandler.obtainMessage(7).sendToTarget();
    }

    @Override
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        // Returning true marks the key as handled once handleBackPress has run.
        handleBackPress();
        return true;
    }

    public void setMessageHandler(Handler messageHandler) {
        // Replacing the handler triggers a refresh at once, so the new handler receives message 7
        // immediately.
        this.messageHandler = messageHandler;
        requestNewsRefresh();
    }

    @Override
    public void onTabAction(int type) {
        // Negative types only log analytics events, type 1 switches to the private page, and any
        // other value is ignored.
        switch (type) {
            case -1:
                MobclickAgent.onEvent(getActivityContext(), "faxian_xinxiangan_01");
                break;
            case -2:
                MobclickAgent.onEvent(getActivityContext(), "faxian_tongchengquan_01");
                break;
            case -3:
                MobclickAgent.onEvent(getActivityContext(), "faxian_huatitupian_01");
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Called when the list scroll direction changes.
     * Fades out the publish button on upward scroll and shows it again otherwise.
     */
    private void onScrollDirectionChanged(boolean upScroll) {
        Log.e("isScrollToUp", upScroll ? "上滑" : "下滑!!!");
        if (upScroll) {
            hidePublishButton();
        } else {
            showPublishButton();
        }
    }

    /**
     * Show the publish button, cancelling a running fade-out.
     */
    private void showPublishButton() {
        // A fade is running: flag it as cancelled so that onAnimationEnd leaves the button
        // visible, then drop the animation.
        if (animating) {
            cancelHide = true;
            publishButtonLayout.clearAnimation();
        }
        publishButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Start fading out the publish button.
     */
    private void hidePublishButton() {
        // The button is set to GONE only when the fade ends, not here.
        publishButtonLayout.startAnimation(fadeAnimation);
    }

    /**
     * Create the fade-out animation that hides the publish button when it ends.
     */
    private void initFadeAnimation() {
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(500);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each new fade starts uncancelled, so an earlier show request does not block this
                // hide.
                cancelHide = false;
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // Skipped when showPublishButton ran during the fade.
                if (!cancelHide) {
                    publishButtonLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * State from the previous scroll event: the index of the first visible item and the screen y
     * of its view.
     */
    private int lastFirstVisible = 0;
    private int lastTopOffset = 0;

    /**
     * Direction last reported to onScrollDirectionChanged. It starts as downward, so the first
     * upward run that is reported hides the button.
     */
    private boolean isScrollToUp = false;
    /**
     * Running tally: plus one for each upward event and minus one for each downward event, reset
     * to zero once it passes two in either direction.
     */
    private int scrollDirectionChangePoint = 0;

    private boolean cancelHide = false;

    public PLA_AbsListView.OnScrollListener scrollListener = new PLA_AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(PLA_AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // An empty list has no first view to measure.
            if (view.getChildCount() <= 0) {
                return;
            }
            View firstView = view.getChildAt(0);
            if (firstView == null) {
                return;
            }
            int[] loc = new int[2];
            firstView.getLocationOnScreen(loc);
            boolean upScroll = false;
            // A change of first visible item gives the direction directly; a larger index means
            // the content moved up.
            if (firstVisibleItem != lastFirstVisible) {
                if (firstVisibleItem > lastFirstVisible) {
                    upScroll = true;
                    scrollDirectionChangePoint++;
                } else {
                    upScroll = false;
                    scrollDirectionChangePoint--;
                }
                lastFirstVisible = firstVisibleItem;
                lastTopOffset = loc[1];
            } else {
                // Same first item: compare its screen y, where a smaller y means the content moved
                // up. An equal y leaves the tally unchanged and upScroll false.
                if (lastTopOffset > loc[1]) {
                    upScroll = true;
                    scrollDirectionChangePoint++;
                } else if (lastTopOffset < loc[1]) {
                    scrollDirectionChangePoint--;
                }
                lastTopOffset = loc[1];
            }

            // React only after the direction has held for more than two scroll events
            if (Math.abs(scrollDirectionChangePoint) > 2) {
                scrollDirectionChangePoint = 0;
                // Example: with the same first item at y 300, then 280, 260 and 240, the tally
                // goes 1, 2, 3. At 3 it resets, and if the last reported direction was down the
                // button fades out. The direction passed on is that of the current event, not the
                // tally's sign, and mixed up and down events cancel each other out.
                if (isScrollToUp != upScroll) {
                    onScrollDirectionChanged(upScroll);
                    isScrollToUp = upScroll;
                }
            }
        }
    };
}
