/*
 * Builds composite bitmaps for the media picker by drawing one bitmap over another on a new
 * canvas.
 */
package app.picker.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap helpers of the media picker.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * A new bitmap: base with overlay drawn over it, the overlay stretched to cover base exactly.
     */
    public static Bitmap mergeBitmap(Bitmap base, Bitmap overlay) {
        // The result is always ARGB_8888 and the size of base, whatever config base has. Neither
        // input is changed.
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        // A null source rect draws the whole overlay, scaled into base's bounds.
        // FILTER_BITMAP_FLAG smooths that scaling.
        canvas.drawBitmap(overlay, null, new Rect(0, 0, base.getWidth(), base.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
