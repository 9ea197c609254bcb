/*
 * A ViewPager that claims each touch stream from its parent. After about 20 px of movement it
 * decides whether the drag is horizontal or vertical, and for a vertical drag it lets the parent
 * intercept again. The shared PluginHostManager ready flag records the decision: it is set once a
 * direction is checked and cleared on up or cancel, so the direction is evaluated once per
 * gesture. The constructor also overwrites ViewPager's private minimum fling velocity through
 * reflection.
 */
package com.garnovan.eotvcsb.module.calling.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.boblive.host.utils.common.DpSpPxSwitch;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.PluginHostManager;

import java.lang.reflect.Field;

public class FixBugViewpager extends ViewPager{
    private float lastX;
    private float lastY;
    private float totalDx;
    private float totalDy;
    private final int DIRECTION_NONE = 0x000;
    private final int DIRECTION_HORIZONTAL = 0x001;
    private final int DIRECTION_VERTICAL = 0x002;
    private int direction = DIRECTION_NONE;
    private Context context;
    public FixBugViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initMinimumVelocity();
    }

    /**
     * Reflection reaches the support ViewPager's private mMinimumVelocity field. That field sets
     * how fast a release must be to count as a fling to the next page.
     */
    private void initMinimumVelocity() {
        Field velocityField = null;
        try {
            velocityField = ViewPager.class.getDeclaredField("mMinimumVelocity");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        velocityField.setAccessible(true);
        try {
            velocityField.setInt(this, DpSpPxSwitch.px2dp(context, 10));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event first forbids the parent from intercepting. Only a vertical decision undoes
        // this, so undecided and horizontal drags stay with the pager.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDx = totalDy = 0;
                direction = DIRECTION_NONE;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing the flag lets the next gesture choose its direction afresh. ACTION_DOWN
                // does not clear it.
                PluginHostManager.getInstance().setPluginReady(false);
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                float currentY = ev.getY();
                // Absolute deltas are summed, so back-and-forth motion adds up instead of
                // cancelling out.
                totalDx += Math.abs(currentX - lastX);
                totalDy += Math.abs(currentY - lastY);
                lastX = currentX;
                lastY = currentY;
                LogUtils.d("wyw","IsBeingDragged ==== " + PluginHostManager.getInstance().getPluginReady());
                if (!PluginHostManager.getInstance().getPluginReady()) {
                    if (totalDx > 20 || totalDy > 20) {
                        //用户当前行为是否是水平或垂直滑动
                        double angle = Math.atan2(totalDy, totalDx);
                        LogUtils.d("wyw","angle ==== " + angle);
                        // Both totals are non-negative, so the angle lies between 0 and 90
                        // degrees. For example, totals of 30 and 10 give about 18.4 degrees
                        // (horizontal) and 10 and 30 give about 71.6 (vertical). Totals of 25 and
                        // 25 give 45, which leaves the direction at none for the rest of the
                        // gesture.
                        double theta = angle * (180 / Math.PI);
                        LogUtils.d("wyw","theta ==== " + theta);
                        if (theta < 30) {
                            direction = DIRECTION_HORIZONTAL;
                        } else if (theta > 60) {
                            direction = DIRECTION_VERTICAL;
                        } else {
                            direction = DIRECTION_NONE;
                        }
                        PluginHostManager.getInstance().setPluginReady(true);
                    }
                }
                //水平滑动时禁止父控件拦截，垂直滑动时交由父控件处理
                switch (direction) {
                    case DIRECTION_NONE:
                        break;
                    case DIRECTION_HORIZONTAL:
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return super.dispatchTouchEvent(ev);
                    case DIRECTION_VERTICAL:
                        //将事件交由父控件处理，如果父控件使用这个Touch的话，则自己的touch失效
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return super.dispatchTouchEvent(ev);
                    default:
                        break;
                }
                break;

        }
        return super.dispatchTouchEvent(ev);
    }
}
