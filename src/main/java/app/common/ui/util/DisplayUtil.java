/*
 * Converts density-independent pixels to device pixels by scaling them with the display density.
 */
package app.common.ui.util;

import android.content.Context;

/**
 * Screen unit conversion.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /** dp in whole pixels for the context's display, rounded. */
    public static int dpToPx(Context context, int dp) {
        // For example, 10 dp at density 2.625 is 26.25, which rounds to 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
