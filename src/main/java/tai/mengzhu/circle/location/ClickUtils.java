/*
 * A single global debounce: isFastClick records the time of every call, even a rejected one, and
 * reports whether that call came less than 500 ms after the previous call.
 */
package tai.mengzhu.circle.location;

/**
 * Drops a click that comes within 500 ms of the one before it, wherever it is.
 */
public final class ClickUtils {
    private static long lastClickTime;

    private ClickUtils() {
    }

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // The first call compares against 0, so it is never fast. Calls at 1000 and 1400 ms differ
        // by 400, which is under 500, so the second is fast.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
