package frame.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Wraps a click listener and drops a click that comes sooner than the interval after the last one
 * it let through (double taps that would start a screen or send a request twice).
 */
public class ThrottledClickListener implements View.OnClickListener {

    private static final int DEFAULT_INTERVAL_MS = 1000;

    private final View.OnClickListener target;
    private final long intervalMs;
    private long lastClickTime = -1;

    public ThrottledClickListener(View.OnClickListener target) {
        this(target, DEFAULT_INTERVAL_MS);
    }

    public ThrottledClickListener(View.OnClickListener target, int intervalMs) {
        this.target = target;
        this.intervalMs = intervalMs;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < intervalMs) {
            return;
        }
        lastClickTime = now;
        if (target != null) {
            target.onClick(view);
        }
    }
}
