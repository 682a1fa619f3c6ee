/*
 * Keeps the last click time for each View in a static WeakHashMap, so an entry goes away once its
 * view is no longer referenced anywhere else.
 */
package tai.mengzhu.circle.location;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The time of the last accepted click on each view, for the per-view throttles.
 */
public final class ClickUtils2 {
    private static final Map<View, Long> lastClickTimes = new WeakHashMap<>();

    private ClickUtils2() {
    }

    public static long getLastClickTime(View view) {
        Long time = lastClickTimes.get(view);
        // A view not yet seen reads as 0, and any real currentTimeMillis value is far past that.
        return time == null ? 0 : time;
    }

    public static void setLastClickTime(View view, long time) {
        lastClickTimes.put(view, time);
    }
}
