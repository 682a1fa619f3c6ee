/*
 * Turns one location fix into app-wide state in two phases. resolveAddress runs on the background
 * thread started by LocationListenerImpl: it stores the coordinates and provider in AppData and
 * geocodes the fix through LocationUtil. It then posts applyLocation to the UI thread. That step
 * stores the altitude, broadcasts the refresh event carrying the request's code and payload, and
 * ends the request so the activity's queue can move on.
 */
package tai.mengzhu.circle;

import android.location.Address;
import android.location.Location;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import tai.mengzhu.circle.entity.event.EventBusBean;
import tai.mengzhu.circle.entity.event.EventTagConfig;
import tai.mengzhu.circle.location.AppData;
import tai.mengzhu.circle.location.LocationUtil;

final class LocationResolver extends Lambda<Unit> implements Function0<Unit> {
    final Location location;
    final MainActivity activity;
    final int code;
    final Object payload;
    final LocationListenerImpl listener;

    LocationResolver(Location location, MainActivity mainActivity, int i, Object payload, LocationListenerImpl listenerImpl) {
        super(0);
        this.location = location;
        this.activity = mainActivity;
        this.code = i;
        this.payload = payload;
        this.listener = listenerImpl;
    }

    @Override
    public Unit invoke() {
        resolveAddress();
        return Unit.INSTANCE;
    }

    public final void resolveAddress() {
        AppData appData = AppData.INSTANCE;
        appData.setLatitude(String.valueOf(this.location.getLatitude()));
        appData.setLongitude(String.valueOf(this.location.getLongitude()));
        // A missing provider is stored as an empty string rather than null.
        String provider = this.location.getProvider();
        if (provider == null) {
            provider = "";
        }
        appData.setProvider(provider);
        List list = LocationUtil.Companion.getInstance().getAddresses(this.location);
        // With no geocoding result, the address, city and admin area keep whatever values AppData
        // already held.
        if (!(list == null || list.isEmpty())) {
            CharSequence charSequence = null;
            if (((Address) list.get(0)) != null) {
                // Joins admin area, locality and sub-locality with no separator, reading each null
                // as empty; for parts "A", null and "C" the address becomes "AC".
                StringBuilder sb = new StringBuilder();
                charSequence = ((Address) list.get(0)).getAdminArea();
                sb.append(Objects.toString(charSequence, ""));
                sb.append(Objects.toString(((Address) list.get(0)).getLocality(), ""));
                sb.append(Objects.toString(((Address) list.get(0)).getSubLocality(), ""));
                String address = sb.toString();
                appData.setAddress(address);

            }
            charSequence = ((Address) list.get(0)).getLocality();
            // City and admin area are written only when they are non-empty, so an empty geocoder
            // field does not wipe a previous value.
            if (!(charSequence == null || charSequence.length() == 0)) {
                String locality = ((Address) list.get(0)).getLocality();

                appData.setCity(locality);
            }
            charSequence = ((Address) list.get(0)).getAdminArea();
            if (!(charSequence == null || charSequence.length() == 0)) {
                String adminArea = ((Address) list.get(0)).getAdminArea();

                appData.setAdminArea(adminArea);
            }

        }
        MainActivity mainActivity = this.activity;
        // The listener is passed along so the UI-thread step can unregister it and wake its
        // waiters.
        mainActivity.runOnUiThread(() -> applyLocation(location, code, payload, listener, mainActivity));
    }

    private static final void applyLocation(Location location, int i, Object obj, LocationListenerImpl listener, MainActivity activity) {
        double altitude = location.getAltitude();

        AppData.INSTANCE.setAltitude(altitude);
        // An altitude of Double.MIN_VALUE or 0 counts as unknown
        if (StringsKt.equals(String.valueOf(altitude), "4.9E-324", true) || altitude == 0.0) {
                AppData.INSTANCE.setAltitude(0.0);
        } else {
                AppData.INSTANCE.setAltitude(altitude);
        }
        // Subscribers receive the request code and payload, so they can match this result to the
        // request they made.
        EventBus.getDefault().post(new EventBusBean(EventTagConfig.TAG_LOCATION_INFO_REFRESH, i, obj));
        // Teardown order is unregister, clear the busy flag, then start the next queued request;
        // otherwise that request stays queued until another one is enqueued.
        LocationUtil.Companion.getInstance().removeLocationListener(listener);
        MainActivity.setLocating(activity, false);

        MainActivity.startNextTask(activity);
        synchronized (listener) {
                listener.notify();
        }
    }
}
