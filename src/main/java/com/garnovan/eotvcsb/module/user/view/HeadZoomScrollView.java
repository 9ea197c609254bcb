/*
 * Scrolls like a ScrollView, passes each scroll change to a listener, and lets the header (the
 * first child of the content view) grow while the user drags down from the very top, then animates
 * it back on release. A drag starts zooming on its first move at scroll position 0, recording the
 * finger's y and the header's height. Later moves set the header height from that baseline, and
 * the end of the gesture springs back to it.
 */
package com.garnovan.eotvcsb.module.user.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position and, when pulled down at the top, stretches its header (the first
 * view inside its content) and lets it spring back on release.
 */
public class HeadZoomScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int left, int top, int oldLeft, int oldTop);
    }

    /**
     * Fraction of the finger's travel added to the header: a 100 px drag makes it 40 px taller.
     */
    private static final float PULL_RATIO = 0.4f;

    private OnScrollListener onScrollListener;
    private View headView;
    /**
     * Header height when the zoom began; the spring-back target.
     */
    private int headHeight;
    private float startY;
    private boolean zooming;

    public HeadZoomScrollView(Context context) {
        super(context);
    }

    public HeadZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadZoomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Turns off the platform's over-scroll effect, so a pull at the top shows only the header
        // stretch.
        setOverScrollMode(OVER_SCROLL_NEVER);
        // The header is found only when the first child is a ViewGroup with at least one child;
        // otherwise touches go straight to ScrollView.
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) getChildAt(0);
            if (content.getChildCount() > 0) {
                headView = content.getChildAt(0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (!zooming) {
                        // Zooming begins only while scrolled to the top; this first move just
                        // records the baseline and still scrolls normally.
                        if (getScrollY() == 0) {
                            zooming = true;
                            startY = ev.getY();
                            headHeight = headView.getHeight();
                        }
                        break;
                    }
                    int distance = (int) ((ev.getY() - startY) * PULL_RATIO);
                    // An upward drag (negative distance) or a header not yet laid out falls
                    // through to normal scrolling.
                    if (distance >= 0 && headHeight > 0) {
                        setHeadHeight(headHeight + distance);
                        // Consuming the event keeps ScrollView from scrolling while the header
                        // stretches.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (zooming) {
                        zooming = false;
                        springBack();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setHeadHeight(int height) {
        ViewGroup.LayoutParams params = headView.getLayoutParams();
        params.height = height;
        headView.setLayoutParams(params);
    }

    private void springBack() {
        // Nothing to animate when the header isn't taller than the baseline.
        if (headHeight <= 0 || headView.getHeight() <= headHeight) {
            return;
        }
        // Shrinks the height from its current value to the baseline over 200 ms, setting the
        // layout height on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(headView.getHeight(), headHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeadHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
