/*
 * Drives MainActivity's location flow under Robolectric: the privacy consent dialog, the queue
 * that lets one request run at a time, and the fix written into AppData and announced over
 * EventBus. It also covers the dialogs for switched-off providers, refused updates and refused
 * permissions. Each test starts with consent withdrawn, both permissions granted, both providers
 * on, and this object subscribed so every EventBusBean lands in events. Fixes reach the app
 * through deliverFix, which answers the running request's geocoder and then simulates a location;
 * awaitLocationEvents then pumps the main looper until the expected events arrive.
 */
package tai.mengzhu.circle;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.*;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.*;

import tai.mengzhu.circle.entity.event.EventBusBean;
import tai.mengzhu.circle.location.AppData;
import tai.mengzhu.circle.location.LocationUtil;

/** Location: consent, the request queue, the fix into AppData and event 10001, error dialogs, provider off. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * Filled by onEvent; tests read it by index, so its order is the order in which events were
     * posted.
     */
    private final List<EventBusBean> events = Collections.synchronizedList(new ArrayList<>());
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private LocationManager manager;

    @Before
    public void setUp() {
        StandIn.server(); // destroying MainActivity creates the OSS deleter, which must point at the stand-in
        // Consent is withdrawn before every test, so each one starts at the dialog.
        MainActivity.setConsentGiven(false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are on, so requests reach the location manager unless a test switches
        // them off.
        providers(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Drops the camera page's elevation listener, whose answer would overwrite the fix's altitude.
        LocationUtil.Companion.getInstance().release();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // The activity is destroyed and the LocationUtil singleton released, so no listener or
        // geocoder is carried into the next test.
        controller.pause().stop().destroy();
        LocationUtil.Companion.getInstance().release();
    }

    @Subscribe
    public void onEvent(EventBusBean event) {
        events.add(event);
    }

    @Test
    public void agreeingRunsTheRequestAndStopsTheAsking() throws Exception {
        AppData data = AppData.INSTANCE;
        data.setCity(null);
        data.setAddress(null);
        Dialog consent = consent(7);
        assertTrue(consent.isShowing());
        find(consent, "同意并不再提醒").performClick();
        assertFalse(consent.isShowing());

        deliverFix(30.25, 120.15, 52.5);
        awaitLocationEvents(1);
        // The event carries the request code and the extra value passed to the consent call.
        assertEquals(7, events.get(0).getPosition());
        assertEquals("p", events.get(0).getObject1());
        assertEquals("30.25", data.getLatitude());
        assertEquals("120.15", data.getLongitude());
        // The address is the admin area, locality and sub-locality from the geocoder joined
        // without separators, and the city is the locality alone.
        assertEquals("浙江省杭州市西湖区", data.getAddress());
        assertEquals("杭州市", data.getCity());
        assertEquals(52.5, data.getAltitude(), 0);

        // Once consent is given, the next consent call shows no dialog and runs its request
        // directly; no new fix is delivered before the second event is awaited.
        int dialogs = ShadowDialog.getShownDialogs().size();
        consent(8);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        awaitLocationEvents(2);
        assertEquals(8, events.get(1).getPosition());
    }

    @Test
    public void refusingQueuesNothingAndAsksAgainNextTime() {
        Dialog consent = consent(7);
        find(consent, "拒绝").performClick();
        assertFalse(consent.isShowing());
        // Refusing leaves no listener on the location manager, so no request was started.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        Dialog again = consent(7);
        // The next call builds a new dialog instead of reusing the dismissed one.
        assertNotSame(consent, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void aSecondRequestWaitsForTheFirstAndUnknownAltitudeOrDistrictIsLeftOut() throws Exception {
        AppData.INSTANCE.setAltitude(99);
        request(1);
        request(2);
        // The first request is running, so only the second one waits in the queue.
        assertEquals(1, queue().size());

        // With Double.MIN_VALUE as altitude and no district, the stored altitude becomes 0 rather
        // than keeping 99, and the address ends at the city.
        deliverFix(30.25, 120.15, Double.MIN_VALUE, null);
        // Both requests are answered by that one fix, in the order they were made.
        awaitLocationEvents(2);
        assertEquals(1, events.get(0).getPosition());
        assertEquals(2, events.get(1).getPosition());
        assertTrue(queue().isEmpty());
        assertEquals(0.0, AppData.INSTANCE.getAltitude(), 0);
        assertEquals("浙江省杭州市", AppData.INSTANCE.getAddress());
    }

    @Test
    public void bothProvidersOffAsksToOpenTheSettingsAndTheQueueGoesOn() throws Exception {
        providers(false);
        request(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(hasText(dialog, "检测到未开启定位服务，请开启定位服务"));
        find(dialog, "去开启").performClick();
        // The button opens the system's location source settings; the failed request must not
        // block the queue, as assertNextRequestRuns then checks.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNextRequestRuns();
    }

    @Test
    @Config(shadows = RevokedLocationManager.class)
    public void anotherErrorShowsTheRetryMessage() {
        // The shadow throws SecurityException from requestLocationUpdates, which ends in the
        // generic retry dialog and leaves nothing queued.
        request(1);
        assertTrue(hasText(ShadowDialog.getLatestDialog(), "获取经纬度出现异常，请稍后重试或联系客服"));
        assertTrue(queue().isEmpty());
    }

    @Test
    public void providersSwitchedOffWhileRunningPost10010AndEndTheRequest() throws Exception {
        request(1);
        request(2);
        // While request 1 runs and request 2 waits, a loading dialog is shown.
        assertTrue(hasText(ShadowDialog.getLatestDialog(), "获取中..."));
        Dialog loading = ShadowDialog.getLatestDialog();
        providers(false);
        // Switching the providers off mid-request must post exactly one event, tagged 10010. The
        // message may come as a toast or a dialog, so either is accepted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertEquals(10010, events.get(0).getTag());
        String message = "检测到定位服务已关闭，请开启定位服务";
        assertTrue(message.equals(ShadowToast.getTextOfLatestToast()) || hasText(ShadowDialog.getLatestDialog(), message));
        assertFalse(loading.isShowing());
        assertTrue("the queued request ran", queue().isEmpty());
        // Events from the switch-off are cleared so the next request's event is counted from zero.
        events.clear();
        assertNextRequestRuns();
    }

    @Test
    public void aRefusedPermissionEndsTheRequestAndTheNextOneAsksAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        request(1);
        // A denied answer ends the request with the same retry dialog used for other errors.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertTrue(hasText(ShadowDialog.getLatestDialog(), "获取经纬度出现异常，请稍后重试或联系客服"));

        // Nothing was granted, so the second request asks for the permission again.
        request(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        // Permissions are granted in the shadow first, so the app's own checks after the answer
        // agree with the result passed in.
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        events.clear(); // 10006: the permission was granted
        deliverFix(30.25, 120.15, 10);
        awaitLocationEvents(1);
        assertEquals(2, events.get(0).getPosition());
    }

    /**
     * Feeds an answer straight into onRequestPermissionsResult for the last request; the results
     * array holds two entries, one for each of the two location permissions.
     */
    private void answerPermissions(int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the permission was asked", asked);
        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false); // as the system's answer does
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result, result});
    }

    /** A location manager whose updates are refused, as when the permission is withdrawn meanwhile. */
    @Implements(LocationManager.class)
    public static class RevokedLocationManager extends ShadowLocationManager {
        @Implementation
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
            // Thrown for every provider, so the request fails as soon as it asks for updates.
            throw new SecurityException("revoked");
        }
    }

    /**
     * GPS and network are always switched together, so the tests only know both on or both off.
     */
    private void providers(boolean enabled) {
        shadowOf(manager).setProviderEnabled(GPS_PROVIDER, enabled);
        shadowOf(manager).setProviderEnabled(NETWORK_PROVIDER, enabled);
    }

    private void request(int code) {
        // Starts a location request with the given code; it may be queued behind one already
        // running.
        MainActivity.requestLocation(activity, code, null, 2, null);
    }

    private Dialog consent(int code) {
        // Returns the latest dialog, which after consent was given can be an older one than this
        // call's.
        MainActivity.ensurePrivacyConsent$default(activity, code, "p", null, 4, null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * After a failure the flow must still work: providers back on, request 3, one fix, and one
     * 10001 event carrying position 3.
     */
    private void assertNextRequestRuns() throws Exception {
        providers(true);
        request(3);
        deliverFix(30.25, 120.15, 10);
        awaitLocationEvents(1);
        assertEquals(3, events.get(0).getPosition());
    }

    /** Answers the geocoder that LocationUtil.init made for the running request (浙江省杭州市西湖区), then sends a fix. */
    public static void deliverFix(double latitude, double longitude, double altitude) {
        deliverFix(latitude, longitude, altitude, "西湖区");
    }

    /** As above, with the given district (none when null). */
    public static void deliverFix(double latitude, double longitude, double altitude, String subLocality) {
        // The geocoder is read from the LocationUtil singleton; it is null when no request has
        // been started, and the assertion then fails.
        Geocoder geocoder = ReflectionHelpers.getField(LocationUtil.Companion.getInstance(), "geocoder");
        assertNotNull("no location request is running", geocoder);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("浙江省");
        address.setLocality("杭州市");
        address.setSubLocality(subLocality);
        // The shadow geocoder answers every reverse lookup with this one address.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos()); // updates come at most once a second
        Context app = RuntimeEnvironment.getApplication();
        // simulateLocation hands the fix to the listeners the app registered on the location
        // manager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private Queue<?> queue() {
        try {
            // taskQueue is private in MainActivity, so it is read through reflection; a missing
            // field becomes an AssertionError.
            Field field = MainActivity.class.getDeclaredField("taskQueue");
            field.setAccessible(true);
            return (Queue<?>) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The address is resolved on a worker thread, then the event is posted on the main looper. */
    private void awaitLocationEvents(int count) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; each round idles the main looper so
        // posted events are delivered.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The count must match exactly, so an extra event fails too, and every collected event
        // must carry tag 10001.
        assertEquals(count, events.size());
        for (EventBusBean event : events) assertEquals(10001, event.getTag());
    }

    private static boolean hasText(Dialog dialog, String text) {
        // A dismissed dialog counts as not showing the text, even if its views still hold it.
        return dialog.isShowing() && find(dialog, text) != null;
    }

    private static View find(Dialog dialog, String text) {
        return Views.find(dialog.getWindow().getDecorView(), text);
    }
}
