/*
 * Draws one 9dp dot per page into the given layout, 10dp apart, with the first dot selected. On
 * each page change it selects the dot at position % pageCount and unselects the rest, so pager
 * positions beyond the dot count wrap around; for example, with 3 dots, position 4 selects dot 1.
 * Only onPageSelected does any work; scroll callbacks are ignored.
 */
package com.garnovan.eotvcsb.module.calling.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.boblive.host.utils.common.DpSpPxSwitch;
import com.garnovan.eotvcsb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * viewpager发生页面切换的时候，修改页面下方指示的状态
 * 
 */
public class PageIndicator implements ViewPager.OnPageChangeListener {

    // 页数
    private int pageCount = 0;
    // 选中drawable
    private int selectedDotRes = 0;
    // 非选中drawable
    private int unselectedDotRes = 0;
    // 指示点控件
    private List<ImageView> dotViews = null;

    /**
     * 初始化
     *
     * @param context
     * @param layout
     */
    public PageIndicator(Context context, LinearLayout layout, int pageCount) {
        this.pageCount = pageCount;
        dotViews = new ArrayList<ImageView>();

        selectedDotRes = R.drawable.videochat_details_btn_switch_on;
        unselectedDotRes = R.drawable.videochat_details_btn_switch_off;

        int dotSize = DpSpPxSwitch.dp2px(context, 9);

        // Dots are created in page order, so dotViews.get(j) is the dot for page j.
        for (int i = 0; i < this.pageCount; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = DpSpPxSwitch.dp2px(context, 10);
            params.height = dotSize;
            params.width = dotSize;


            if (i == 0) {
                imageView.setBackgroundResource(selectedDotRes);
            } else {
                imageView.setBackgroundResource(unselectedDotRes);
            }

            layout.addView(imageView, params);
            dotViews.add(imageView);
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (int j = 0; j < pageCount; j++) {
            // The modulo maps any pager position onto one of the pageCount dots.
            if (position % pageCount == j) {
                dotViews.get(j).setBackgroundResource(selectedDotRes);
            } else {
                dotViews.get(j).setBackgroundResource(unselectedDotRes);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
