/*
 * Keeps one horizontal offset, scrollX, and on each layout pass adds every adapter row as a child,
 * shifted left by that offset. Dragging and setSelection move all children through scrollBy, which
 * clamps the offset between 0 and the content width minus the inner width. A gesture is
 * intercepted only once it moves past the touch slop, so taps still reach the rows. A tap that
 * ends on this view is matched to a child by its x position and reported through performItemClick.
 * Adapter changes request a new layout through the registered observer.
 */
package com.garnovan.eotvcsb.module.date.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * An AdapterView that lays its rows out left to right, each as wide as it wants and as high as the view, and scrolls
 * them sideways by dragging. A tap on a row that does not handle clicks itself goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels scrolled from the left edge of the content, kept within 0..maxScroll() by scrollBy.
     */
    private int scrollX;
    /**
     * Sum of the rows' measured widths, set at the end of each layout; maxScroll depends on it.
     */
    private int contentWidth;
    private float downX;
    private float lastX;
    private boolean dragging;
    /**
     * Distance in pixels a finger must move before a touch counts as a drag.
     */
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its later changes no longer relayout this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts scrolled to the left edge.
        scrollX = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the row at position is the first one shown. */
    @Override
    public void setSelection(int position) {
        // Positions are child indexes. Every row is a child, so any adapter position in range
        // works; any other position does nothing.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        // Example: with left padding 10, scrollX 0 and the row's left edge at 310, this scrolls by
        // 300, clamped to maxScroll.
        scrollBy(getChildAt(position).getLeft() - getPaddingLeft());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every child is dropped and each row is rebuilt through getView with no convertView, so
        // each layout pass binds all rows anew.
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        // Rows get exactly the inner height; a negative height left by large padding is raised to
        // 0.
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY);
        int x = getPaddingLeft();
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            // A positive layout width is used exactly. WRAP_CONTENT or MATCH_PARENT lets the row
            // measure itself with no width limit.
            int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, heightSpec);
            int w = child.getMeasuredWidth();
            // Rows are placed already shifted by scrollX, so the scroll position survives
            // relayouts.
            child.layout(x - scrollX, getPaddingTop(), x - scrollX + w, getPaddingTop() + child.getMeasuredHeight());
            x += w;
        }
        contentWidth = x - getPaddingLeft();
        // scrollBy(0) re-clamps scrollX against the new content width. For example, after rows
        // were removed the view moves back so no gap shows at the right.
        scrollBy(0);
    }

    private int maxScroll() {
        // Example: content 900 wide in a view 400 wide with 20 padding on each side gives 900 -
        // 360 = 540; content narrower than the inner width gives 0.
        return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private void scrollBy(int dx) {
        int target = Math.max(0, Math.min(maxScroll(), scrollX + dx));
        int moved = target - scrollX;
        if (moved != 0) {
            for (int i = 0; i < getChildCount(); i++) {
                // Children are shifted rather than laid out again, so a drag needs no measure
                // pass.
                getChildAt(i).offsetLeftAndRight(-moved);
            }
            scrollX = target;
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger moves past the slop the gesture is taken from the child and
                // onTouchEvent receives the rest; below the slop the child keeps the touch.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = event.getX();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving left (x falling) gives a positive dx and scrolls the content
                    // left. lastX is updated so each move scrolls only by the change since the
                    // previous event.
                    scrollBy((int) (lastX - event.getX()));
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never passed the slop counts as a tap; the child under the
                // finger is found by comparing x with its left and right edges.
                if (!dragging) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                dragging = false;
                return true;
            default:
                // Other actions, such as cancel, end any drag.
                dragging = false;
                return true;
        }
    }
}
