/*
 * Tests the first page of MainActivity: the measure mode buttons and their cooldown, and the map
 * style dialog with and without a loaded map. It also covers the one-to-thirty-minute auto measure
 * interval, stored altitudes, and the address and altitude shown from delivered location fixes.
 * Most tests call start, which builds the activity, idles 300 ms and finds the MeasureFragment
 * view; the activity field is set only by then. AppData.INSTANCE is shared by all tests, so values
 * a test puts there are reset, and location requests end after every test.
 */
package tai.mengzhu.circle.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.Views.click;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lodneiw.bcjkw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import tai.mengzhu.circle.LocationTest;
import tai.mengzhu.circle.MainActivity;
import tai.mengzhu.circle.StandIn;
import tai.mengzhu.circle.ad.AdConfig;
import tai.mengzhu.circle.entity.AltitudeBean;
import tai.mengzhu.circle.location.AppData;
import tai.mengzhu.circle.location.ClickUtils;
import tai.mengzhu.circle.location.ClickUtils2;
import tai.mengzhu.circle.location.LocationUtil;

/** The measure tab (首页), the first page of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MeasureFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        StandIn.server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // The mode buttons start location requests: end them with this test, as a later page would.
        AppData.INSTANCE.hideLoading();
        LocationUtil.Companion.getInstance().release();
    }

    private View page() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeasureFragment) return f.requireView();
        }
        throw new AssertionError("no measure page");
    }

    /**
     * Advances the main looper's clock by millis and runs whatever falls due; the polling loops
     * step it 20 ms at a time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void modeButtonsSwitchModesAndModeTwoIsRefusedInItsCooldown() {
        View page = start();
        View one = page.findViewById(R.id.tv_mode_one), two = page.findViewById(R.id.tv_mode_two);
        // Mode one is selected when the page opens.
        assertTrue(one.isSelected());
        page.findViewById(R.id.tv_mode_two).performClick();
        assertTrue(two.isSelected());
        assertFalse(one.isSelected());
        page.findViewById(R.id.ib_measure).performClick(); // forwards to the measure button: mode 1
        assertTrue(one.isSelected());
        page.findViewById(R.id.tv_measure_two).performClick(); // mode 2 again, within its cooldown
        assertTrue(one.isSelected());
        assertFalse(two.isSelected());
    }

    @Test
    public void styleConfirmedOnLoadedMapIsApplied() {
        View page = start();
        TextView style = page.findViewById(R.id.btnStyleMap);
        style.performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Gives the style change 100 ms of looper time to apply before the label is read.
        idle(100);
        assertEquals("影像地图", style.getText().toString());
        // No toast at all: with the map loaded, the 地图加载中 warning must not appear.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void styleConfirmedBeforeMapLoadsShowsToast() {
        // A measure page whose window is not attached yet: its map has not loaded.
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        MeasureFragment fragment = new MeasureFragment();
        // commitNow adds the page at once, so its view exists for the lookup below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView style = fragment.requireView().findViewById(R.id.btnStyleMap);
        style.performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("地图加载中，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The label keeps 矢量地图, the style it started with.
        assertEquals("矢量地图", style.getText().toString());
    }

    @Test
    public void autoMeasureTakesOneToThirtyMinutes() {
        AdConfig.adsDisabled = false; // with ads on, an accepted time asks for consent first
        View page = start();
        openAutoTime(page);
        EditText time = activity.findViewById(R.id.et_time);
        // Empty and decimal input are rejected as unreadable; 0 and 31 are whole numbers outside 1
        // to 30. The bounds 1 and 30 are accepted below.
        String[][] answers = {{"", "请重新输入"}, {"1.5", "请重新输入"}, {"0", "不能小于1且不能大于30"}, {"31", "不能小于1且不能大于30"}};
        for (String[] answer : answers) {
            confirmTime(time, answer[0]);
            // The input is the assertion message, so a failure names the value that was checked.
            assertEquals(answer[0], answer[1], ShadowToast.getTextOfLatestToast());
        }
        confirmTime(time, "1"); // asks for consent; 拒绝 keeps the time dialog open
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拒绝");
        // et_time is still in the window, so the time dialog stayed open.
        assertNotNull(activity.findViewById(R.id.et_time));
        confirmTime(time, "30");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意并不再提醒");
        // Agreeing closes the dialog with 30 accepted.
        assertNull(activity.findViewById(R.id.et_time));
        openAutoTime(page); // the dialog shows the interval it was given
        assertEquals("30", ((EditText) activity.findViewById(R.id.et_time)).getText().toString());
    }

    private void openAutoTime(View page) {
        // Zeroes the static time ClickUtils keeps, as confirmTime does for its button, so a second
        // open in one test counts as a fresh tap.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        page.findViewById(R.id.tv_auto_time).performClick();
    }

    private void confirmTime(EditText time, String text) {
        time.setText(text);
        View confirm = activity.findViewById(R.id.tv_confirm);
        ClickUtils2.setLastClickTime(confirm, 0L); // the button takes one tap per 800 ms
        confirm.performClick();
    }

    @Test
    public void switchAnswerEmptiesStoredAltitudesAndReloads() throws InterruptedException {
        AltitudeBean stored = new AltitudeBean();
        // The stored 123.4 must be discarded: after loading, the table is empty and the page shows
        // AppData's 56.0 with 米 appended.
        stored.setAltitude("123.4");
        stored.save();
        AppData.INSTANCE.setAltitude(56.0); // shown once no altitude is stored
        try {
            TextView altitude = start().findViewById(R.id.tv_altitude);
            // Polls up to 200 rounds of 20 ms looper time plus 20 ms real sleep, about 4 s of
            // each, until the placeholder -- is replaced.
            for (int i = 0; i < 200 && altitude.getText().toString().equals("--"); i++) {
                idle(20);
                Thread.sleep(20);
            }
            assertTrue(LitePal.findAll(AltitudeBean.class).isEmpty());
            assertEquals("56.0米", altitude.getText().toString());
        } finally {
            // AppData outlives the test, so the altitude goes back to 0.0 even when an assertion
            // fails.
            AppData.INSTANCE.setAltitude(0.0);
        }
    }

    @Test
    public void firstMeasureShowsItsAddressAndTheCameraFollowsEachFix() throws Exception {
        // Clears the address and city AppData kept from earlier tests, so the first fix is what
        // the page shows.
        AppData.INSTANCE.setAddress("");
        AppData.INSTANCE.setCity(null);
        View page = start();
        page.findViewById(R.id.ib_measure).performClick();
        // the camera page listens for fixes too: its elevation answer must not drop the running request's geocoder
        LocationTest.deliverFix(30.25, 120.15, 0);
        TextView shown = page.findViewById(R.id.tv_address);
        for (int i = 0; i < 200 && !shown.getText().toString().startsWith("位置：浙"); i++) {
            idle(20);
            Thread.sleep(20);
        }
        assertEquals("位置：浙江省杭州市西湖区", shown.getText().toString());
        List<AltitudeBean> stored = LitePal.findAll(AltitudeBean.class);
        // The newest altitude row, last in the list, records the fix's city.
        assertEquals("杭州市", stored.get(stored.size() - 1).getCity());

        idle(1000); // updates come at most once a second
        LocationTest.deliverFix(37.5, 110, 0); // the stand-in's elevation there: 1020 m
        // Waits for the second fix's altitude to reach AppData.
        for (int i = 0; i < 200 && AppData.INSTANCE.getAltitude() != 1020.0; i++) {
            idle(20);
            Thread.sleep(20);
        }
        assertEquals(1020.0, AppData.INSTANCE.getAltitude(), 0);
    }

    private View start() {
        // setup creates, starts, resumes and shows the activity; 300 ms of looper time then lets
        // the first page settle before it is looked up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        return page();
    }
}
