/*
 * Draws a vertical picker from a WheelAdapter and turns it by touch. Its state is currentItem plus
 * a pixel offset. Drags and fling steps both go through turnBy, which moves currentItem one row
 * for each half row crossed and keeps offset within half a row. onDraw places rows around the
 * middle from those two values. computeScroll drives a fling frame by frame, and settle() zeroes
 * the offset when the wheel stops.
 */
package com.garnovan.eotvcsb.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A vertical wheel picker. It shows five rows of its adapter; the middle row is the picked item, drawn
 * in the value colour and size, the others in the item colour and size. Dragging or flinging turns the
 * wheel; when it stops, the row nearest the middle is picked. A cyclic wheel wraps around, a
 * non-cyclic one stops at its first and last item.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private int itemColor = 0xFF999999;
    private int valueColor = 0xFF333333;
    /**
     * Pixel text sizes, 16sp and 18sp by default; twice the larger one is the row height used
     * before layout and by onMeasure.
     */
    private int itemSize;
    private int valueSize;
    /** How far the wheel is turned past currentItem, in pixels (positive: towards the next items). */
    private float offset;
    private float lastY;
    /**
     * The fling starts at 0, so the difference between successive getCurrY values is the turn for
     * each frame.
     */
    private int lastScrollerY;
    /**
     * True only while a fling started by a touch is running. computeScroll ignores the scroller
     * otherwise, and a new touch or setCurrentItem clears it.
     */
    private boolean flinging;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        valueSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /** The picked item's index in the adapter. */
    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Out-of-range indices wrap on a cyclic wheel (-1 of 10 becomes 9) and are clamped
        // otherwise (12 of 10 becomes 9); an empty wheel ignores the call.
        int count = itemCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = wrap(index, count);
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Stopping the scroller keeps a running fling from turning the wheel away from the index
        // just set.
        scroller.forceFinished(true);
        flinging = false;
        currentItem = index;
        offset = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setItemColor(int color) {
        itemColor = color;
        invalidate();
    }

    public void setValueColor(int color) {
        valueColor = color;
        invalidate();
    }

    public void setItemSize(int px) {
        itemSize = px;
        requestLayout();
        invalidate();
    }

    public void setValueSize(int px) {
        valueSize = px;
        requestLayout();
        invalidate();
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private static int wrap(int index, int count) {
        // Adding count before the second modulo makes negative indices wrap forward: wrap(-1, 5)
        // is ((-1 % 5) + 5) % 5 = 4.
        return ((index % count) + count) % count;
    }

    private int itemHeight() {
        // After layout, the content height is split into five rows (250 px gives 50 px rows),
        // never less than 1 px, because turnBy's loops subtract one row height on each pass.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height > 0) {
            return Math.max(1, height / VISIBLE_ITEMS);
        }
        return Math.max(itemSize, valueSize) * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the widest item at the larger text size, at least getMaxLength, plus padding.
        // Height asks for five rows of twice the larger size: 18sp at a scale of 2 is 36 px,
        // giving 360 px plus padding, which resolveSize then fits to the parent's spec.
        int width = adapter == null ? 0 : adapter.getMaxLength();
        paint.setTextSize(Math.max(itemSize, valueSize));
        for (int i = 0; i < itemCount(); i++) {
            String item = adapter.getItem(i);
            if (item != null) {
                width = Math.max(width, (int) paint.measureText(item));
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        int height = Math.max(itemSize, valueSize) * 2 * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemCount();
        if (count == 0) {
            return;
        }
        int itemHeight = itemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setColor(itemColor);
        paint.setStrokeWidth(1);
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(),
                centerY - itemHeight / 2f, paint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2f, getWidth() - getPaddingRight(),
                centerY + itemHeight / 2f, paint);
        // Three rows on each side of currentItem are drawn, one more than fits, so rows sliding in
        // during a turn are already there.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = wrap(index, count);
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Rows sit one row height apart, shifted up by offset. A row is drawn as picked while
            // it is within half a row of the centre, so the highlight follows the row that has
            // come nearest the middle.
            float y = centerY + i * itemHeight - offset;
            boolean picked = Math.abs(i * itemHeight - offset) < itemHeight / 2f;
            paint.setColor(picked ? valueColor : itemColor);
            paint.setTextSize(picked ? valueSize : itemSize);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Subtracting the mean of ascent and descent centres the glyphs on y instead of
            // putting the baseline there.
            canvas.drawText(text, centerX, y - (metrics.ascent + metrics.descent) / 2f, paint);
        }
    }

    /** Turns the wheel by dy pixels, moving the picked item as rows pass the middle. */
    private void turnBy(float dy) {
        int count = itemCount();
        if (count == 0) {
            offset = 0;
            return;
        }
        int itemHeight = itemHeight();
        // With 50 px rows, an offset of 20 plus dy 40 is 60, which is over 25, so currentItem
        // advances and offset becomes 10; a large dy passes several rows in one call.
        offset += dy;
        while (offset > itemHeight / 2f) {
            if (!cyclic && currentItem >= count - 1) {
                offset = 0;
                break;
            }
            currentItem = cyclic ? wrap(currentItem + 1, count) : currentItem + 1;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2f) {
            if (!cyclic && currentItem <= 0) {
                offset = 0;
                break;
            }
            currentItem = cyclic ? wrap(currentItem - 1, count) : currentItem - 1;
            offset += itemHeight;
        }
        // Leftover offset past the first or last item is dropped, so a non-cyclic wheel cannot be
        // dragged beyond its ends even by less than half a row.
        if (!cyclic && ((currentItem == count - 1 && offset > 0) || (currentItem == 0 && offset < 0))) {
            offset = 0;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                flinging = false;
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag once the finger is down
                    // on the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                turnBy(lastY - event.getY());
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                turnBy(lastY - event.getY());
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    lastScrollerY = 0;
                    flinging = true;
                    // The velocity is negated to match turnBy's direction, and the bounds of
                    // ±MAX_VALUE/2 let friction end the fling; turnBy stops a non-cyclic wheel at
                    // its ends.
                    scroller.fling(0, 0, 0, (int) -velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!flinging) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            turnBy(y - lastScrollerY);
            lastScrollerY = y;
            postInvalidateOnAnimation();
        } else {
            flinging = false;
            // When the fling ends, the leftover offset is dropped so the picked row sits in the
            // middle.
            settle();
        }
    }

    /** Puts the picked row in the middle. */
    private void settle() {
        offset = 0;
        invalidate();
    }
}
