/*
 * Handles the top tab bar shared by the VIP and stamp screens. Each bar records its host Activity
 * in a static list that is shared across bars. Tapping the tab that is not yet selected opens that
 * tab's screen. The back image either calls a supplied listener or runs close(), which finishes
 * every recorded screen. selectTab only updates the radio group and the indicator views and never
 * opens anything.
 */
package com.garnovan.eotvcsb.module.pay.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.pay.activity.RechargeStampActivity;
import com.garnovan.eotvcsb.module.pay.activity.VipActivity;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

import frame.base.BaseViewHandler;

/**
 * vip界面，邮票页面的顶部tabBar
 */
public class VipTabBar extends BaseViewHandler {
    public RadioGroup radioGroup;
    public RadioButton vipButton;
    public RadioButton stampButton;
    public ImageView vipBackImg;
    public View vipViewOne;
    public View vipViewTwo;

    /**
     * 当前选中的按钮
     */
    public int checkedId = -1;

    public View rootView;
    private View.OnClickListener backListener;

    /**
     * Static, so it is shared by every VipTabBar and kept after a bar is gone. Each constructor
     * drops the screens already finishing and adds its host screen; close() empties it.
     */
    static List<Activity> activityStack = new ArrayList();

    /**
     * The context must be an Activity, or the cast below throws ClassCastException.
     */
    public VipTabBar(Context context, View view) {
        super(context);
        // Walks the list from the end, so removing an entry does not shift entries that have not
        // been checked yet.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i).isFinishing()) {
                activityStack.remove(i);
            }
        }
        activityStack.add((Activity) context);
        this.rootView = view;
        initViews();
    }

    void initViews() {
        radioGroup = (RadioGroup) rootView
                .findViewById(R.id.top_vip_radioGroup);
        vipButton = (RadioButton) rootView.findViewById(R.id.top_vip_btn);
        stampButton = (RadioButton) rootView.findViewById(R.id.top_stamp_btn);
        vipBackImg = (ImageView) rootView.findViewById(R.id.top_vip_back_img);
        vipViewOne = rootView.findViewById(R.id.top_vip_view_one);
        vipViewTwo = rootView.findViewById(R.id.top_vip_view_two);
        vipButton.setOnClickListener(this);
        stampButton.setOnClickListener(this);
        vipBackImg.setOnClickListener(this);
    }


    /**
     * Only the two known tab IDs change the indicators. With any other ID, both indicator views
     * keep their current visibility while checkedId still takes the new ID.
     */
    public void selectTab(RadioButton radioButton) {
        radioGroup.check(radioButton.getId());
        checkedId = radioButton.getId();
        if (checkedId == R.id.top_vip_btn) {
            vipViewOne.setVisibility(View.VISIBLE);
            vipViewTwo.setVisibility(View.INVISIBLE);
        }
        if (checkedId == R.id.top_stamp_btn) {
            vipViewOne.setVisibility(View.INVISIBLE);
            vipViewTwo.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onClick(View view) {
        // A tap on the tab already selected is ignored, so the current screen is not opened again.
        // Because checkedId starts at -1, the first tab tap is always handled.
        if (checkedId == view.getId()) {
            return;
        }
        if (view.getId() == R.id.top_vip_btn) {
            checkedId = view.getId();
            openActivity(VipActivity.class);
        } else if (view.getId() == R.id.top_stamp_btn) {
            checkedId = view.getId();

            // Clears the stamp count in MyApplication.redPointNews before the stamp screen opens.
            MyApplication.redPointNews.setStampNum(0);
            openActivity(RechargeStampActivity.class);
        } else if (view.getId() == R.id.top_vip_back_img) {
            if (backListener != null) {
                backListener.onClick(view);
            } else {
                close();
            }
        }

    }

    /**
     * 设置返回响应，默认直接退出
     */
    public void setBackListener(View.OnClickListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public void close() {
        // Finishes the screens in the order they were added, then clears the list. Screens opened
        // later each start a fresh list.
        for (int i = 0; i < activityStack.size(); i++) {
            activityStack.get(i).finish();
            LogUtils.d("-------name------", activityStack.get(i).getClass().getName());
        }
        activityStack.clear();
    }
}
