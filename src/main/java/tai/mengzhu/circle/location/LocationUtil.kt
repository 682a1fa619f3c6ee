/*
 * Wraps the platform LocationManager in a process-wide singleton that registers itself for GPS and
 * network updates and passes each fix on to registered LocationChangeListener objects. init must
 * run first, from an Activity: it creates the manager and geocoder, checks or requests the
 * location permissions, and then subscribes to every enabled provider. Each incoming fix is cached
 * per provider and sent to every listener, and a newly added listener gets the cached fix at once.
 * When both providers are switched off, the object tells the user, calls release, and drops the
 * singleton, so the next getInstance returns a fresh object that must be initialised again.
 */
package tai.mengzhu.circle.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import com.blankj.utilcode.util.ActivityUtils

import app.permissions.core.PermissionUtils
import app.picker.media.util.permission.PermissionRequester

import java.util.Collections
import java.util.Locale

import org.greenrobot.eventbus.EventBus

import tai.mengzhu.circle.App
import tai.mengzhu.circle.entity.event.EventBusBean
import tai.mengzhu.circle.entity.event.EventTagConfig

/**
 * The class is its own LocationListener, so the object given to requestLocationUpdates is the same
 * one release later passes to removeUpdates.
 */
class LocationUtil private constructor() : LocationListener {
    /**
     * A non-null value also marks the object as initialised: init returns early while it is set,
     * and release clears it.
     */
    var locationManager: LocationManager? = null
        private set
    /**
     * Every fix whose provider is not the network provider is stored here, so any other provider's
     * fixes land in this field as well.
     */
    var lastGpsLocation: Location? = null
        private set
    private var lastNetworkLocation: Location? = null
    private var geocoder: Geocoder? = null

    companion object {
        /**
         * This is the singleton slot. After release sets it to null, getInstance builds a new
         * object with no cached fixes and no listeners.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: LocationUtil? = null
        /**
         * The outer null check skips the lock once an instance exists, and the inner check stops
         * two racing threads from each creating one.
         */
        fun getInstance(): LocationUtil {
            if (instance == null) {
                synchronized(LocationUtil::class.java) {
                    if (instance == null) {
                        instance = LocationUtil()
                    }
                }
            }
            return instance!!
        }

        /**
         * These static checks get the LocationManager from the application context on every call,
         * so they work before init and after release.
         */
        fun isAnyProviderEnabled(): Boolean {
            return isGpsEnabled() || isNetworkEnabled()
        }

        fun isGpsEnabled(): Boolean {
            val locationManager =
                App.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(GPS_PROVIDER)
        }

        fun isNetworkEnabled(): Boolean {
            val locationManager =
                App.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
    }

    interface LocationChangeListener {
        fun onLocationChanged(location: Location)
    }

    /**
     * The synchronized wrapper locks each add, remove and clear, but iteration is not covered, so
     * onLocationChanged holds the list's lock itself while it loops.
     */
    private val locationListeners =
        Collections.synchronizedList(mutableListOf<LocationChangeListener>())

    @SuppressLint("SuspiciousIndentation")
    fun addLocationListener(locationListener: LocationChangeListener) {
        locationListeners.add(locationListener)
        Log.e("LocationUtil", "addLocationListener" + locationListeners.size)
        // A GPS fix is preferred over a network fix. If neither has arrived yet, the new listener
        // hears nothing until the next update.
        val location = lastGpsLocation ?: lastNetworkLocation
        if (location != null) locationListener.onLocationChanged(location)
    }


    /**
     * Before init the geocoder is null, and the safe call returns null. At most one address is
     * asked for, and any exception is printed and also becomes null.
     */
    fun getAddresses(location: Location): MutableList<Address>? {
        return try {
            geocoder?.getFromLocation(location.latitude, location.longitude, 1)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The explicit lock makes the removal and the size read in the log one step against a dispatch
     * loop running at the same time.
     */
    fun removeLocationListener(locationListener: LocationChangeListener) {
        locationListeners.let {
            synchronized(it) {
                it.remove(locationListener)
                Log.e("LocationUtil", "removeLocationListener" + locationListeners.size)
            }
        }
    }

    /**
     * Updates are removed while the manager reference still exists. Clearing instance means this
     * object is then reachable only through references that callers still hold.
     */
    @Suppress("DEPRECATION")
    fun release() {
        locationManager?.removeUpdates(this)
        locationManager = null
        locationListeners.clear()
        instance = null
    }

    /**
     * The return value is always this. Progress is reported only through the two callbacks: error
     * code 0 or 1, or onShowLoadingCallback once updates are registered.
     */
    @SuppressLint("MissingPermission")
    fun init(
        mContext: Context,
        onShowLoadingCallback: () -> Unit,
        onError: (Int) -> Unit
    ): LocationUtil? {
        synchronized(this) {
            // On a repeat call, neither callback runs, so a second caller never gets
            // onShowLoadingCallback.
            if (locationManager != null) return@init this
            locationManager =
                mContext.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            geocoder = Geocoder(mContext.applicationContext, Locale.getDefault())
            // The manager and geocoder are already assigned before this check, and a non-Activity
            // context both reports code 0 and throws.
            if (mContext !is Activity) {
                onError(0)
                throw RuntimeException("请使用Activity上下文初始化")
            }
            // Both the coarse and the fine permission must already be granted to take the direct
            // path.
            if (PermissionUtils.isGranted(
                    mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                try {
                    Log.d(
                        "LocationUtil",
                        "gps: " + locationManager!!.isProviderEnabled(GPS_PROVIDER)
                    )
                    Log.d(
                        "LocationUtil",
                        "network: " + locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    )
                    if (!locationManager!!.isProviderEnabled(GPS_PROVIDER) && !locationManager!!.isProviderEnabled(
                            LocationManager.NETWORK_PROVIDER
                        )
                    ) {
                        // Error code 1 means neither provider is enabled; code 0 is used for a
                        // non-Activity context, a SecurityException or a failure in PermissionRequester.request.
                        onError(1)
                    } else {
                        // Each enabled provider is registered on its own, with a 1000 ms minimum
                        // interval and a 1 m minimum distance. With both enabled, this object
                        // receives two interleaved streams.
                        if (locationManager!!.isProviderEnabled(GPS_PROVIDER))
                            locationManager!!.requestLocationUpdates(
                                GPS_PROVIDER, 1000, 1f, this
                            )
                        if (locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                            locationManager!!.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER, 1000, 1f, this
                            )
                        // This only runs once at least one provider has been registered.
                        onShowLoadingCallback()
                    }
                } catch (e: SecurityException) {
                    // requestLocationUpdates throws SecurityException when the permission is
                    // missing at call time, and that is reported as code 0.
                    onError(0)
                    e.printStackTrace()
                }
            } else {
                try {
                    // Without permission, the user is asked with the rationale text. The callbacks
                    // arrive later, after init has already returned this.
                    PermissionRequester.request(
                        mContext,
                        "用于定位当前位置，实现应用的基本功能。",
                        object : PermissionRequester.Callback {
                            // A refusal ends the request as an error, so the next queued one runs and asks again.
                            override fun onDenied() = onError(0)

                            @SuppressLint("MissingPermission")
                            override fun onGranted() {
                                // Subscribers learn that permission was granted before the
                                // providers are checked, even if the check then reports code 1.
                                EventBus.getDefault().post(EventBusBean(EventTagConfig.TAG_PERMISSION_LOCATION))
                                try {
                                    Log.d(
                                        "LocationUtil",
                                        "gps: " + locationManager!!.isProviderEnabled(GPS_PROVIDER)
                                    )
                                    Log.d(
                                        "LocationUtil",
                                        "network: " + locationManager!!.isProviderEnabled(
                                            LocationManager.NETWORK_PROVIDER
                                        )
                                    )
                                    // Provider state is read again here because it is checked at
                                    // grant time, not at the moment init was called.
                                    if (!locationManager!!.isProviderEnabled(GPS_PROVIDER) && !locationManager!!.isProviderEnabled(
                                            LocationManager.NETWORK_PROVIDER
                                        )
                                    ) {
                                        onError(1)
                                    } else {
                                        if (locationManager!!.isProviderEnabled(GPS_PROVIDER))
                                            // this@LocationUtil is required here because a plain
                                            // "this" would be the anonymous PermissionRequester.Callback object, not the
                                            // LocationListener.
                                            locationManager!!.requestLocationUpdates(
                                                GPS_PROVIDER, 1000, 1f, this@LocationUtil
                                            )
                                        if (locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                                            locationManager!!.requestLocationUpdates(
                                                LocationManager.NETWORK_PROVIDER, 1000, 1f, this@LocationUtil
                                            )
                                        onShowLoadingCallback()
                                    }
                                } catch (e: SecurityException) {
                                    onError(0)
                                    e.printStackTrace()
                                }
                            }
                        },
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                } catch (e: Exception) {
                    // Any exception from PermissionRequester.request itself, as opposed to a
                    // denial, ends here as code 0.
                    e.printStackTrace()
                    onError(0)
                }
            }
            return this
        }
    }

    override fun onLocationChanged(location: Location) {
        Log.d("LocationUtil", "onLocationChanged: provider: ${location.provider}         $location")
        // Fixes are sorted only by provider name. For example, a "network" fix updates
        // lastNetworkLocation, and "gps" or anything else updates lastGpsLocation.
        if (location.provider == LocationManager.NETWORK_PROVIDER) {
            lastNetworkLocation = location
        } else {
            lastGpsLocation = location
        }
        //通知
        locationListeners.let {
            // The list lock is held for the whole dispatch, so add and remove calls from other
            // threads wait. Because the try surrounds the loop, an exception from one listener
            // ends this round for the listeners after it.
            synchronized(it) {
                try {
                    for (locationListener in it) {
                        locationListener.onLocationChanged(location)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    @Suppress("DEPRECATION", "RedundantOverride")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        // Status changes are only logged and change no state.
        Log.e("LocationUtil", "onStatusChanged  -----   provider:$provider" + "      status:$status" + "      extras:${extras?.toString()}")
    }

    @Suppress("RedundantOverride")
    override fun onProviderDisabled(provider: String) {
        Log.e("LocationUtil", "providerDisabled:$provider")
        // Nothing happens beyond the log unless both GPS and network are now off. Turning off just
        // one of them keeps updates from the other.
        if (!isAnyProviderEnabled()) {
            //通知位置服务开关
            locationManager?.apply {
                Log.d(
                    "LocationUtil",
                    "onProviderDisabled     gps:${isProviderEnabled(
                        GPS_PROVIDER
                    )}    network: ${isProviderEnabled(LocationManager.NETWORK_PROVIDER)}"
                )
                // The event goes out before any dialog or toast, whether or not an Activity is
                // showing.
                EventBus.getDefault().post(EventBusBean(10010, 2))
                // A dialog is shown only when the top Activity has window focus. Otherwise a short
                // toast shows the same text.
                if (ActivityUtils.getTopActivity().hasWindowFocus())
                    AppData.showMessageDialog(
                        ActivityUtils.getTopActivity(),
                        "检测到定位服务已关闭，请开启定位服务",
                        false,
                        "去开启",
                    ) {
                        // The dialog's button opens the system location source settings screen.
                        ActivityUtils.getTopActivity().startActivity(
                            Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS
                            )
                        )
                    }
                else Toast.makeText(App.getContext(), "检测到定位服务已关闭，请开启定位服务", Toast.LENGTH_SHORT).show()
            }
            // Release runs last, so the checks above still had a manager. After it, updates stop
            // until init is called again on a new instance.
            release()
        }
    }

    @Suppress("RedundantOverride")
    override fun onProviderEnabled(provider: String) {
        // This only logs. After release, this object is no longer registered, so turning location
        // back on does not restart updates by itself.
        Log.e("LocationUtil", "providerEnabled:$provider")
    }


}
