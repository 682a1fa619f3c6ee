/*
 * Tests the camera tab of MainActivity with camera, storage and location permissions granted.
 * openCameraTab resets AppData's altitude, temperature, blur level and photo and MainActivity's
 * consent flag. It then builds MainActivity, selects tab 1 and keeps the CameraFragment's view in
 * page, and close() destroys the activity after every test. The template tests choose a template
 * in the dialog, accept the consent prompt, feed a GPS fix through the shadow LocationManager and
 * then poll with waitFor while server answers arrive. Results are read from several places: the
 * overlay texts, the stored "least_key" list, AppData's source bitmap and the intents started.
 */
package tai.mengzhu.circle.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.zero.magicshow.core.widget.MagicCameraView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.picker.media.PickerActivity;
import io.reactivex.plugins.RxJavaPlugins;
import app.picker.model.MediaItem;
import tai.mengzhu.circle.MainActivity;
import tai.mengzhu.circle.StandIn;
import tai.mengzhu.circle.Views;
import tai.mengzhu.circle.activty.PicPreviewNjfdfActivity;
import tai.mengzhu.circle.location.AppData;
import tai.mengzhu.circle.location.BitmapUtils;

/** The camera tab, opened from MainActivity with camera, storage and location granted. */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View page;

    @Before
    public void openCameraTab() {
        StandIn.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // AppData is one shared instance, so values left by an earlier test are cleared before
        // each build.
        AppData.INSTANCE.setAltitude(0);
        AppData.INSTANCE.setTemperature(null);
        AppData.INSTANCE.saveBlurriness(-1);
        AppData.INSTANCE.savePhoto(null);
        // With consent off, choosing a template in each test brings up the prompt with 同意并不再提醒.
        MainActivity.setConsentGiven(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        ((QMUITabSegment) activity.findViewById(R.id.tabSegment)).selectTab(1);
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // page stays null if no CameraFragment is attached, and each test then fails at its
            // first lookup.
            if (fragment instanceof CameraFragment) page = fragment.requireView();
        }
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void chosenTemplateShowsServerAltitudeAndIsMergedIntoShotAndPick() throws Exception {
        activity.getSharedPreferences("sp_name_constant", Context.MODE_PRIVATE).edit()
                .putString("least_key", "[" + R.mipmap.img_tong_2 + "," + R.mipmap.img_tong_1 + "]").commit();
        page.findViewById(R.id.qib_elevation).performClick();
        idle();
        RecyclerView icons = activity.findViewById(R.id.rv_list);
        // The templates tab lists all four templates in their fixed order, whatever the stored
        // recent list holds.
        assertEquals(Arrays.asList(R.mipmap.img_tong_1, R.mipmap.img_tong_2, R.mipmap.img_tong_3, R.mipmap.img_tong_4),
                ((BaseQuickAdapter<?, ?>) icons.getAdapter()).getData());
        activity.findViewById(R.id.btn_least).performClick();
        idle();
        // the recent tab lists the stored templates newest first
        assertEquals(Arrays.asList(R.mipmap.img_tong_1, R.mipmap.img_tong_2), ((BaseQuickAdapter<?, ?>) icons.getAdapter()).getData());
        // Position 1 on the recent tab is img_tong_2.
        icons.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img).performClick();
        idle();
        Views.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意并不再提醒");
        idle();
        // between the stand-in's elevation grid points (35|40 N, 105|115 E): (1800 + 80 + 1400 + 800) / 4 m
        sendFix();
        View overlay = page.findViewById(R.id.template_tong_2);
        TextView weather = overlay.findViewById(R.id.tv_temp_tong_2_weather);
        waitFor(() -> overlay.getVisibility() == View.VISIBLE && weather.getText().toString().endsWith("℃"));
        // The four heights add up to 4080, and 4080 / 4 = 1020 m, shown with one decimal and an M
        // as 1020.0M.
        assertEquals("1020.0M", ((TextView) overlay.findViewById(R.id.tv_temp_12)).getText().toString());
        // the stand-in's nearest weather city to the fix is 西安: 14 ℃, code 53
        assertTrue(weather.getText().toString().endsWith("霾14℃"));
        // The stored list runs oldest first, and the chosen id moves to its end without a
        // duplicate: [tong_2, tong_1] becomes [tong_1, tong_2].
        assertEquals("[" + R.mipmap.img_tong_1 + "," + R.mipmap.img_tong_2 + "]",
                activity.getSharedPreferences("sp_name_constant", Context.MODE_PRIVATE).getString("least_key", ""));
        // The template list is gone from the activity once a template has been applied.
        assertNull("the dialog closes", activity.findViewById(R.id.rv_list));

        // legacy graphics: a bitmap's description lists what was drawn into it
        String overlayDrawn = shadowOf(BitmapUtils.viewToBitmap(overlay)).getDescription();
        // The shot must start the preview, with the overlay drawn into the bitmap that AppData
        // holds.
        page.findViewById(R.id.tvTake).performClick();
        // awaitStarted polls, because the preview may start only after the shot is processed off
        // the main thread.
        assertEquals(PicPreviewNjfdfActivity.class.getName(), awaitStarted().getComponent().getClassName());
        Bitmap shot = AppData.INSTANCE.getSourceBitmap();
        assertTrue(shadowOf(shot).getDescription().contains(overlayDrawn));

        page.findViewById(R.id.qib_gallery).performClick();
        // The gallery button starts the picker. The test answers it with RESULT_OK and one
        // MediaItem.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), pick.getComponent().getClassName());
        File image = new File(activity.getCacheDir(), "picked.png");
        // ImageIO writes a real 40x30 PNG on the JVM, so the picked path points to a decodable
        // file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
        MediaItem item = new MediaItem();
        item.setPath(image.getPath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PickerActivity.EXTRA_ITEMS, new ArrayList<>(Arrays.asList(item))));
        assertEquals(PicPreviewNjfdfActivity.class.getName(), awaitStarted().getComponent().getClassName());
        Bitmap picked = AppData.INSTANCE.getSourceBitmap();
        assertEquals(40, picked.getWidth());
        // The picked bitmap must come from this path and must also have the overlay drawn in.
        assertTrue(shadowOf(picked).getDescription().contains(image.getPath()));
        assertTrue(shadowOf(picked).getDescription().contains(overlayDrawn));
    }

    @Test
    public void aTemplateChosenWithTheServerDownKeepsTheOverlayHiddenAndTheErrorHandled() throws Exception {
        // Collects errors that RxJava could not deliver to a subscriber instead of letting its
        // default handler throw. The test expects none.
        List<Throwable> undelivered = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        String host = System.getProperty("circle.host");
        // Points circle.host at loopback port 1 so the app's calls fail. The finally block
        // restores the setting and RxJava's handler even when an assertion fails.
        System.setProperty("circle.host", "http://127.0.0.1:1");
        try {
            page.findViewById(R.id.qib_elevation).performClick();
            idle();
            ((RecyclerView) activity.findViewById(R.id.rv_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
            idle();
            Views.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意并不再提醒");
            idle();
            sendFix();
            // Stops once an undelivered error appears or the app logs a message starting with
            // "RxHttp: java" under the tag TAG.
            waitFor(() -> !undelivered.isEmpty() || ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.startsWith("RxHttp: java")));
            assertEquals(Collections.emptyList(), undelivered);
            // With the request failed, the chosen template's overlay stays GONE.
            assertEquals(View.GONE, page.findViewById(R.id.template_tong_1).getVisibility());
        } finally {
            System.setProperty("circle.host", host);
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void flashTogglesOnBackCameraAndIsRefusedOnFront() throws Exception {
        View flash = page.findViewById(R.id.qib_flash);
        flash.performClick();
        assertTrue(flash.isSelected());
        page.findViewById(R.id.qib_switch).performClick();
        // The camera view is the first child of fl_bg_camera, and after the switch its engine must
        // report front-facing.
        MagicCameraView2 camera = (MagicCameraView2) ((ViewGroup) page.findViewById(R.id.fl_bg_camera)).getChildAt(0);
        assertTrue(camera.getCameraEngine2().cameraParams().frontFacing);
        assertFalse("switching to the front turns the flash off", flash.isSelected());
        Thread.sleep(850); // a button takes one click per 800 ms of real time
        flash.performClick();
        assertEquals("闪光灯只支持后置摄像头", ShadowToast.getTextOfLatestToast());
        assertFalse(flash.isSelected());
    }

    private void sendFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 37.5 N, 110 E lies inside the grid cell 35|40 N, 105|115 E that the altitude answer
        // averages over.
        fix.setLatitude(37.5);
        fix.setLongitude(110);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private Intent awaitStarted() throws InterruptedException {
        // peek leaves the intent in the queue, so getNextStartedActivity can still return it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }


    /** Idles the main looper until done, for at most about 5 s of real time (the stand-in answers on other threads). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of a 50 ms sleep and a 300 ms looper idle.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }
}
