/*
 * Shows a full-screen vertical pager of calling cards, one page per entry in the list
 * PluginHostManager returns for the requested type, starting at the requested position. onCreate
 * lets the layout extend under the status bar on API 21 and later. It shows a tip until the user
 * dismisses it once, and it finishes at once when the list is empty. PagerLayoutManager page
 * callbacks drive the adapter: a page that leaves is stopped, and the selected page shows its
 * bubble and plays. The position field tracks the current page so that onResume and onPause act on
 * it. Lifting a finger from the list clears the plugin-ready flag.
 */
package com.garnovan.eotvcsb.module.calling.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.boblive.host.utils.common.OtherUtilities;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.module.calling.adapter.AnchorCardAdapter;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.module.calling.view.CallActionListener;
import com.garnovan.eotvcsb.module.calling.view.PagerLayoutManager;
import com.garnovan.eotvcsb.utils.PluginHostManager;

import java.util.ArrayList;

public class VideoChatDetailActivity extends BaseActivity {
    private AnchorCardAdapter adapter;

    private int type;

    private ArrayList<CallingData> dataList = new ArrayList<>();

    private RecyclerView recyclerView;

    /**
     * Index of the current page: it starts from the intent extra, onPageSelected updates it, and
     * onResume and onPause read it.
     */
    private int position = 0;

    private RelativeLayout tipLayout;

    private ImageView backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            //透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置statusBarColor（int）为透明
            window.setStatusBarColor(Color.TRANSPARENT);
            //SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN   布局延伸到状态栏下方
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.video_chat_detail_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        backView = (ImageView) findViewById(R.id.video_detail_back_iv);
        tipLayout = (RelativeLayout) findViewById(R.id.video_chat_tip_layout);

        // The stored flag defaults to false, so the tip shows until onTipClick saves true; from
        // then on it stays hidden, across later launches too.
        if (!PluginHostManager.getInstance().getConfig().getBoolean("video_chat_tip_is_show", false)) {
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            tipLayout.setVisibility(View.GONE);
        }

        type = getIntent().getIntExtra("type", 0);
        position = getIntent().getIntExtra("position", 0);

        // The type extra, defaulting to 0, selects which calling list is shown.
        dataList = PluginHostManager.getInstance().getCallingList(type);

        // Finishing inside onCreate makes the system skip onStart, onResume and onPause, so those
        // methods never reach the adapter, which is still null here.
        if (dataList == null || dataList.size() == 0) {
            finish();
            return;
        }

        final PagerLayoutManager layoutManager = new PagerLayoutManager(this, OrientationHelper.VERTICAL);
        layoutManager.setScrollEnabled(true);
        adapter = new AnchorCardAdapter(this, dataList, type);
        // The same start index goes to the adapter, the RecyclerView and the layout manager so
        // that all three agree on the first page.
        adapter.setCurrentPosition(position);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(position);
        // The view cache is as large as the list, so a page that scrolls away can stay cached
        // instead of going through the recycled pool.
        recyclerView.setItemViewCacheSize(dataList.size());
        layoutManager.setInitPosition(position);
        layoutManager.setPageChangeListener(new CallActionListener() {
            @Override
            public void onPageAttached(View view) {
                // The callback gets no index, so it plays the page held in the activity's position
                // field.
                adapter.playFragmentAt(position);
            }

            @Override
            public void onPageDetached(boolean isForward, int position, View view) {
                // Stops the page by the index passed with the detach, which can differ from the
                // activity's position field.
                adapter.stopFragmentAt(position);
            }

            @Override
            public void onPageSelected(int position, boolean isLast, View view) {
                // Shows the toast only when the last page is selected while it is already the
                // current page, e.g. with 5 items, selecting 4 while position is 4. Moving from 3
                // to 4 takes the else branch: the page plays and position becomes 4.
                if (position == dataList.size() - 1 && VideoChatDetailActivity.this.position == position) {
                    OtherUtilities.showToastText(VideoChatDetailActivity.this, "没有更多数据了o(╯□╰)o");
                } else {
                    adapter.showBubbleAt(position);
                    adapter.playFragmentAt(position);
                    VideoChatDetailActivity.this.position = position;
                }

            }
        });

        /**监听插件界面点击事件*/
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only UP and CANCEL clear the flag, and returning false leaves the gesture to the
                // RecyclerView for scrolling.
                if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    PluginHostManager.getInstance().setPluginReady(false);
                }
                return false;
            }
        });
        tipLayout.setOnClickListener(this::onTipClick);
        backView.setOnClickListener(this::onBackClick);
    }

    private void onTipClick(View view) {
        // Saving true is what keeps the tip hidden in onCreate on later launches.
        PluginHostManager.getInstance().getConfig().put("video_chat_tip_is_show", true);
        tipLayout.setVisibility(View.GONE);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current page schedules its bubble and plays.
        adapter.showBubbleAt(position);
        // This runs on the first resume too, so the starting page begins playing without waiting
        // for a page callback.
        adapter.playFragmentAt(position);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the same page that onResume started, so the current page never plays in the
        // background.
        adapter.stopFragmentAt(position);
    }

    /**
     * Writes the same keys that onCreate reads; a missing extra is read back as 0.
     */
    public static void start(Activity activity, int position, int type) {
        Intent intent = new Intent(activity, VideoChatDetailActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }
}
