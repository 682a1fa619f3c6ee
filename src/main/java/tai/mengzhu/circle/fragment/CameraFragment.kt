/*
 * Runs a camera preview with selectable overlay templates that stamp weather, altitude, address,
 * coordinates and time onto a photo, then saves the combined image through AppData and opens a
 * preview screen. Becoming visible or resumed checks camera permission and builds a fresh
 * MagicCameraView2 inside fl_bg_camera; pausing or hiding releases it. Picking a template in
 * SySelectDialog sets isClickElevation and calls MainActivity, and a later position-5
 * TAG_LOCATION_INFO_REFRESH event starts the weather and elevation requests, showing the template
 * once elevation succeeds. Results are written to AppData and posted to the shared messageLiveData
 * so that updateOverlayInfo redraws the overlay. templateId is shared by showTemplate,
 * updateOverlayInfo, onPhotoTaken and onPickedImage, and it decides which overlay view is drawn
 * and merged.
 */
package tai.mengzhu.circle.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.MutableLiveData

import app.magic.camera.core.engine.CameraEngine2
import app.permissions.core.PermissionUtils
import app.picker.media.ImageUtils
import app.picker.model.SelectConfig
import app.picker.media.result.PickResult
import app.picker.media.result.contract.PickImageContract
import app.picker.media.util.permission.PermissionRequester

import com.google.gson.reflect.TypeToken
import com.lodneiw.bcjkw.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.quexin.pickmedialib.widget.LoadingView
import com.rxjava.rxlife.RxLife
import com.zero.magicshow.core.widget.CameraFocusView
import com.zero.magicshow.core.widget.MagicCameraView2

import http.client.request.HttpRequests
import http.client.util.JsonUtil

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import tai.mengzhu.circle.MainActivity
import tai.mengzhu.circle.activty.PicPreviewNjfdfActivity
import tai.mengzhu.circle.ad.AdFragment
import tai.mengzhu.circle.api.WeatherService
import tai.mengzhu.circle.entity.ElevationData
import tai.mengzhu.circle.entity.PicMohuQualityBean
import tai.mengzhu.circle.entity.XmWeatherModel
import tai.mengzhu.circle.entity.event.EventBusBean
import tai.mengzhu.circle.entity.event.EventTagConfig
import tai.mengzhu.circle.location.AppData
import tai.mengzhu.circle.location.BitmapUtils
import tai.mengzhu.circle.location.ClickUtils
import tai.mengzhu.circle.location.ClickUtils2
import tai.mengzhu.circle.location.LocationUtil
import tai.mengzhu.circle.location.SpHelper
import tai.mengzhu.circle.location.WeatherUtils
import tai.mengzhu.circle.view.SySelectDialog

/**
 * 主页相机预览
 */
class CameraFragment : AdFragment() {
    /**
     * Bound to Dispatchers.Main, so the decode-and-merge work that onPickedImage launches here
     * runs on the main thread.
     */
    private val coroutineScope = MainScope()
    /**
     * Holds the mipmap resource id of the shown template, or -1 when none is shown. With -1,
     * updateOverlayInfo skips drawing, and onPhotoTaken and onPickedImage save the photo with no
     * overlay. showTemplate sets it back to -1 when location permission is missing.
     */
    private var templateId = -1
    /**
     * Replaced by initCameraView on every permission refresh. After onPause or hiding, the engine
     * is released and the view is removed from its container, but this reference is kept until the
     * next rebuild.
     */
    private var cameraView: MagicCameraView2? = null
    /**
     * The facing chosen by the switch button. Its negation goes to the MagicCameraView2
     * constructor, and the value itself goes to cameraParams().frontFacing. While it is true, the
     * flash button only shows a toast.
     */
    private var frontCamera: Boolean = false
    /**
     * The last template dialog opened from qib_elevation, kept so that showTemplate can dismiss it
     * once a template is applied.
     */
    private var selectDialog: BasePopupView? = null
    /**
     * Mirrors the last onVisibilityChanged value. onResume uses it to decide whether to rebuild
     * the camera, and updateOverlayInfo uses it to decide whether to redraw.
     */
    private var visible = false

    /**
     * 选择模板后为 true，定位回调时据此请求一次海拔数据
     */
    private var isClickElevation = false

    /**
     * 选择图片
     */
    private var pickImageLauncher: ActivityResultLauncher<SelectConfig>? = null

    /**
     * 预览
     */
    private var previewLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * True from onResume until onPause. updateOverlayInfo drops every update that arrives while it
     * is false.
     */
    private  var mResumed = false

    /**
     * The layout must contain every view id looked up below: the camera containers, the eight
     * template views, the control buttons and the loading view.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_camera
    }

    /**
     * Wires the location listener and the button handlers, then observes the companion-level
     * messageLiveData with this fragment as lifecycle owner. Every posted value triggers
     * updateOverlayInfo, which reads AppData and ignores the string itself.
     */
    override fun init() {
        initLocationAndClicks()

        // Because messageLiveData lives in the companion object, it is one instance shared by
        // every CameraFragment. Each call to init adds a new observer tied to this fragment's
        // lifecycle.
        messageLiveData.observe(this) {
            updateOverlayInfo(it)
        }
    }

    /**
     * Showing the fragment rechecks permissions and rebuilds the camera. Hiding it clears the
     * flash button, releases the engine and empties fl_bg_camera, so the next show always starts
     * from a new MagicCameraView2.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        this.visible = visible
        if (visible) {
            refreshPermissionUi()
        } else {
            view?.findViewById<QMUIAlphaImageButton>(R.id.qib_flash)?.setSelected(false)
            cameraView?.cameraEngine2?.releaseCamera()
            view?.findViewById<FrameLayout>(R.id.fl_bg_camera)?.removeAllViews()
        }
    }

    /**
     * registerForActivityResult must be called before the fragment is started, and onAttach runs
     * early enough for both launchers. The launchers stay null until then, and every launch below
     * goes through ?. so it quietly does nothing in that case.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Returns a PickResult for the gallery selection, which onPickedImage merges with the
        // current template.
        pickImageLauncher = registerForActivityResult(PickImageContract()) {
            onPickedImage(it)
        }
        // Opens PicPreviewNjfdfActivity. onPreviewResult only logs the result code.
        previewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onPreviewResult(it)
        }
    }

    /**
     * EventBus delivers this handler on the main thread, so it may touch views and LiveData
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventBus: EventBusBean) {

        when (eventBus.tag) {

            // Location refresh events carry a position. Only position 5, the same 5 that the
            // template dialog passes to showPrivacyDialog, goes on to the network requests.
            EventTagConfig.TAG_LOCATION_INFO_REFRESH -> {
                Log.d("TAG", "onEvent: " + eventBus.position)
                if (eventBus.position == 5) {
                    Log.d("TAG", "onEvent2: ${LocationUtil.getInstance().lastGpsLocation}")
                    Log.d("TAG", "onEvent3: ${AppData.longitude()}")
                    // The flag is cleared before either request starts, so later position-5 events
                    // do nothing until the user picks a template again.
                    if (!isClickElevation)
                        return
                    isClickElevation = false
                    // The weather request runs alongside the elevation request, and its own
                    // callback posts TAG_WEATHER_REFRESH when it finishes.
                    queryWeather()
                    // Asks for the elevation at the coordinates currently stored in AppData.
                    // RxLife ties the subscription to this fragment's lifecycle, so the result
                    // handler runs only while the fragment is alive.
                    HttpRequests.get("https://elevation.example/api/getElevationData")
                        .add("longitude", AppData.longitude())
                        .add("latitude", AppData.latitude())
                        .asClass(ElevationData::class.java)
                        .`as`(RxLife.`as`(this))
                        .subscribe({
                            Log.d("TAG", "RxHttp: code" + it.code)
                            Log.d("TAG", "RxHttp: data" + it.data)
                            // The elevation response code is compared as the string "200", whereas
                            // the blurriness response in goToPreview compares an Int 200.
                            if (it.code == "200") {
                                // data must be a plain decimal string such as "1523.4", which is
                                // stored as 1523.4. Otherwise BigDecimal throws
                                // NumberFormatException, which the error handler below logs.
                                AppData.altitude = BigDecimal(it.data).toDouble()
                                // object1 carries the template id chosen in the dialog. The
                                // template appears only after elevation succeeds, so a non-"200"
                                // reply or an error leaves the previous template and templateId as
                                // they were.
                                if (eventBus.object1 != null && eventBus.object1 is Int)
                                    showTemplate(eventBus.object1 as Int)
                                // The posted longitude is only a trigger: the observer redraws
                                // from AppData no matter what string arrives.
                                messageLiveData.postValue(AppData.longitude());
                            }
                        }, { t: Throwable? ->
                            Log.d("TAG", "RxHttp: $t")
                        })
                }
            }

            // Sent by queryWeather after AppData receives the new weather, so the visible overlay
            // picks up temperature, description and icon.
            EventTagConfig.TAG_WEATHER_REFRESH -> {
                //刷新模板
                messageLiveData.postValue(AppData.longitude());
            }
        }
    }

    /**
     * 查询当前位置的天气，填入 AppData 后发出 TAG_WEATHER_REFRESH 刷新模板
     */
    private fun queryWeather() {
        // Retrofit delivers enqueue callbacks on the Android main thread. Coordinates come from
        // AppData, and the remaining literal arguments are passed through as written.
        WeatherService.create()
            .queryWeather(AppData.latitude(), AppData.longitude(), "", "1", "APP_KEY_PLACEHOLDER", "SIGN_PLACEHOLDER", "false", "zh_cn")
            .enqueue(object : Callback<XmWeatherModel> {
                override fun onResponse(call: Call<XmWeatherModel>, response: Response<XmWeatherModel>) {
                    // A missing body, a missing current block or a missing weather code ends the
                    // callback quietly. AppData keeps its earlier values and no refresh event is
                    // posted.
                    val current = response.body()?.current ?: return
                    val code = current.weather ?: return
                    // Temperature is overwritten even when current.temperature is null. The
                    // templates then fall back to "--℃", an empty string or the previous text,
                    // depending on the template.
                    AppData.temperature = current.temperature?.value
                    AppData.weather = WeatherUtils.getWeatherDescription(code)
                    AppData.weatherIcon = WeatherUtils.getWeatherIcon(code)
                    // onEvent turns this post into a messageLiveData update, and that update
                    // redraws the overlay.
                    EventBus.getDefault().post(EventBusBean(EventTagConfig.TAG_WEATHER_REFRESH))
                }

                // Network and parse failures are only logged, and AppData's weather fields are
                // left untouched.
                override fun onFailure(call: Call<XmWeatherModel>, t: Throwable) {
                    Log.d("TAG", "queryWeather: $t")
                }
            })
    }

    /**
     * The camera is released and its view removed on every pause, so onResume has to rebuild it
     * through refreshPermissionUi. The flash button is cleared together with the camera so its
     * state is not carried over to the rebuilt view.
     */
    override fun onPause() {
        super.onPause()
        mResumed = false;
        cameraView?.cameraEngine2?.releaseCamera()
        requireView().findViewById<FrameLayout>(R.id.fl_bg_camera)?.removeAllViews()
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setSelected(false)
    }

    /**
     * When hidden, the rebuild is left to onVisibilityChanged(true), so a camera is never opened
     * behind another page.
     */
    override fun onResume() {
        super.onResume()
        mResumed = true
        if (visible) {
            refreshPermissionUi()
        }
    }

    /**
     * Each call sets a new touch listener on fl_bg_camera, replacing the previous one. A press
     * starts the focus animation at the touch point and asks the engine to focus, measured against
     * the focus view's width and height. The engine's callback then marks the focus as successful.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupFocusTouch() {
        Log.d("TAG", "cameraConfig: ")
        // 点击聚焦
        requireView().findViewById<FrameLayout>(R.id.fl_bg_camera)?.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                // Nothing happens while there is no camera view, for example before
                // createCameraView has posted initCameraView.
                cameraView?.apply {
                    requireView().findViewById<CameraFocusView>(R.id.focus_view).startFocus(motionEvent.x, motionEvent.y)
                    cameraEngine2?.focus(
                        requireView().findViewById<CameraFocusView>(R.id.focus_view).getWidth(),
                        requireView().findViewById<CameraFocusView>(R.id.focus_view).getHeight(),
                        motionEvent.x, motionEvent.y
                    ) {
                        requireView().findViewById<CameraFocusView>(R.id.focus_view).focusSuccess()
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the container's own touch handling
            // still runs after the focus request.
            false
        }
    }

    /**
     * Each call adds another listener to the LocationUtil singleton, then binds the capture,
     * switch, gallery, flash and template buttons through the throttled click extension.
     */
    private fun initLocationAndClicks() {
        // Each location change fetches the elevation for the last GPS fix; a non-"200" code or an
        // error leaves the stored altitude unchanged.
        LocationUtil.getInstance().addLocationListener(object : LocationUtil.LocationChangeListener {
                override fun onLocationChanged(location: Location) {
                    // Coordinates come from lastGpsLocation, not from the location argument, and
                    // the result updates only AppData.altitude without redrawing the overlay.
                    HttpRequests.get("https://elevation.example/api/getElevationData")
                        .add("longitude", LocationUtil.getInstance().lastGpsLocation?.longitude)
                        .add("latitude", LocationUtil.getInstance().lastGpsLocation?.latitude)
                        .asClass(ElevationData::class.java)
                        .`as`(RxLife.`as`(this@CameraFragment))
                        .subscribe({
                            if (it.code == "200") {
                                AppData.altitude = BigDecimal(it.data).toDouble()
                            }
                        },{ t: Throwable? ->
                        })
                }
            })

        // Guarded by the 800 ms click throttle. takePicture also disables this button until a
        // photo is delivered.
        requireView().findViewById<QMUIAlphaTextView>(R.id.tvTake).click {
            takePicture()
        }
        // Before switching from the rear camera to the front one, the flash is turned off and its
        // button cleared, because the flash handler refuses to run while frontCamera is true.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_switch).click {
            Log.d("qib_switch", "qib_switch: " + cameraView?.cameraEngine2?.cameraParams()?.frontFacing)
            // 由后置切到前置时关闭闪光灯
            if (cameraView?.cameraEngine2?.cameraParams()?.frontFacing == false) {
                requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setSelected(false)
                cameraView?.cameraEngine2?.setFlash(false)
            }
            // frontCamera takes the value returned by switchCamera(), or false when there is no camera view.
            frontCamera = cameraView?.switchCamera() ?: false
        }
        // Opens the picker limited to one image. Nothing happens if the launcher was never
        // registered.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_gallery).click {
            pickImageLauncher?.run {
                val config = SelectConfig()
                config.modeImage()
                config.setLimit(1)
                launch(config)
            }
        }
        // The button's selected state and the engine's flash are changed together, so the selected
        // state is what decides whether the next tap turns the flash on or off.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_flash).click {
            if (frontCamera) {
                Toast.makeText(requireActivity(), "闪光灯只支持后置摄像头", Toast.LENGTH_SHORT).show()
            } else {
                if (requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected) {
                    requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setSelected(false)
                    cameraView?.apply {
                        cameraEngine2?.setFlash(false)
                    }
                } else {
                    requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setSelected(true)
                    cameraView?.apply {
                        cameraEngine2?.setFlash(true)
                    }
                }
            }
        }
        // 切换模板
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_elevation).click {
            // The template dialog can't be closed by tapping outside it. It closes through its own
            // handling or through showTemplate.
            val builder = XPopup.Builder(mContext)
            builder.dismissOnTouchOutside(false)
            val dialog = SySelectDialog(mContext)
            dialog.setListener(object : SySelectDialog.ItemSelectListener {
                // The flag must be set before MainActivity is called, because the position-5
                // location event it leads to returns early while the flag is false.
                override fun onItemSelected(position: Int) {
                    isClickElevation = true
                    (mActivity as MainActivity).showPrivacyDialog(5, position) {}
                }
            })
            // asCustom applies the builder's options, such as keeping the dialog open on outside
            // touches, to the dialog before it is shown.
            builder.asCustom(dialog)
            // Kept so that showTemplate can dismiss the dialog after a successful selection.
            selectDialog = dialog
            selectDialog?.show()
        }
    }

    /**
     * Refreshes the texts of the template that is already visible, without changing visibility or
     * the recent-template list. It exits early while paused, hidden or with templateId -1, and the
     * message argument is not read.
     */
    private fun updateOverlayInfo(message: String) {
        if (!mResumed) return
        if (visible) {
            if (templateId != -1) {
                when (templateId) {
                    //屏幕模板
                    R.mipmap.img_temp_1 -> {
                        // An empty temperature and a zero icon leave the previous text and image
                        // in place. An altitude of 0 or below reads "未知": for example 1523.4
                        // becomes "海拔  1523.4M", and 0.0 becomes "海拔  未知". An empty address also
                        // shows "未知".
                        if (!AppData.temperature().isNullOrEmpty()) requireView().findViewById<View>(R.id.template_1)
                            .findViewById<TextView>(R.id.tv_temp_shuiwen_temp)
                            .setText("${AppData.temperature()}\u2103")
                        if (AppData.weatherIcon() != 0) requireView().findViewById<View>(R.id.template_1)
                            .findViewById<ImageView>(R.id.iv_temp_shuiwen_weather).setImageResource(
                                AppData.weatherIcon()
                            )
                        requireView().findViewById<View>(R.id.template_1)
                            .findViewById<TextView>(R.id.tv_temp_shuiwen_weather_content)
                            .setText(AppData.weather().toString())
                        requireView().findViewById<View>(R.id.template_1)
                            .findViewById<TextView>(R.id.tv_temp_shuiwen_hb)
                            .setText("海拔  ${if (AppData.altitude() > 0) "${AppData.altitude()}M" else "未知"}")
                        requireView().findViewById<View>(R.id.template_1)
                            .findViewById<TextView>(R.id.tv_temp_shuiwen_address)
                            .setText(
                                if (!AppData.address()
                                        .isNullOrEmpty()
                                ) AppData.address().toString() else "未知"
                            )
                    }

                    // Template 2 always writes a value, falling back to "--℃" for the temperature
                    // and "未知" for the weather.
                    R.mipmap.img_temp_2 -> {
                        requireView().findViewById<View>(R.id.template_2)
                            .findViewById<TextView>(R.id.tv_temp_shuiwen_2_temp)
                            .setText(
                                if (!AppData.temperature().isNullOrEmpty()) "${AppData.temperature()}\u2103" else "--\u2103"
                            )
                        requireView().findViewById<View>(R.id.template_2)
                            .findViewById<TextView>(R.id.tv_temp_shuiwen_2_weather)
                            .setText(
                                if (!AppData.weather().isNullOrEmpty()) AppData.weather().toString() else "未知"
                            )
                        // Built as HH:mm, then the weekday from BitmapUtils.getWeek, then MM/dd,
                        // joined by two spaces. The three parts each read the clock separately.
                        requireView().findViewById<View>(R.id.template_2)
                            .findViewById<TextView>(R.id.tv_temp_shuiwen_2_date).setText(
                                SimpleDateFormat(
                                    "HH:mm"
                                )
                                    .format(
                                        Date(
                                            System
                                                .currentTimeMillis()
                                        )
                                    ) + "  " + BitmapUtils.getWeek(
                                    Date(
                                        System
                                            .currentTimeMillis()
                                    )
                                ) + "  " + SimpleDateFormat(
                                    "MM/dd"
                                )
                                    .format(
                                        Date(
                                            System.currentTimeMillis()
                                        )
                                    )
                            )
                        requireView().findViewById<View>(R.id.template_2)
                            .findViewById<TextView>(R.id.tv_temp_shuiwen_2_hb)
                            .setText("海拔  ${if (AppData.altitude() > 0) "${AppData.altitude()}M" else "未知"}")
                    }

                    // Template 3 shows temperature, weather and altitude with the same fallbacks
                    // as template 2, and its date line has no time.
                    R.mipmap.img_temp_3 -> {
                        requireView().findViewById<View>(R.id.template_3)
                            .findViewById<TextView>(R.id.tv_temp_shuiwen_3_temp)
                            .setText(
                                if (!AppData.temperature().isNullOrEmpty()) "${AppData.temperature()}\u2103" else "--\u2103"
                            )
                        requireView().findViewById<View>(R.id.template_3)
                            .findViewById<TextView>(R.id.tv_temp_shuiwen_3_weather)
                            .setText(if (!AppData.weather().isNullOrEmpty()) AppData.weather().toString() else "未知")
                        requireView().findViewById<View>(R.id.template_3)
                            .findViewById<TextView>(R.id.tv_temp_shuiwen_3_hb)
                            .setText("海拔  ${if (AppData.altitude() > 0) "${AppData.altitude()}M" else "未知"}")
                        // One Date is shared by the weekday and the formatted date, so both parts
                        // describe the same moment.
                        val now = Date()
                        val formatter = SimpleDateFormat("MM/dd")
                        requireView().findViewById<View>(R.id.template_3)
                            .findViewById<TextView>(R.id.tv_temp_shuiwen_3_date)
                            .setText(BitmapUtils.getWeek(now) + "  " + formatter.format(now))
                    }

                    // Template 4 keeps the earlier temperature and icon when none is available,
                    // and labels altitude with "海拔：".
                    R.mipmap.img_temp_4 -> {
                        if (!AppData.temperature().isNullOrEmpty()) requireView().findViewById<View>(R.id.template_4)
                            .findViewById<TextView>(R.id.tv_temp_shuiwen_4_temp)
                            .setText("${AppData.temperature()}\u2103")
                        if (AppData.weatherIcon() != 0) requireView().findViewById<View>(R.id.template_4)
                            .findViewById<ImageView>(R.id.iv_temp_shuiwen_4_weather)
                            .setImageResource(AppData.weatherIcon())
                        requireView().findViewById<View>(R.id.template_4)
                            .findViewById<TextView>(R.id.tv_temp_shuiwen_4_weather_content)
                            .setText(AppData.weather().toString())
                        requireView().findViewById<View>(R.id.template_4)
                            .findViewById<TextView>(R.id.tv_temp_shuiwen_4_hb)
                            .setText("海拔：${if (AppData.altitude() > 0) "${AppData.altitude()}M" else "未知"}")
                        // Coordinates are shown only when both strings parse as doubles, and each
                        // sign picks its hemisphere letter while keeping the minus sign. For
                        // example, latitude "-33.9" and longitude "151.2" give "经纬度：-33.9°S
                        // 151.2°E". Otherwise the text shows "未知".
                        if (!AppData.longitude().isNullOrEmpty() && !AppData.latitude().isNullOrEmpty()
                            && AppData.longitude()?.toDoubleOrNull() != null
                            && AppData.latitude()?.toDoubleOrNull() != null
                        ) {
                            requireView().findViewById<View>(R.id.template_4)
                                .findViewById<TextView>(R.id.tv_temp_shuiwen_4_zuobiao)
                                .setText(
                                    "经纬度：" + AppData.latitude() + '\u00b0' + (if (AppData.latitude().toString()
                                            .toDouble() >= 0
                                    ) "N" else "S") + "  " +
                                            AppData.longitude() + '\u00b0' + (if (AppData.longitude().toString()
                                            .toDouble() >= 0
                                    ) "E" else "W")
                                )
                        } else {
                            requireView().findViewById<View>(R.id.template_4)
                                .findViewById<TextView>(R.id.tv_temp_shuiwen_4_zuobiao)
                                .setText("经纬度：未知")
                        }
                    }

                    //通用模板
                    R.mipmap.img_tong_1 -> {
                        Log.d("TAG", "initKotlinWidget: ")
                        // Altitude is printed with no positivity check, so a stored 0.0 reads
                        // "0.0M".
                        requireView().findViewById<View>(R.id.template_tong_1)
                            .findViewById<TextView>(R.id.tv_temp_6).setText("${AppData.altitude()}M")
                        val formatter = SimpleDateFormat("yyyy.MM.dd  HH:mm")
                        requireView().findViewById<View>(R.id.template_tong_1)
                            .findViewById<TextView>(R.id.tv_temp_10)
                            .setText(formatter.format(Date(System.currentTimeMillis())))
                        requireView().findViewById<View>(R.id.template_tong_1)
                            .findViewById<TextView>(R.id.tv_temp_2)
                            .setText(AppData.address().toString())
                        // tv_temp_19 is updated only when both coordinates parse, and otherwise
                        // keeps whatever text it had before.
                        if (!AppData.latitude().isNullOrEmpty() && !AppData.longitude().isNullOrEmpty()
                            && AppData.latitude()?.toDoubleOrNull() != null
                            && AppData.longitude()?.toDoubleOrNull() != null
                        ) {
                            // The trailing if/else picks the longitude label after the latitude
                            // part. For example, latitude "31.2" and longitude "121.5" give "北纬(N)
                            // 31.2  东经(E)  121.5".
                            requireView().findViewById<View>(R.id.template_tong_1)
                                .findViewById<TextView>(R.id.tv_temp_19).setText(
                                    (if (AppData.latitude().toString()
                                            .toDouble() >= 0
                                    ) "北纬(N)  " else "南纬(S)  ") + AppData.latitude() + "  " +
                                            if (AppData.longitude().toString()
                                                    .toDouble() >= 0
                                            ) "东经(E)  " + AppData.longitude() else "西经(W)  " + AppData.longitude()
                                )
                        }
                    }

                    // Template tong_2 splits the time and the date into separate fields and prints
                    // altitude and address without fallbacks.
                    R.mipmap.img_tong_2 -> {
                        requireView().findViewById<View>(R.id.template_tong_2)
                            .findViewById<TextView>(R.id.tv_temp_12).setText("${AppData.altitude()}M")
                        requireView().findViewById<View>(R.id.template_tong_2)
                            .findViewById<TextView>(R.id.tv_temp_3)
                            .setText(AppData.address().toString())
                        requireView().findViewById<View>(R.id.template_tong_2)
                            .findViewById<TextView>(R.id.tv_temp_4)
                            .setText(
                                SimpleDateFormat("HH:mm").format(Date(System.currentTimeMillis()))
                                    .toString()
                            )
                        requireView().findViewById<View>(R.id.template_tong_2)
                            .findViewById<TextView>(R.id.tv_temp_13).setText(
                                SimpleDateFormat("yyyy.MM.dd").format(
                                    Date(
                                        System
                                            .currentTimeMillis()
                                    )
                                )
                                    .toString()
                            )
                        // Weekday, two spaces, then the weather text immediately followed by the
                        // temperature and ℃. Both are omitted when the temperature is empty,
                        // leaving only the weekday and the spaces.
                        requireView().findViewById<View>(R.id.template_tong_2)
                            .findViewById<TextView>(R.id.tv_temp_tong_2_weather).setText(
                                BitmapUtils.getWeek(
                                    Date(
                                        System.currentTimeMillis()
                                    )
                                ) + "  " + if (!AppData.temperature()
                                        .isNullOrEmpty()
                                ) "${AppData.weather()}${AppData.temperature()}\u2103" else ""
                            )
                    }

                    // Template tong_3 shows the icon only when it is non-zero, and prints an empty
                    // string when there is no temperature.
                    R.mipmap.img_tong_3 -> {
                        if (AppData.weatherIcon() != 0) requireView().findViewById<View>(R.id.template_tong_3)
                            .findViewById<ImageView>(R.id.iv_temp_tong_3_pic)
                            .setImageResource(AppData.weatherIcon())
                        requireView().findViewById<View>(R.id.template_tong_3)
                            .findViewById<TextView>(R.id.tv_temp_tong_3_temp)
                            .setText(
                                if (!AppData.temperature().isNullOrEmpty()) "${AppData.temperature()}\u2103" else ""
                            )
                        requireView().findViewById<View>(R.id.template_tong_3)
                            .findViewById<TextView>(R.id.tv_temp_tong_3_weather)
                            .setText(AppData.weather())
                        val date = Date(System.currentTimeMillis())
                        requireView().findViewById<View>(R.id.template_tong_3)
                            .findViewById<TextView>(R.id.tv_temp_tong_3_week).setText(
                                SimpleDateFormat("yyyy.MM.dd").format(date) + "  " +
                                        BitmapUtils.getWeek(date)
                            )
                        // Each coordinate is checked on its own: a value that does not parse shows
                        // "未知", and a negative one picks the southern or western label.
                        requireView().findViewById<View>(R.id.template_tong_3)
                            .findViewById<TextView>(R.id.tv_temp_tong_3_lat)
                            .setText(
                                if (!AppData.latitude()
                                        .isNullOrEmpty() && AppData.latitude()?.toDoubleOrNull() != null
                                ) (if (AppData
                                        .latitude()
                                        .toString()
                                        .toDouble() >= 0
                                ) "北纬(N)  " else "南纬(S)  ") +
                                        AppData.latitude() else "未知"
                            )
                        requireView().findViewById<View>(R.id.template_tong_3)
                            .findViewById<TextView>(R.id.tv_temp_tong_3_lng)
                            .setText(
                                if ((!AppData.longitude()
                                        .isNullOrEmpty()) && AppData.longitude()?.toDoubleOrNull() != null
                                ) (if (AppData
                                        .longitude()
                                        .toString()
                                        .toDouble() >= 0
                                ) "东经(E)  " else "西经(W)  ") +
                                        AppData.longitude() else "未知"
                            )
                    }

                    // Template tong_4 prints altitude unconditionally after "当前海拔", followed by
                    // the date and weekday separated by three spaces.
                    R.mipmap.img_tong_4 -> {
                        requireView().findViewById<View>(R.id.template_tong_4)
                            .findViewById<TextView>(R.id.tv_temp_tong_4_hb)
                            .setText("当前海拔  ${AppData.altitude()}M")
                        val now = Date()
                        val formatter = SimpleDateFormat("yyyy.MM.dd")
                        requireView().findViewById<View>(R.id.template_tong_4)
                            .findViewById<TextView>(R.id.tv_temp_tong_4_date)
                            .setText(formatter.format(now) + "   " + BitmapUtils.getWeek(now))
                        requireView().findViewById<View>(R.id.template_tong_4)
                            .findViewById<TextView>(R.id.tv_temp_tong_4_address).setText(
                                AppData.address().toString()
                            )
                    }
                }
            }
        }
    }

    /**
     * 拍照，拍摄完成前拍照按钮不可点击
     */
    private fun takePicture() {
        // Only onPhotoTaken makes the button clickable again, and it does so on the UI thread
        // after saving. This keeps a second capture from starting while one is in progress.
        requireView().findViewById<QMUIAlphaTextView>(R.id.tvTake).setClickable(false)
        cameraView?.apply {
            cameraEngine2?.takePicture()
        }
    }

    /**
     * Posting to fl_camera defers initCameraView to a later pass of the main loop, after pending
     * layout. The aspect ratio reads fl_bg_camera's size, and a zero width would make that float
     * division give Infinity or NaN.
     */
    private fun createCameraView() {
        requireView().findViewById<FrameLayout>(R.id.fl_camera).post { initCameraView() }
    }

    private fun initCameraView() {
            // Clearing the container first keeps exactly one camera view inside it, even when
            // permission refreshes follow one another.
            requireView().findViewById<FrameLayout>(R.id.fl_bg_camera).removeAllViews()
            // The second constructor argument is the negation of frontCamera, and
            // cameraParams().frontFacing is set from frontCamera itself below.
            cameraView = MagicCameraView2(mContext, !frontCamera)

            cameraView?.let { camera ->

                camera.setZOrderOnTop(false)
                // The ratio is height divided by width. For example, a 1600×1080 container gives
                // about 1.48.
                camera.setRatio(requireView().findViewById<FrameLayout>(R.id.fl_bg_camera).height / requireView().findViewById<FrameLayout>(R.id.fl_bg_camera).width.toFloat())
                camera.cameraEngine2?.cameraParams()?.run {
                    frontFacing = frontCamera
                }
                // Each delivered bitmap goes to onPhotoTaken, which does its view and storage work
                // inside runOnUiThread.
                camera.setTakePhotoListener { bitmap -> onPhotoTaken(bitmap) }

                requireView().findViewById<FrameLayout>(R.id.fl_bg_camera).addView(camera)
            }

    }

    /**
     * Snapshots the visible template view, or uses null when templateId matches none of the eight.
     * It then crops the photo from its top edge, combines it with the snapshot and opens the
     * preview.
     */
    private fun onPhotoTaken(bitmap: Bitmap) {
        val viewBitmap = when (templateId) {
            R.mipmap.img_temp_1 -> BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_1))
            R.mipmap.img_temp_2 -> BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_2))
            R.mipmap.img_temp_3 -> BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_3))
            R.mipmap.img_temp_4 -> BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_4))
            R.mipmap.img_tong_1 -> BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_tong_1))
            R.mipmap.img_tong_2 -> BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_tong_2))
            R.mipmap.img_tong_3 -> BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_tong_3))
            R.mipmap.img_tong_4 -> BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_tong_4))
            else -> null
        }
        // 按预览区域与照片的比例裁剪照片高度
        val h = bitmap.height / requireView().findViewById<FrameLayout>(R.id.fl_camera).height.toFloat()
        // With an overlay, the crop keeps the overlay's height scaled by h: a 1500 px template
        // with h = 2.0 keeps the top 3000 rows at full width. Without one, the height is
        // fl_camera.height × h, which is the whole photo. createBitmap throws if the scaled height
        // runs past the bottom, so the template view must be no taller than fl_camera.
        val newBitmap = if (viewBitmap != null)
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, (viewBitmap.height * h).toInt(), null, true)
        else
            Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                (requireView().findViewById<FrameLayout>(R.id.fl_camera).height * h).toInt(),
                null,
                true
            )
        // Re-enables capture, saves the cropped photo merged with the overlay (or the plain crop),
        // then opens the preview.
        requireActivity().runOnUiThread {
            requireView().findViewById<QMUIAlphaTextView>(R.id.tvTake).setClickable(true)
            AppData.savePhoto(if (viewBitmap != null) ImageUtils.mergeBitmap(newBitmap, viewBitmap) else newBitmap)
            goToPreview()
        }
    }

    /**
     * Decodes the picked file and merges the current template's snapshot onto it without cropping.
     * A failed pick does nothing.
     */
    private fun onPickedImage(result: PickResult) {
        if (result.isSuccess()) {
            val path = result.getPath()
            coroutineScope.launch {
                var manBitmap = BitmapFactory.decodeFile(path)
                // With templateId -1 or an unmatched id, no branch applies, and the decoded image
                // is saved as it is.
                when (templateId) {
                    R.mipmap.img_temp_1 -> {
                        manBitmap =
                            ImageUtils.mergeBitmap(
                                manBitmap,
                                BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_1))
                            )
                    }
                    R.mipmap.img_temp_2 -> {
                        manBitmap =
                            ImageUtils.mergeBitmap(
                                manBitmap,
                                BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_2))
                            )
                    }
                    R.mipmap.img_temp_3 -> {
                        manBitmap =
                            ImageUtils.mergeBitmap(
                                manBitmap,
                                BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_3))
                            )
                    }
                    R.mipmap.img_temp_4 -> {
                        manBitmap =
                            ImageUtils.mergeBitmap(
                                manBitmap,
                                BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_4))
                            )
                    }
                    R.mipmap.img_tong_1 -> {
                        manBitmap =
                            ImageUtils.mergeBitmap(
                                manBitmap,
                                BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_tong_1))
                            )
                    }
                    R.mipmap.img_tong_2 -> {
                        manBitmap =
                            ImageUtils.mergeBitmap(
                                manBitmap,
                                BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_tong_2))
                            )
                    }
                    R.mipmap.img_tong_3 -> {
                        manBitmap =
                            ImageUtils.mergeBitmap(
                                manBitmap,
                                BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_tong_3))
                            )
                    }
                    R.mipmap.img_tong_4 -> {
                        manBitmap =
                            ImageUtils.mergeBitmap(
                                manBitmap,
                                BitmapUtils.viewToBitmap(requireView().findViewById<View>(R.id.template_tong_4))
                            )
                    }
                }

                // Saving comes before goToPreview so that the preview screen can find the new
                // image in AppData.
                AppData.savePhoto(manBitmap)
                // The coroutine already runs on Main because of MainScope, so this switch keeps
                // the thread unchanged.
                withContext(Dispatchers.Main) {
                    goToPreview()
                }
            }
        }
    }

    /**
     * 预览页返回结果
     */
    private fun onPreviewResult(result: ActivityResult) {
        // Only the result code is logged, and nothing else in the fragment changes when the
        // preview closes.
        Log.d("TAG", "onPreviewResult: " + result.resultCode)
    }

    /**
     * A negative stored blurriness means no threshold has been saved yet, so one is fetched before
     * the preview opens. The preview is launched on success, on a rejected response and on error
     * alike, so a photo is never left without a preview.
     */
    private fun goToPreview() {
        if (AppData.blurriness() >= 0) {
            previewLauncher?.launch(
                Intent(
                    mContext,
                    PicPreviewNjfdfActivity::class.java
                )
            )
        } else {
            // Each outcome below calls hideLoading before launching the preview, so the loading
            // indicator never outlives the request.
            showLoading("")
            // Takes a relative path. The form sends type=Pixel_Blurriness, and RxLife binds the
            // reply to this fragment's lifecycle.
            HttpRequests.postForm("api/sysDictionary/apiGetDictCode")
                .add("type", "Pixel_Blurriness")
                .asClass(
                    PicMohuQualityBean::class.java
                )
                .`as`(RxLife.`as`(this))
                .subscribe({ entity: PicMohuQualityBean ->
                    hideLoading()
                    // Only a 200 response with a non-negative value is saved. Any other reply
                    // leaves the stored value negative, so the next preview asks again.
                    if (entity.code == 200 && entity.getObject().getDictCode() >= 0) {
                        AppData.saveBlurriness(entity.getObject().getDictCode())
                    }
                    previewLauncher?.launch(
                        Intent(
                            mContext,
                            PicPreviewNjfdfActivity::class.java
                        )
                    )
                }) { t: Throwable? ->
                    hideLoading()
                    previewLauncher?.launch(
                        Intent(
                            mContext,
                            PicPreviewNjfdfActivity::class.java
                        )
                    )
                }
        }
    }

    /**
     * 显示模板
     */
    private fun showTemplate(pos: Int) {
        // All eight template views are hidden first, so at most one is visible after this call.
        requireView().findViewById<View>(R.id.template_1).setVisibility(View.GONE)
        requireView().findViewById<View>(R.id.template_2).setVisibility(View.GONE)
        requireView().findViewById<View>(R.id.template_3).setVisibility(View.GONE)
        requireView().findViewById<View>(R.id.template_4).setVisibility(View.GONE)
        requireView().findViewById<View>(R.id.template_tong_1).setVisibility(View.GONE)
        requireView().findViewById<View>(R.id.template_tong_2).setVisibility(View.GONE)
        requireView().findViewById<View>(R.id.template_tong_3).setVisibility(View.GONE)
        requireView().findViewById<View>(R.id.template_tong_4).setVisibility(View.GONE)
        // Without location permission, no template is shown, templateId becomes -1, the recent
        // list is left alone and the dialog stays open.
        if (!hasLocationPermission()) {
            templateId = -1
            return
        }
        Log.d("TAG", "showSy: $pos")
        // pos is compared with the template mipmap ids. An unknown id shows nothing but is still
        // stored in templateId below.
        when (pos) {
            R.mipmap.img_temp_1 -> {
                requireView().findViewById<View>(R.id.template_1).setVisibility(View.VISIBLE)
                if (!AppData.temperature().isNullOrEmpty()) requireView().findViewById<View>(R.id.template_1)
                    .findViewById<TextView>(R.id.tv_temp_shuiwen_temp)
                    .setText("${AppData.temperature()}\u2103")
                if (AppData.weatherIcon() != 0) requireView().findViewById<View>(R.id.template_1)
                    .findViewById<ImageView>(R.id.iv_temp_shuiwen_weather).setImageResource(
                        AppData.weatherIcon()
                    )
                requireView().findViewById<View>(R.id.template_1)
                    .findViewById<TextView>(R.id.tv_temp_shuiwen_weather_content)
                    .setText(AppData.weather().toString())
                requireView().findViewById<View>(R.id.template_1)
                    .findViewById<TextView>(R.id.tv_temp_shuiwen_hb)
                    .setText("海拔  ${if (AppData.altitude() > 0) "${AppData.altitude()}M" else "未知"}")
                requireView().findViewById<View>(R.id.template_1)
                    .findViewById<TextView>(R.id.tv_temp_shuiwen_address)
                    .setText(if (!AppData.address().isNullOrEmpty()) AppData.address().toString() else "未知")
            }

            R.mipmap.img_temp_2 -> {
                requireView().findViewById<View>(R.id.template_2).setVisibility(View.VISIBLE)
                requireView().findViewById<View>(R.id.template_2)
                    .findViewById<TextView>(R.id.tv_temp_shuiwen_2_temp).setText(
                        if (!AppData.temperature()
                                .isNullOrEmpty()
                        ) "${AppData.temperature()}\u2103" else "--\u2103"
                    )
                requireView().findViewById<View>(R.id.template_2)
                    .findViewById<TextView>(R.id.tv_temp_shuiwen_2_weather)
                    .setText(if (!AppData.weather().isNullOrEmpty()) AppData.weather().toString() else "未知")
                requireView().findViewById<View>(R.id.template_2)
                    .findViewById<TextView>(R.id.tv_temp_shuiwen_2_date).setText(
                        SimpleDateFormat("HH:mm")
                            .format(Date(System.currentTimeMillis())) + "  " + BitmapUtils.getWeek(
                            Date(
                                System
                                    .currentTimeMillis()
                            )
                        ) + "  " +
                                SimpleDateFormat("MM/dd")
                                    .format(Date(System.currentTimeMillis()))
                    )
                requireView().findViewById<View>(R.id.template_2)
                    .findViewById<TextView>(R.id.tv_temp_shuiwen_2_hb)
                    .setText("海拔  ${if (AppData.altitude() > 0) "${AppData.altitude()}M" else "未知"}")
            }

            R.mipmap.img_temp_3 -> {
                requireView().findViewById<View>(R.id.template_3).setVisibility(View.VISIBLE)
                requireView().findViewById<View>(R.id.template_3)
                    .findViewById<TextView>(R.id.tv_temp_shuiwen_3_temp).setText(
                        if (!AppData.temperature()
                                .isNullOrEmpty()
                        ) "${AppData.temperature()}\u2103" else "--\u2103"
                    )
                requireView().findViewById<View>(R.id.template_3)
                    .findViewById<TextView>(R.id.tv_temp_shuiwen_3_weather)
                    .setText(if (!AppData.weather().isNullOrEmpty()) AppData.weather().toString() else "未知")
                requireView().findViewById<View>(R.id.template_3)
                    .findViewById<TextView>(R.id.tv_temp_shuiwen_3_hb)
                    .setText("海拔  ${if (AppData.altitude() > 0) "${AppData.altitude()}M" else "未知"}")
                val now = Date()
                val formatter = SimpleDateFormat("MM/dd")
                requireView().findViewById<View>(R.id.template_3)
                    .findViewById<TextView>(R.id.tv_temp_shuiwen_3_date)
                    .setText(BitmapUtils.getWeek(now) + "  " + formatter.format(now))
            }

            R.mipmap.img_temp_4 -> {
                requireView().findViewById<View>(R.id.template_4).setVisibility(View.VISIBLE)
                if (!AppData.temperature().isNullOrEmpty()) requireView().findViewById<View>(R.id.template_4)
                    .findViewById<TextView>(R.id.tv_temp_shuiwen_4_temp)
                    .setText("${AppData.temperature()}\u2103")
                if (AppData.weatherIcon() != 0) requireView().findViewById<View>(R.id.template_4)
                    .findViewById<ImageView>(R.id.iv_temp_shuiwen_4_weather)
                    .setImageResource(AppData.weatherIcon())
                requireView().findViewById<View>(R.id.template_4)
                    .findViewById<TextView>(R.id.tv_temp_shuiwen_4_weather_content)
                    .setText(AppData.weather().toString())
                requireView().findViewById<View>(R.id.template_4)
                    .findViewById<TextView>(R.id.tv_temp_shuiwen_4_hb)
                    .setText("海拔：${if (AppData.altitude() > 0) "${AppData.altitude()}M" else "未知"}")
                if (!AppData.longitude()
                        .isNullOrEmpty() && !AppData.latitude().isNullOrEmpty()
                    && AppData.longitude()?.toDoubleOrNull() != null
                    && AppData.latitude()?.toDoubleOrNull() != null
                ) {
                    requireView().findViewById<View>(R.id.template_4)
                        .findViewById<TextView>(R.id.tv_temp_shuiwen_4_zuobiao)
                        .setText(
                            "经纬度：" + AppData.latitude() + '\u00b0' + (if (AppData.latitude().toString()
                                    .toDouble() >= 0
                            ) "N" else "S") + "  " +
                                    AppData.longitude() + '\u00b0' + (if (AppData.longitude().toString()
                                    .toDouble() >= 0
                            ) "E" else "W")
                        )
                } else {
                    requireView().findViewById<View>(R.id.template_4)
                        .findViewById<TextView>(R.id.tv_temp_shuiwen_4_zuobiao)
                        .setText("经纬度：未知")
                }
            }

            R.mipmap.img_tong_1 -> {
                requireView().findViewById<View>(R.id.template_tong_1)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<View>(R.id.template_tong_1)
                    .findViewById<TextView>(R.id.tv_temp_6)
                    .setText("${AppData.altitude()}M")
                val formatter = SimpleDateFormat("yyyy.MM.dd  HH:mm")
                requireView().findViewById<View>(R.id.template_tong_1)
                    .findViewById<TextView>(R.id.tv_temp_10)
                    .setText(formatter.format(Date(System.currentTimeMillis())))
                requireView().findViewById<View>(R.id.template_tong_1)
                    .findViewById<TextView>(R.id.tv_temp_2)
                    .setText(AppData.address().toString())
                if (!AppData.latitude().isNullOrEmpty() && !AppData.longitude().isNullOrEmpty()) {
                    requireView().findViewById<View>(R.id.template_tong_1)
                        .findViewById<TextView>(R.id.tv_temp_19).setText(
                            (if (AppData.latitude()
                                    .toString()
                                    .toDouble() >= 0
                            ) "北纬(N)  " else "南纬(S)  ") +
                                    AppData.latitude() + "  " + if (AppData.longitude()
                                    .toString()
                                    .toDouble() >= 0
                            ) "东经(E)  " + AppData.longitude() else "西经(W)  " + AppData.longitude()
                        )
                }
            }

            R.mipmap.img_tong_2 -> {
                requireView().findViewById<View>(R.id.template_tong_2)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<View>(R.id.template_tong_2)
                    .findViewById<TextView>(R.id.tv_temp_12)
                    .setText("${AppData.altitude()}M")
                requireView().findViewById<View>(R.id.template_tong_2)
                    .findViewById<TextView>(R.id.tv_temp_3)
                    .setText(AppData.address().toString())
                requireView().findViewById<View>(R.id.template_tong_2)
                    .findViewById<TextView>(R.id.tv_temp_4).setText(
                        SimpleDateFormat("HH:mm")
                            .format(Date(System.currentTimeMillis()))
                            .toString()
                    )
                requireView().findViewById<View>(R.id.template_tong_2)
                    .findViewById<TextView>(R.id.tv_temp_13).setText(
                        SimpleDateFormat("yyyy.MM.dd").format(
                            Date(
                                System
                                    .currentTimeMillis()
                            )
                        )
                            .toString()
                    )
                requireView().findViewById<View>(R.id.template_tong_2)
                    .findViewById<TextView>(R.id.tv_temp_tong_2_weather).setText(
                        BitmapUtils.getWeek(
                            Date(
                                System.currentTimeMillis()
                            )
                        ) + "  " +
                                if (!AppData.temperature()
                                        .isNullOrEmpty()
                                ) "${AppData.weather()}${AppData.temperature()}\u2103" else ""
                    )
            }

            R.mipmap.img_tong_3 -> {
                requireView().findViewById<View>(R.id.template_tong_3)
                    .setVisibility(View.VISIBLE)
                if (AppData.weatherIcon() != 0) requireView().findViewById<View>(R.id.template_tong_3)
                    .findViewById<ImageView>(R.id.iv_temp_tong_3_pic)
                    .setImageResource(AppData.weatherIcon())
                requireView().findViewById<View>(R.id.template_tong_3)
                    .findViewById<TextView>(R.id.tv_temp_tong_3_temp)
                    .setText(if (!AppData.temperature().isNullOrEmpty()) "${AppData.temperature()}\u2103" else "")
                requireView().findViewById<View>(R.id.template_tong_3)
                    .findViewById<TextView>(R.id.tv_temp_tong_3_weather)
                    .setText(AppData.weather())
                val date = Date(System.currentTimeMillis())
                requireView().findViewById<View>(R.id.template_tong_3)
                    .findViewById<TextView>(R.id.tv_temp_tong_3_week).setText(
                        SimpleDateFormat("yyyy.MM.dd").format(date) + "  " +
                                BitmapUtils.getWeek(date)
                    )
                requireView().findViewById<View>(R.id.template_tong_3)
                    .findViewById<TextView>(R.id.tv_temp_tong_3_lat)
                    .setText(
                        if (!AppData.latitude()
                                .isNullOrEmpty()
                        ) (if (AppData.latitude()
                                .toString()
                                .toDouble() >= 0
                        ) "北纬(N)  " else "南纬(S)  ") +
                                AppData.latitude() else "未知"
                    )
                requireView().findViewById<View>(R.id.template_tong_3)
                    .findViewById<TextView>(R.id.tv_temp_tong_3_lng)
                    .setText(
                        if ((!AppData.longitude()
                                .isNullOrEmpty())
                        ) (if (AppData.longitude()
                                .toString()
                                .toDouble() >= 0
                        ) "东经(E)  " else "西经(W)  ") +
                                AppData.longitude() else "未知"
                    )
            }

            R.mipmap.img_tong_4 -> {
                requireView().findViewById<View>(R.id.template_tong_4)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<View>(R.id.template_tong_4)
                    .findViewById<TextView>(R.id.tv_temp_tong_4_hb)
                    .setText("当前海拔  ${AppData.altitude()}M")
                val now = Date()
                val formatter = SimpleDateFormat("yyyy.MM.dd")
                requireView().findViewById<View>(R.id.template_tong_4)
                    .findViewById<TextView>(R.id.tv_temp_tong_4_date)
                    .setText(formatter.format(now) + "   " + BitmapUtils.getWeek(now))
                requireView().findViewById<View>(R.id.template_tong_4)
                    .findViewById<TextView>(R.id.tv_temp_tong_4_address)
                    .setText(AppData.address().toString())
            }
        }
        // Set after the fields are filled, so later updateOverlayInfo calls and captures use this
        // template.
        templateId = pos
        // Keeps a most-recently-used list of template ids with no duplicates, so it never holds
        // more than the eight ids. For example, stored [A, B, C] with pos B becomes [A, C] and
        // then [A, C, B].
        if (listOf(
                R.mipmap.img_tong_1,
                R.mipmap.img_tong_2,
                R.mipmap.img_tong_3,
                R.mipmap.img_tong_4,
                R.mipmap.img_temp_1,
                R.mipmap.img_temp_2,
                R.mipmap.img_temp_3,
                R.mipmap.img_temp_4
            ).contains(pos)
        ) {
            // 最近使用的模板，最新的排在末尾
            val sp = SpHelper(mContext, COMMON_SP)
            // An empty string means nothing is stored yet, and the list starts with just pos.
            val json = sp.getString(LEAST_KEY, "")
            val stringList: MutableList<Int> = ArrayList<Int>()
            if (json.isNotEmpty()) {
                // The TypeToken keeps the generic type so that Gson returns a list of Int instead
                // of a raw list.
                val data: MutableList<Int> = JsonUtil.fromJson(
                    json,
                    object : TypeToken<MutableList<Int>>() {}.type
                )
                stringList.addAll(data)
                if (stringList.contains(pos)) {
                    // On a MutableList<Int>, remove(pos) removes the element equal to pos, not the
                    // item at index pos, because Kotlin uses removeAt for removal by index.
                    stringList.remove(pos)
                }
            }
            stringList.add(pos)
            sp.putString(LEAST_KEY, JsonUtil.toJson(stringList))
        }

        // Closes the template dialog only when it is still on screen.
        if (selectDialog != null) {
            if (selectDialog?.isShow() ?: false)
                selectDialog?.dismiss()
        }
    }

    /**
     * 根据相机、存储权限刷新界面
     */
    private fun refreshPermissionUi() {
        // With permission, the tip is hidden, tap-to-focus is set up, the camera is built and the
        // five controls are enabled. Without it, the controls are disabled and the loading view
        // shows a white permission tip whose button asks for permission.
        if (hasCameraPermission()) {
            requireView().findViewById<LoadingView>(R.id.loadingview).hide()
            setupFocusTouch()
            createCameraView()
            requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_gallery).setEnabled(true)
            requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_switch).setEnabled(true)
            requireView().findViewById<QMUIAlphaTextView>(R.id.tvTake).setEnabled(true)
            requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setEnabled(true)
            requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_elevation).setEnabled(true)
        } else {
            requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_gallery).setEnabled(false)
            requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_switch).setEnabled(false)
            requireView().findViewById<QMUIAlphaTextView>(R.id.tvTake).setEnabled(false)
            requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setEnabled(false)
            requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_elevation).setEnabled(false)
            requireView().findViewById<LoadingView>(R.id.loadingview).setProgressColor(Color.WHITE)
            requireView().findViewById<LoadingView>(R.id.loadingview).setTipColor(Color.WHITE)
            requireView().findViewById<LoadingView>(R.id.loadingview).setPermissionBtnColor(Color.WHITE)
            requireView().findViewById<LoadingView>(R.id.loadingview).showPermissionTip("需要相机、存储权限")
            requireView().findViewById<LoadingView>(R.id.loadingview).setBtnClickListener {
                // The button returns early whenever ClickUtils.isFastClick() reports true.
                if (ClickUtils.isFastClick()) {
                    return@setBtnClickListener
                }
                PermissionRequester.request(
                    mActivity,
                    "需要相机、存储权限，用于拍摄和保存照片",
                    object : PermissionRequester.Callback {
                        // A denial changes nothing, so the tip and the disabled controls stay
                        // until the next tap.
                        override fun onDenied() {
                        }

                        // Repeats the granted branch above, so the camera appears without waiting
                        // for another visibility change or resume.
                        override fun onGranted() {
                                requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_gallery).setEnabled(true)
                                requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_switch).setEnabled(true)
                                requireView().findViewById<QMUIAlphaTextView>(R.id.tvTake).setEnabled(true)
                                requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setEnabled(true)
                                requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_elevation).setEnabled(
                                    true
                                )
                                requireView().findViewById<LoadingView>(R.id.loadingview).hide()
                                setupFocusTouch()
                                createCameraView()
                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }
    }

    /**
     * Checks CAMERA together with WRITE_EXTERNAL_STORAGE, the same pair that refreshPermissionUi
     * requests.
     */
    fun hasCameraPermission(): Boolean {
        val hasCameraPermission = PermissionUtils.isGranted(mContext, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return hasCameraPermission
    }

    /**
     * Checks the fine and coarse location pair, and showTemplate refuses to show any template when
     * this returns false.
     */
    fun hasLocationPermission(): Boolean {
        val hasLocationPermission = PermissionUtils.isGranted(mContext, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        return hasLocationPermission
    }

    /**
     * 800 毫秒内的重复点击只响应一次，可选中的控件不受限制
     */
    private inline fun <T : View> T.click(crossinline block: (T) -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The last click time is stored per view through ClickUtils2, so each button is
            // throttled on its own. For example, clicks at 0 ms and 500 ms run once, and a third
            // at 900 ms runs again. Checkable views skip the time check.
            if (currentTimeMillis - ClickUtils2.getLastClickTime(this) > 800L || this is Checkable) {
                // The time is recorded only for accepted clicks, so ignored taps do not extend the
                // 800 ms window.
                ClickUtils2.setLastClickTime(this, currentTimeMillis)
                block(this)
            }
        }
    }

    companion object {

        /**
         * LEAST_KEY and COMMON_SP are the key and store name that SpHelper uses for the JSON list
         * of recently used template ids.
         */
        const val LEAST_KEY: String = "least_key"
        const val COMMON_SP: String = "sp_name_constant"

        /**
         * Declared in the companion object, so every CameraFragment shares one instance. Posted
         * strings act only as refresh signals, because the observer reads AppData instead of the
         * value.
         */
        private val messageLiveData = MutableLiveData<String>()
    }
}
