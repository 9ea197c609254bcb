package com.garnovan.eotvcsb.module.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bottom tab bar of the tab screens (nearby, video, discover, date, news, mine). It is built on the
 * screen's bar view: that view either already holds the bar's layout (view_bottom_bar) or is empty and
 * gets it inflated. The tab of the screen that builds the bar is currentTab; tapping another tab opens
 * its screen (an open one is brought to the front), tapping currentTab asks the screen to refresh.
 * The red points (tabRedDot on "mine", newsRedDot and unreadCountView on "news", badgeView on "date")
 * start hidden; the screens show them.
 */
public class BottomBar implements View.OnClickListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final String NEARBY = "com.garnovan.eotvcsb.module.freshfeel.activity.NearbyActivity";
    private static final String CALLING = "com.garnovan.eotvcsb.module.calling.activity.CallingMainActivity";
    private static final String DISCOVER = "com.garnovan.eotvcsb.module.base.activity.HomeActivity";
    private static final String DATE = "com.garnovan.eotvcsb.module.date.activity.DateListActivity";
    private static final String NEWS = "com.garnovan.eotvcsb.module.message.activity.NewsActivity";
    private static final String MINE = "com.garnovan.eotvcsb.module.user.activity.MineActivity";

    public TextView nearbyTab;
    public TextView callingTab;
    public TextView discoverTab;
    public TextView dateTab;
    public TextView newsTab;
    public TextView mineTab;
    /** The tab of the screen that built the bar (null on a screen that is no tab). */
    public TextView currentTab;
    /** The tab shown as selected. */
    public TextView selectedItem;

    /** The bar itself. */
    public View containerView;
    public View tabRedDot;
    public View newsRedDot;
    public TextView unreadCountView;
    public View badgeView;

    private final Context context;
    private final Map<TextView, String> screens = new LinkedHashMap<>();
    private final int normalColor;
    private final int selectedColor;
    private OnRefreshListener refreshListener;

    public BottomBar(Context context, View root) {
        this.context = context;
        this.containerView = root;
        if (root.findViewById(R.id.bottom_bar_tabs) == null) {
            LayoutInflater.from(context).inflate(R.layout.view_bottom_bar, (ViewGroup) root, true);
        }
        nearbyTab = addTab(root, R.id.bottom_bar_tab_nearby, NEARBY);
        callingTab = addTab(root, R.id.bottom_bar_tab_calling, CALLING);
        discoverTab = addTab(root, R.id.bottom_bar_tab_discover, DISCOVER);
        dateTab = addTab(root, R.id.bottom_bar_tab_date, DATE);
        newsTab = addTab(root, R.id.bottom_bar_tab_news, NEWS);
        mineTab = addTab(root, R.id.bottom_bar_tab_mine, MINE);
        tabRedDot = root.findViewById(R.id.bottom_bar_tab_red_dot);
        newsRedDot = root.findViewById(R.id.bottom_bar_news_red_dot);
        unreadCountView = (TextView) root.findViewById(R.id.bottom_bar_unread_count);
        badgeView = root.findViewById(R.id.bottom_bar_date_badge);
        normalColor = context.getResources().getColor(R.color.views_tab_normal);
        selectedColor = context.getResources().getColor(R.color.views_tab_selected);

        String screen = context.getClass().getName();
        for (Map.Entry<TextView, String> entry : screens.entrySet()) {
            if (entry.getValue().equals(screen)) {
                currentTab = entry.getKey();
            }
        }
        selectTab(currentTab);
    }

    private TextView addTab(View root, int id, String screen) {
        TextView tab = (TextView) root.findViewById(id);
        tab.setOnClickListener(this);
        screens.put(tab, screen);
        return tab;
    }

    /** Shows tab as the selected one (null: none). */
    public void selectTab(TextView tab) {
        for (TextView each : screens.keySet()) {
            boolean selected = each == tab;
            each.setSelected(selected);
            each.setTextColor(selected ? selectedColor : normalColor);
        }
        selectedItem = tab;
    }

    public void select(TextView tab) {
        selectTab(tab);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == currentTab) {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
            return;
        }
        String screen = screens.get(view);
        if (screen == null) {
            return;
        }
        selectTab((TextView) view);
        Intent intent = new Intent().setClassName(context, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
