/*
 * Tests the photo preview screen, which reads its picture from AppData.INSTANCE instead of from
 * the intent. Before each test, photo() stores a 200x400 bitmap and blur level 50; open() launches
 * the activity and idles the main looper. The tests cover several points: how the picture is
 * fitted, the HD and watermark toggles and their flags in "sp_name_constant", and saving to the
 * public Pictures folder only after write permission is granted. A last test checks that the
 * screen finishes at once when no photo is stored. tap() sleeps before every dialog click because
 * of a click guard that counts real time.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lodneiw.bcjkw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.location.AppData;

/** The photo preview as the camera opens it, with AppData's photo. */
@RunWith(RobolectricTestRunner.class)
public class PicPreviewTest {
    /**
     * One intent with no extras serves every launch, so the activity's only input is what AppData
     * holds.
     */
    private final Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicPreviewNjfdfActivity.class);

    @Before
    public void photo() {
        AppData.INSTANCE.savePhoto(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888));
        // the dictionary's blur level: the non-HD picture is a scaled-down copy
        AppData.INSTANCE.saveBlurriness(50);
    }

    @Test
    public void fitsPhotoAndRemembersHdAndWatermarkToggles() throws Exception {
        PicPreviewNjfdfActivity activity = open();
        View container = activity.findViewById(R.id.previewContainer);
        ImageView image = activity.findViewById(R.id.previewImage);
        View watermark = activity.findViewById(R.id.watermarkLayout);
        // the picture (1:2) is taller than the container: it takes the container's height
        assertEquals(container.getHeight(), image.getLayoutParams().height);
        // For example, a container 600 px high gives an image 600 px high and 300 px wide, which
        // keeps the 200:400 ratio. The watermark layout gets the same width.
        assertEquals((int) (container.getHeight() / 2f), image.getLayoutParams().width);
        assertEquals(image.getLayoutParams().width, watermark.getLayoutParams().width);
        // With HD off, the shown bitmap is a different object from the source: the scaled-down
        // copy.
        assertNotSame(AppData.INSTANCE.getSourceBitmap(), shown(image));
        assertEquals(View.VISIBLE, watermark.getVisibility());

        // The top bar's right image opens the dialog that holds the HD, watermark and save
        // buttons.
        activity.findViewById(R.id.top_bar_right_image).performClick();
        tap(activity.findViewById(R.id.btn_hd));
        // Turning HD on shows the source bitmap object itself.
        assertSame(AppData.INSTANCE.getSourceBitmap(), shown(image));
        tap(activity.findViewById(R.id.btn_mark));
        assertEquals(View.GONE, watermark.getVisibility());
        SharedPreferences prefs = activity.getSharedPreferences("sp_name_constant", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("high_hd", false));
        assertTrue(prefs.getBoolean("watermark1", false));

        // A second launch starts from the stored flags: it shows the HD picture, hides the
        // watermark and has both buttons selected in the dialog.
        PicPreviewNjfdfActivity again = open();
        assertSame(AppData.INSTANCE.getSourceBitmap(), shown(again.findViewById(R.id.previewImage)));
        assertEquals(View.GONE, again.findViewById(R.id.watermarkLayout).getVisibility());
        again.findViewById(R.id.top_bar_right_image).performClick();
        assertTrue(again.findViewById(R.id.btn_hd).isSelected());
        assertTrue(again.findViewById(R.id.btn_mark).isSelected());
    }

    @Test
    public void savesToAlbumOnlyAfterStoragePermission() throws Exception {
        PicPreviewNjfdfActivity activity = open();
        activity.findViewById(R.id.top_bar_right_image).performClick();
        tap(activity.findViewById(R.id.btn_save));
        File dir = new File(App.getInstance().getSaveDir());
        // Before permission is given, nothing has been written and a request for
        // WRITE_EXTERNAL_STORAGE is pending.
        assertEquals(0, dir.list().length);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted on the shadow application first. The result is then delivered
        // by hand, with the request code that Robolectric recorded.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Polls up to 100 times, at 50 ms plus an idle each time (about 5 s), until the save
        // finishes the activity.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(activity.isFinishing());
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The save directory sits directly under the public Pictures directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dir.getParentFile());
        // a JPEG of the picture's size
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        // HD was never turned on in this test, yet the file has the source's full 200x400 size.
        assertEquals(200, written.getWidth());
        assertEquals(400, written.getHeight());
    }

    @Test
    public void closesWithoutPhoto() {
        AppData.INSTANCE.savePhoto(null);
        // setup() alone leaves the activity finishing when AppData holds no photo.
        assertTrue(Robolectric.buildActivity(PicPreviewNjfdfActivity.class, intent).setup().get().isFinishing());
    }

    private PicPreviewNjfdfActivity open() {
        PicPreviewNjfdfActivity activity = Robolectric.buildActivity(PicPreviewNjfdfActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Bitmap shown(ImageView image) {
        // Fails with a ClassCastException if the view holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The dialog's buttons take one click per 500 ms of real time, wherever it is. */
    private static void tap(View button) throws InterruptedException {
        // 510 ms is just past the 500 ms window, a 10 ms margin against timing jitter.
        Thread.sleep(510);
        assertNotNull(button);
        button.performClick();
        idle();
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 300 ms, so short posted delays complete
        // before the next assertion.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }
}
