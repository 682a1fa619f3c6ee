/*
 * Tests the weather screen against the shared server from StandIn. Each test builds the activity
 * with start() and then waits for a text to fill: the server answers on other threads, while the
 * results are applied on the main looper, and await() alternates idling with short sleeps to cover
 * both. Cities are picked either through the picker dialog's list or through its private listener.
 * Picks are read back from the "weather_radar" preferences.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lodneiw.bcjkw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.AddressEntity;
import tai.mengzhu.circle.StandIn;
import tai.mengzhu.circle.Views;
import tai.mengzhu.circle.view.VProgressView;

/** The weather screen (实时温度) against the stand-in weather API. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    static {
        // Set when this class loads, so the setting is in place before any test here reaches
        // Retrofit.
        System.setProperty("java.vm.name", "Dalvik"); // Retrofit calls back on the main looper
    }

    private SswdJdkjfdActivity activity;

    @Before
    public void setUp() {
        StandIn.server();
    }

    @Test
    public void storedCityWeatherShows() {
        start();
        awaitText(R.id.tv_cw);
        // With no stored city, the screen shows 北京. Its answer gives 12℃ for tv_cw and 10℃ for
        // tv_tg.
        assertEquals("北京", text(R.id.tv_city));
        assertEquals("12℃", text(R.id.tv_cw));
        assertEquals("10℃", text(R.id.tv_tg));
        VProgressView gauge = activity.findViewById(R.id.vp_current);
        assertEquals(32f, gauge.getCurrentCount(), 0f);
        assertEquals(60f, gauge.getMaxCount(), 0f);
    }

    @Test
    public void pickedCityWithCodeIsSavedAndShown() {
        start();
        awaitText(R.id.tv_cw);
        Dialog picker = openPicker();
        // pick() searches the dialog for its first ListView each time, so after 广东 is picked, that
        // list must offer 广州.
        pick(picker, "广东");
        pick(picker, "广州");
        // Waiting for 26℃ covers the server round trip for the new city code.
        await(() -> text(R.id.tv_cw).equals("26℃"));
        assertEquals("广州", text(R.id.tv_city));
        assertEquals("28℃", text(R.id.tv_tg));
        // The code, the city and the province are each stored under their own key.
        assertEquals("101280101", prefs().getString("weather_city_num", null));
        assertEquals("广州", prefs().getString("weather_city", null));
        assertEquals("广东", prefs().getString("weather_province", null));
    }

    @Test
    public void pickWithoutCodeKeepsCityAndPickWithoutCityIsRefused() {
        start();
        awaitText(R.id.tv_cw);
        // The picker's private listener is taken by reflection to send picks the list cannot
        // produce: an area with no code, then one with no city.
        OnAddressPickedListener listener = ReflectionHelpers.getField(openPicker(), "listener");
        AddressEntity area = new AddressEntity("海外");
        listener.onAddressPicked(area, area, null);
        idle();
        // A pick without a code stores nothing and leaves 北京 on screen.
        assertNull(prefs().getString("weather_city_num", null));
        assertEquals("北京", text(R.id.tv_city));
        listener.onAddressPicked(area, null, null);
        // The refusal is shown as a dialog, so the latest dialog is searched for the text.
        assertNotNull(Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "暂不支持该地区查询"));
    }

    @Test
    public void serverErrorShowsToast() {
        // commit writes synchronously, so start() already reads 南京 and its code.
        prefs().edit().putString("weather_city", "南京").putString("weather_city_num", "101190101").commit(); // no weather data: 404
        start();
        // The toast text is null until some toast has been shown.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("天气查询错误！", ShadowToast.getTextOfLatestToast());
        // After the error, the stored city name is still shown.
        assertEquals("南京", text(R.id.tv_city));
    }

    private void start() {
        activity = Robolectric.buildActivity(SswdJdkjfdActivity.class).setup().get();
    }

    /** A tap on the city shows the ad, then the city picker. */
    private Dialog openPicker() {
        activity.findViewById(R.id.tv_city).performClick();
        idle();
        // The picker is the latest dialog, opened after the ad.
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(Dialog picker, String name) {
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // Clicks with a null view, passing i as both the position and the id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails with the missing name instead of passing silently.
        throw new AssertionError(name + " is not listed");
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("weather_radar", Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void awaitText(int id) {
        await(() -> text(id).length() > 0);
    }

    /** Lets the main looper run until done, waiting up to 5 s for the server's answer. */
    private static void await(BooleanSupplier done) {
        // Up to 250 rounds of an idle and a 20 ms sleep, about 5 s. On timeout the loop ends
        // quietly, and the assertions that follow report the failure.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever was posted after the condition became true.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: returns the first view of the given type, or null if the tree holds none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

}
