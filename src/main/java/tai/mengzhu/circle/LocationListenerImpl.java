/*
 * Receives the result of one location request. A null location ends the request at once: the
 * listener is unregistered, the activity's busy flag is cleared and the next queued request
 * starts. A real fix goes to LocationResolver on a new, started, non-daemon thread for geocoding.
 */
package tai.mengzhu.circle;

import android.location.Location;

import kotlin.concurrent.ThreadsKt;

import tai.mengzhu.circle.location.AppData;
import tai.mengzhu.circle.location.LocationUtil;

public final class LocationListenerImpl implements LocationUtil.LocationChangeListener {
    final MainActivity activity;
    final int requestCode;
    final Object payload;

    LocationListenerImpl(MainActivity mainActivity, int i, Object payload) {

        this.activity = mainActivity;
        this.requestCode = i;
        this.payload = payload;
    }

    @Override
    public void onLocationChanged(Location location) {
        AppData.INSTANCE.hideLoading();
        if (location == null) {
            LocationUtil.Companion.getInstance().removeLocationListener(this);
            MainActivity.setLocating(activity, false);
            MainActivity.startNextTask(activity);
            // Wakes any thread that is waiting on this listener's monitor.
            synchronized (this) {
                notify();
            }
            return;
        }
        ThreadsKt.thread(true, false, null, null, -1, new LocationResolver(location, activity, requestCode, payload, this));
    }
}
