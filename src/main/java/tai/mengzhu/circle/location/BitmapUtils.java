/*
 * Static helpers that render a laid-out View into a new ARGB bitmap by drawing it onto a Canvas,
 * and that map a Date to its Chinese weekday name through a table.
 */
package tai.mengzhu.circle.location;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * Views drawn into bitmaps (the camera's overlays, the preview's watermark, the map snapshot) and
 * the weekday text the overlays show.
 */
public final class BitmapUtils {
    /**
     * Seven names in Calendar order, Sunday first.
     */
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private BitmapUtils() {
    }

    /**
     * Draws the view at its laid-out size into an ARGB bitmap; what the view leaves undrawn stays
     * transparent. The view must have been laid out (non-zero size).
     */
    public static Bitmap viewToBitmap(View view) {
        // Bitmap.createBitmap throws IllegalArgumentException when the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The same as viewToBitmap: what the view shows now, at its size.
     */
    public static Bitmap captureView(View view) {
        return viewToBitmap(view);
    }

    /**
     * The weekday of date, e.g. "星期一".
     */
    public static String getWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives an index from
        // 0 to 6. A Monday gives 2 - 1 = 1, which is "星期一". The day is taken in the default time
        // zone.
        return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
