/*
 * Main page of the altitude measurement. A reading posts a location request carrying MEASURE_CODE
 * plus the mode, and the matching answer shows AppData's fix and writes it to two LitePal tables.
 * Readings start from the mode tabs, from the measure buttons or, when enabled, from a Handler
 * loop that runs only while the page is visible. The basemap follows mapStyle and changes through
 * event 10015, after a style dialog and, if needed, a permission request handled by the grant
 * callbacks.
 */
package tai.mengzhu.circle.fragment

import android.Manifest
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.permissions.core.PermissionUtils
import app.picker.media.util.permission.PermissionRequester
import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.view.MapView
import com.lodneiw.bcjkw.R
import com.lxj.xpopup.XPopup
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.RxLife
import http.client.request.HttpRequests
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal
import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.base.BaseFragment
import tai.mengzhu.circle.dialog.AutoTimeSetDialog
import tai.mengzhu.circle.entity.AltitudeBean
import tai.mengzhu.circle.entity.AltitudeNetBean
import tai.mengzhu.circle.entity.ApiConfig
import tai.mengzhu.circle.entity.SwitchSetModel
import tai.mengzhu.circle.entity.event.EventBusBean
import tai.mengzhu.circle.entity.event.EventTagConfig
import tai.mengzhu.circle.location.AppData
import tai.mengzhu.circle.location.ClickUtils
import tai.mengzhu.circle.location.DateFormatter
import java.util.Date
import java.util.Locale

/**
 * 首页：测量海拔。A measurement asks MainActivity for the location (10003 with MEASURE_CODE + mode)
 * and, when the result (10001 with that code) comes back, shows the fix from AppData and stores it.
 * The map's style is chosen in a dialog and applied on 10015.
 */
class MeasureFragment : BaseFragment() {
    /**
     * Maps a view id to its view; findCachedViewById fills it and onDestroyView clears it, so a
     * recreated view is never served from old entries.
     */
    private val viewCache = HashMap<Int, View>()

    /** The city of the last measurement shown; null until one is shown. */
    var cityName: String? = null

    /** The current mode, 1 or 2; each reading is stored with it as its type. */
    private var mode = 1

    /** When mode 2 was last switched to; mode 2 is refused for COOLDOWN_MILLIS after that. */
    private var modeTwoTime = 0L

    private var mapStyle = STYLE_VECTOR

    /** Mirrors onVisibilityChanged; the auto measurement runs only while the page is shown. */
    private var visible = false

    /**
     * Main-thread handler, so the auto readings and their EventBus posts run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** Takes a reading in the current mode every autoTime ms. */
    private val autoMeasureTask = object : Runnable {
        override fun run() {
            measure(mode)
            // Reposting itself after each reading keeps the loop going until rescheduleAutoMeasure
            // or onDestroyView removes it; with autoTime 60000, readings follow one per minute.
            handler.postDelayed(this, autoTime)
        }
    }

    val hostActivity: FragmentActivity
        get() = requireActivity()

    override fun getLayoutId(): Int = R.layout.fragment_measure

    override fun init() {
        val modeOneText = findCachedViewById(R.id.tv_mode_one)!!
        modeOneText.setOnClickListener(FirstModeTextClickListener(modeOneText, 800L, this))
        val modeTwoText = findCachedViewById(R.id.tv_mode_two)!!
        modeTwoText.setOnClickListener(SecondModeClickListener(modeTwoText, 800L, this))
        val measureButton = findCachedViewById(ViewIds.proxyTarget)!!
        measureButton.setOnClickListener(MeasureModeClickListener(measureButton, 800L, this))
        val modeTwoButton = findCachedViewById(R.id.tv_measure_two)!!
        modeTwoButton.setOnClickListener(MeasureTwoClickListener(modeTwoButton, 800L, this))
        // The icon beside the measure button forwards its click to it.
        val measureIcon = findCachedViewById(R.id.ib_measure)!!
        measureIcon.setOnClickListener(ProxyClickListener(measureIcon, 800L, this))
        val cityText = findCachedViewById(R.id.tv_city_name)!!
        cityText.setOnClickListener(EmptyTextCheckClickListener(cityText, 800L, this))
        val styleButton = findCachedViewById(ViewIds.btnStyleMap)!!
        styleButton.setOnClickListener(StyleMapClickListener(styleButton, 800L, this))
        findCachedViewById(R.id.tv_auto_time)!!.setOnClickListener {
            if (!ClickUtils.isFastClick()) {
                showAutoTimeDialog()
            }
        }
        // The hint shows while the location permission is missing; a tap asks for it.
        findCachedViewById(R.id.tv_location_hint)!!.setOnClickListener {
            // mapStyle is read when the hint is tapped, so after the grant the current style is
            // applied again rather than a new one.
            PermissionRequester.request(hostActivity, "需要位置权限，用于展示地图并获取定位",
                LocationHintGrantCallback(this, mapStyle),
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // These run before the network call, so the page shows the mode, the basemap and the hint
        // even if the answer never comes.
        switchSelection()
        applyStyle(mapStyle)
        refreshHint()
        // Both answers end in reloadAltitude(); a code 200 first empties the stored altitudes.
        HttpRequests.postForm(ApiConfig.getSwitchValueByParam)
            .asClass(SwitchSetModel::class.java)
            .`as`(RxLife.`as`(this))
            .subscribe(SwitchSetConsumer(this), ErrorConsumer(this))
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Stored before rescheduling, because rescheduleAutoMeasure reads visible to decide
        // whether to restart the loop; hiding the page therefore stops auto readings.
        this.visible = visible
        rescheduleAutoMeasure()
        if (visible) {
            refreshHint()
            resumeMap()
        } else {
            (findCachedViewById(ViewIds.mapView) as MapView?)?.pause()
        }
    }

    override fun onDestroyView() {
        // Removing the task first stops the loop from posting readings after the view is gone; the
        // cache is cleared because its views belong to the destroyed view.
        handler.removeCallbacks(autoMeasureTask)
        viewCache.clear()
        super.onDestroyView()
    }

    /**
     * 10001 with this page's code: the fix is shown and stored. 10015: the style is applied to the
     * map, after asking for the location permission when it is missing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bean: EventBusBean) {
        when (bean.tag) {
            EventTagConfig.TAG_LOCATION_INFO_REFRESH -> {
                // Example: a request sent by measure(2) carries 102, and 102 minus 100 gives type
                // 2. Answers carrying other codes give other values and are skipped.
                val type = bean.position - MEASURE_CODE
                if (type == 1 || type == 2) {
                    showReading()
                    saveReading(type)
                }
            }

            10015 -> {
                if (isLocationGranted()) {
                    // Here position carries the style, 1 for vector and 2 for imagery; applyStyle
                    // treats any other value as vector.
                    applyStyle(bean.position)
                } else {
                    PermissionRequester.request(hostActivity, "需要位置权限，用于展示地图并获取定位",
                        MapReadyGrantCallback(this, bean),
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                }
            }
        }
    }

    fun isLocationGranted(): Boolean {
        return PermissionUtils.isGranted(mContext, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    fun isInCooldown(): Boolean {
        // modeTwoTime starts at 0, so the page is never in cooldown until mode 2 is first chosen.
        // Example: with mode 2 chosen at t, a check at t + 30000 gives 30000 < 60000, so it is
        // still cooling down; at t + 60000 it is free.
        return System.currentTimeMillis() - modeTwoTime < COOLDOWN_MILLIS
    }

    /** Marks the mode's tab and takes a reading in it; switching to mode 2 starts its cooldown. */
    fun switchMode(mode: Int) {
        this.mode = mode
        if (mode == 2) {
            // Only entering mode 2 restarts the clock. Switching back to mode 1 leaves it, so a
            // return to mode 2 within a minute is still refused where isInCooldown is checked.
            modeTwoTime = System.currentTimeMillis()
        }
        switchSelection()
        // The reading is requested at once, and later auto readings use the new mode because
        // autoMeasureTask reads the field.
        measure(mode)
    }

    /** Shows the location hint while the permission is missing, hides it once granted. */
    fun refreshHint() {
        findCachedViewById(R.id.tv_location_hint)?.visibility =
            if (isLocationGranted()) View.GONE else View.VISIBLE
    }

    fun resumeMap() {
        (findCachedViewById(ViewIds.mapView) as MapView?)?.resume()
    }

    /** Offers the other map style; 确定 hands it to MapStyleConfirmListener. */
    fun onStyleClick(view: View) {
        val builder = QMUIDialog.MessageDialogBuilder(hostActivity).setTitle("地图样式")
        // The dialog always offers the style other than the current one, and each confirm action
        // carries that target style.
        if (mapStyle == STYLE_IMAGERY) {
            builder.setMessage("切换为矢量地图？")
                .addAction("取消", DismissDialogListener())
                .addAction("确定", MapStyleConfirmListener(this, STYLE_VECTOR))
        } else {
            builder.setMessage("切换为影像地图？")
                .addAction("取消", CancelDialogListener())
                .addAction("确定", MapStyleConfirmListener(this, STYLE_IMAGERY))
        }
        builder.show()
    }

    /** Shows the newest stored altitude, or AppData's when none is stored. */
    fun reloadAltitude() {
        // Rows are ordered by id descending, so the first is the last inserted; an empty table
        // gives null.
        val stored = LitePal.order("id desc").find(AltitudeBean::class.java).firstOrNull()
        // A missing row, a null altitude or text that doesn't parse as a number all fall back to
        // AppData.altitude; a stored 0.0 shows as --.
        showAltitude(stored?.altitude?.toDoubleOrNull() ?: AppData.altitude)
    }

    /** The view with this id in the page, looked up once; null while the page has no view. */
    fun findCachedViewById(id: Int): View? {
        // Found views are cached but misses are not, so an id looked up before the view exists is
        // retried on the next call.
        viewCache[id]?.let { return it }
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    /**
     * Only posts the request. The answer arrives later in onEvent as TAG_LOCATION_INFO_REFRESH,
     * and nothing is shown or stored until then.
     */
    private fun measure(mode: Int) {
        EventBus.getDefault().post(EventBusBean(EventTagConfig.TAG_LOCATION_REFRESH, MEASURE_CODE + mode))
    }

    private fun switchSelection() {
        findCachedViewById(R.id.tv_mode_one)?.isSelected = mode == 1
        findCachedViewById(R.id.tv_mode_two)?.isSelected = mode == 2
    }

    private fun applyStyle(style: Int) {
        // mapStyle is updated even when the map view or its map is missing, so the next init or
        // style dialog works from the new value.
        mapStyle = style
        (findCachedViewById(ViewIds.mapView) as MapView?)?.map?.setBasemap(
            if (style == STYLE_IMAGERY) Basemap.createImagery() else Basemap.createStreetsVector())
        (findCachedViewById(ViewIds.btnStyleMap) as TextView?)?.text =
            if (style == STYLE_IMAGERY) "影像地图" else "矢量地图"
    }

    private fun showAutoTimeDialog() {
        // The current autoTime is passed in as the starting value. The second callback stores the
        // chosen interval and switch, then restarts the loop so the change takes effect at once.
        val dialog = AutoTimeSetDialog(hostActivity, autoTime, {}, { time: Long, auto: Boolean ->
            autoTime = time
            autoMeasure = auto
            rescheduleAutoMeasure()
        })
        XPopup.Builder(hostActivity).asCustom(dialog).show()
    }

    /** Drops the pending auto reading; a new one waits autoTime while auto is on and the page shown. */
    private fun rescheduleAutoMeasure() {
        // Removing first keeps at most one pending task, so repeated calls never stack loops; the
        // first new reading comes a full autoTime later, not immediately.
        handler.removeCallbacks(autoMeasureTask)
        if (autoMeasure && visible) {
            handler.postDelayed(autoMeasureTask, autoTime)
        }
    }

    private fun showReading() {
        // cityName takes AppData.city as it is, so it can be null, while the text view shows an
        // empty string instead.
        cityName = AppData.city
        (findCachedViewById(R.id.tv_city_name) as TextView?)?.text = AppData.city ?: ""
        (findCachedViewById(R.id.tv_longitude) as TextView?)?.text = "经度：" + (AppData.longitude ?: "")
        (findCachedViewById(R.id.tv_latitude) as TextView?)?.text = "纬度：" + (AppData.latitude ?: "")
        (findCachedViewById(R.id.tv_address) as TextView?)?.text = "位置：" + (AppData.address ?: "")
        showAltitude(AppData.altitude)
    }

    private fun showAltitude(altitude: Double) {
        (findCachedViewById(R.id.tv_altitude) as TextView?)?.text = altitudeText(altitude)
    }

    /** 0 means unknown. */
    private fun altitudeText(altitude: Double): String {
        // Locale.ROOT keeps a dot as the decimal separator on every device. Example: 8848.86
        // becomes 8848.9米, while exactly 0.0 becomes --.
        return if (altitude == 0.0) "--" else String.format(Locale.ROOT, "%.1f米", altitude)
    }

    /** Stores the fix in AppData as the page's altitude and as a row of the measuring records. */
    private fun saveReading(type: Int) {
        // One Date serves every field, so the millisecond stamp, the date and time strings and
        // createTime all describe the same instant.
        val now = Date()
        val bean = AltitudeBean()
        bean.timeMillis = now.time
        bean.type = type
        bean.date = DateFormatter.format(now, "yyyy-MM-dd")
        bean.time = DateFormatter.format(now, "HH:mm:ss")
        bean.longitude = AppData.longitude ?: ""
        bean.latitude = AppData.latitude ?: ""
        bean.altitude = AppData.altitude.toString()
        bean.city = AppData.city ?: ""
        bean.address = AppData.address ?: ""
        bean.save()
        val record = AltitudeNetBean()
        // With altitude 0.0 the name becomes 海拔--, following altitudeText.
        record.name = "海拔" + altitudeText(AppData.altitude)
        record.altitude = AppData.altitude
        record.longitude = AppData.longitude ?: ""
        record.latitude = AppData.latitude ?: ""
        record.location = AppData.address ?: ""
        record.createTime = DateFormatter.format(now, "yyyy-MM-dd HH:mm:ss")
        record.timeMillis = now.time
        record.type = type
        record.save()
    }

    companion object {
        /** The location request code is MEASURE_CODE + mode. */
        private const val MEASURE_CODE = 100
        private const val COOLDOWN_MILLIS = 60_000L
        private const val STYLE_VECTOR = 1
        private const val STYLE_IMAGERY = 2

        /** Set in AutoTimeSetDialog: whether readings repeat, and how often (ms). */
        private var autoMeasure = false
        /**
         * Kept in the companion, so the setting is shared by every instance and survives the page
         * being recreated while the process lives.
         */
        private var autoTime = 0L

        fun isAutoMeasure(): Boolean = autoMeasure
    }
}
