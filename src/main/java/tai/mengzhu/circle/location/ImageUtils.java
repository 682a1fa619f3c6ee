/*
 * The photo preview's image steps. process fakes a lower definition by shrinking the image and
 * enlarging it again, using AppData's blur level. addWatermark paints an image file into the
 * bottom-right corner of a copy. merge passes straight to the picker library. saveToAlbum writes a
 * JPEG and asks the media scanner to index it. Each step returns a new bitmap, or returns its
 * input unchanged when it cannot act.
 */
package tai.mengzhu.circle.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The photo preview's image steps: the lower-definition copy, the watermark image, the overlay
 * merge and the save to the album.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The non-HD copy: bitmap scaled down to AppData's blurriness (a percentage, 1 to 99) and
     * back up to its size. 100 or more, or an unknown (negative) blurriness, keeps bitmap as is.
     */
    public static Bitmap process(Bitmap bitmap) {
        // Read at call time, so a blur level fetched later takes effect on the next call.
        int percent = AppData.INSTANCE.getBlurriness();
        if (bitmap == null || percent < 1 || percent >= 100) {
            return bitmap;
        }
        // Integer division truncates: a 1000×750 photo at 30 becomes 300×225, and Math.max keeps a
        // tiny image from going below 1×1. Filtering is on for both scalings, which softens the
        // lost detail into blur.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * percent / 100),
                Math.max(1, bitmap.getHeight() * percent / 100), true);
        // Enlarging the small copy back to the input's dimensions keeps the size the same while
        // the lost detail shows as blur.
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * A copy of source with the image at watermarkPath drawn in its bottom-right corner, size dp
     * high (its width keeps the image's proportions) and size / 2 dp from the edges. Without that
     * image file, source is returned as is.
     */
    public static Bitmap addWatermark(Context context, Bitmap source, String watermarkPath, int size) {
        // A path that is not an existing regular file gives no mark. decodeFile also returns null
        // for an undecodable image. In both cases source is returned.
        Bitmap mark = new File(watermarkPath).isFile() ? BitmapFactory.decodeFile(watermarkPath) : null;
        if (source == null || mark == null) {
            return source;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // size is in dp: size 40 at density 3 gives a mark 120 px high and a margin of 60 px.
        int height = Math.round(size * density);
        // The width keeps the mark's aspect ratio: a 200×100 mark drawn 120 px high is 240 px
        // wide.
        int width = Math.round(height * mark.getWidth() / (float) mark.getHeight());
        int margin = Math.round(size * density / 2);
        // Drawing into a mutable ARGB copy leaves source untouched.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        int right = result.getWidth() - margin;
        int bottom = result.getHeight() - margin;
        // A null source rectangle draws the whole mark scaled into the destination rectangle, and
        // FILTER_BITMAP_FLAG smooths that scaling.
        new Canvas(result).drawBitmap(mark, null, new Rect(right - width, bottom - height, right, bottom),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * A new bitmap: source with mark (a captured overlay of the shown picture) stretched over it.
     */
    public static Bitmap merge(Bitmap source, Bitmap mark) {
        return app.picker.media.ImageUtils.mergeBitmap(source, mark);
    }

    /**
     * Writes bitmap as a JPEG named IMG_<time>.jpg into the folder dir and has the media scanner
     * add it to the album. Returns the file's path, or null when it could not be written.
     */
    public static String saveToAlbum(Context context, Bitmap bitmap, String dir) {
        // dir must already exist: FileOutputStream does not create folders, and the IOException
        // path then returns null.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Scanning runs asynchronously, so the path is returned before the album necessarily shows
        // the file.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
        return file.getPath();
    }
}
