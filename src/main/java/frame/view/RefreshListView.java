/*
 * Watches touches for a downward drag that starts at, or reaches, the top of the list. On release
 * past a set distance it sets the refreshing flag and calls the listener once. While the flag is
 * set, dispatchDraw paints a text line over the first items after the children are drawn. The
 * touch handling never consumes events itself, so the list scrolls normally throughout.
 */
package frame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView with pull-to-refresh: pulling down past the top (or {@link #startRefresh()}) shows a
 * "refreshing" line at the top and calls the {@link OnRefreshListener}; {@link #finishRefresh()}
 * ends it. Item positions are those of the adapter (no header row is added).
 */
public class RefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Converted with the display density on release: at density 3.0 the finger must travel more
     * than 180 pixels.
     */
    private static final float PULL_DISTANCE_DP = 60f;

    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private float downY = -1f;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(0xff999999);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refreshing state and asks the listener to load the first page again. */
    public void startRefresh() {
        // Calls made while refreshing are ignored, so the listener runs only once until
        // finishRefresh.
        if (refreshing) {
            return;
        }
        refreshing = true;
        invalidate();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void finishRefresh() {
        refreshing = false;
        invalidate();
    }

    private boolean atTop() {
        // An empty list counts as at the top. Otherwise the first item must be position 0, with
        // its top not above the top padding.
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1f;
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers a drag that began mid-list: the start point is taken the first time the
                // list reaches its top during the move.
                if (downY < 0 && atTop()) {
                    downY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                float pull = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (downY >= 0 && atTop() && ev.getY() - downY > pull) {
                    startRefresh();
                }
                downY = -1f;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1f;
                break;
            default:
                break;
        }
        // Every event is passed on and super's result returned, so scrolling and item clicks work
        // unchanged.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshing) {
            // ascent is negative, so a baseline at paddingTop minus ascent plus 8 puts the top of
            // the text about 8 pixels below the top padding, centred across the width.
            canvas.drawText("正在刷新...", getWidth() / 2f, getPaddingTop() - textPaint.ascent() + 8, textPaint);
        }
    }
}
