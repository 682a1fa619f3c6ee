/*
 * Shows a map page from the app's assets in a WebView and keeps a list of chosen city locations in
 * LitePal, drawn on the page as a footprint line. The WebView is set up only when both location
 * permissions are held. Otherwise a tip button asks for them and posts an EventBus event, and
 * onLocationEvent answers it by running the setup again. The four button listeners record the
 * tapped button in clickedView, and handleButtonClick branches on its id. On add, the
 * DistrictPicker result goes to the page's JavaScript, which calls back through the "funClick"
 * bridge so the city can be saved and the line redrawn. All views are looked up through viewCache,
 * which is emptied in onDestroyView.
 */
package tai.mengzhu.circle.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.quexin.pickmedialib.widget.LoadingView;

import com.google.gson.reflect.TypeToken;
import app.permissions.core.PermissionUtils;
import app.picker.media.util.permission.PermissionRequester;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import http.client.util.JsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.ad.AdFragment;
import tai.mengzhu.circle.entity.LatLngModel;
import tai.mengzhu.circle.entity.event.EventBusBean;
import tai.mengzhu.circle.entity.event.EventTagConfig;
import tai.mengzhu.circle.location.ClickUtils;
import tai.mengzhu.circle.view.DistrictPicker;

public final class MapFragment extends AdFragment implements DistrictPicker.DistrictPickerListener {
    private DistrictPicker districtPicker;
    /**
     * Holds the last button accepted by one of the throttled listeners. handleButtonClick reads
     * its id to choose an action and does nothing while it is null.
     */
    private View clickedView;
    /**
     * Maps a view id to the View found for it. findCachedView fills it lazily, and onDestroyView
     * clears it so that views from an old layout are not returned after the fragment's view is
     * rebuilt.
     */
    public Map<Integer, View> viewCache;

    public MapFragment() {
        this.viewCache = new LinkedHashMap();
    }

    /**
     * 获取上下文
     *
     * @return 上下文对象
     */
    public static final Context contextOf(MapFragment fragment) {
        // These static helpers take the fragment as an explicit argument so the listener classes
        // and anonymous callbacks can reach its members.
        return fragment.mContext;
    }

    /**
     * 隐藏加载
     */
    public static final void hideLoading(MapFragment fragment) {
        fragment.hideLoading();
    }

    /**
     * 设置点击的视图
     *
     * @param view 视图
     */
    public static final void setClickedView(MapFragment fragment, View view) {
        fragment.clickedView = view;
    }

    /**
     * 显示错误消息
     *
     * @param msg 消息内容
     */
    public static final void showErrorMessage(MapFragment fragment, View view, String msg) {
        fragment.showErrorTip(view, msg);
    }

    /**
     * 显示警告消息
     *
     * @param msg 消息内容
     */
    public static final void showWarningMessage(MapFragment fragment, View view, String msg) {
        fragment.showWarningTip(view, msg);
    }

    /**
     * 显示成功消息
     *
     * @param msg 消息内容
     */
    public static final void showSuccessMessage(MapFragment fragment, View view, String msg) {
        fragment.showSuccessTip(view, msg);
    }

    /**
     * 处理点击的视图
     */
    public static final void handleClickedView(MapFragment fragment) {
        fragment.performClickAction();
    }

    /**
     * 授权后将地图居中到当前位置
     */
    public static final void onCenterPermissionGranted(MapFragment fragment) {
        // Called from the locate branch's permission callback once the request is granted.
        fragment.centerMap();
    }

    /**
     * 中心地图到指定位置
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    public static final void centerMapAt(MapFragment fragment, double latitude, double longitude) {
        fragment.centerMapAtLatLng(latitude, longitude);
    }

    /**
     * 按钮点击后的处理
     */
    @Override
    protected void postInit() {
        ((FrameLayout) findCachedView(ViewIds.container)).post(() -> handleButtonClick(MapFragment.this));
    }

    /**
     * 按钮点击处理
     */
    private static void handleButtonClick(MapFragment fragment) {
        // Branch order: the add id shows the picker, the save id asks for storage permission and
        // saves a capture, the clear id asks for confirmation, and the locate button's id centers
        // the map. Any other id falls through and does nothing.
        if (fragment.clickedView != null) {
            Integer clickedViewId = fragment.clickedView != null ? fragment.clickedView.getId() : null;
            if (null != clickedViewId && clickedViewId == R.id.qib_add) {
                // districtPicker is created in init, so this is null only before init runs. The
                // choice made in the picker comes back through onDistrictResult.
                Dialog dialog = fragment.districtPicker;
                if (dialog != null) {
                    dialog.show();
                }
            } else if (null == clickedViewId || clickedViewId != R.id.qib_save) {
                if (null == clickedViewId || clickedViewId != R.id.qib_clear) {
                    // The locate button is matched by the id of its cached view rather than a
                    // resource constant. That view must exist in the current layout, or getId()
                    // throws.
                    int id = ((QMUIRadiusImageView2) fragment.findCachedView(ViewIds.locateButton)).getId();
                    if (null != clickedViewId && clickedViewId == id) {
                        // When the location check passes, the map centers at once. Otherwise both
                        // fine and coarse location are requested; a grant centers through
                        // onCenterPermissionGranted, and a denial does nothing.
                        if (fragment.hasAnyLocationPermission()) {
                            fragment.centerMap();
                        } else {
                            FragmentActivity mActivity = fragment.mActivity;
                            PermissionRequester.request(mActivity, "需要位置权限，用于获取当前位置", new PermissionRequester.Callback() {

                                /**
                                 * 拒绝权限
                                 */
                                @Override
                                public void onDenied() {

                                }

                                /**
                                 * 授权成功
                                 */
                                @Override
                                public void onGranted() {
                                    onCenterPermissionGranted(fragment);
                                }

                            }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                        }
                    }
                } else {
                    // "取消" only dismisses the dialog, while "确认" runs clearAllRecords, which
                    // deletes the data and then dismisses the dialog itself.
                    final QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(fragment.mContext);
                    builder.setTitle("提示：");
                    builder.setMessage("确认要删除所有记录吗？");
                    (builder.addAction("取消", (dialog, index) -> dismissDialog(dialog, index))).addAction("确认", (dialog, index) -> clearAllRecords(fragment, dialog, index))
                            .show();
                }
            } else {
                // On grant, the WebView is captured as a bitmap and saved to the album under App's
                // image path, then a success tip is shown. A denial does nothing.
                FragmentActivity mActivity = fragment.mActivity;
                PermissionRequester.request(mActivity, "需要存储权限，用于保存图片", new PermissionRequester.Callback() {

                    /**
                     * 拒绝权限
                     */
                    @Override
                    public void onDenied() {

                    }

                    /**
                     * 授权成功
                     */
                    @Override
                    public void onGranted() {
                        tai.mengzhu.circle.location.ImageUtils.saveToAlbum(contextOf(fragment), tai.mengzhu.circle.location.BitmapUtils.captureView((WebView) fragment.findCachedView(ViewIds.webView)), App.getInstance().getImagePath());
                        showSuccessMessage(fragment, (FrameLayout) fragment.findCachedView(ViewIds.container), "保存成功，请前往相册查看");
                    }

                }, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * 关闭对话框
     */
    private static void dismissDialog(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }

    /**
     * 清除所有记录
     */
    private static void clearAllRecords(MapFragment fragment, QMUIDialog dialog, int index) {
        // Deleting every LatLngModel row and then calling the page's removal function keeps the
        // stored list and the drawn line in step. The dialog is dismissed only after the tip is
        // shown.
        LitePal.deleteAll(LatLngModel.class);
        ((WebView) fragment.findCachedView(ViewIds.webView)).evaluateJavascript("javascript:Addline_Footprint_remove()", null);
        fragment.showSuccessTip((FrameLayout) fragment.findCachedView(ViewIds.container), "删除成功");
        dialog.dismiss();
    }

    /**
     * 检查位置权限是否已授予
     */
    private boolean hasAnyLocationPermission() {
        // Passes both permissions in a single PermissionUtils.isGranted call. The locate branch
        // uses this check, while initWebView uses the two-call check below.
        return PermissionUtils.isGranted(mContext, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * 检查是否拥有所有位置权限
     */
    private boolean hasAllLocationPermissions() {
        // Both permissions must pass separately, so the map is set up only when fine and coarse
        // location are each granted.
        return PermissionUtils.isGranted(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) && PermissionUtils.isGranted(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * 绑定按钮点击监听
     */
    private void bindClickListeners() {
        // 定位按钮
        QMUIRadiusImageView2 btnLocate = (QMUIRadiusImageView2) findCachedView(ViewIds.locateButton);
        // Every button uses the same 800 ms interval between accepted taps.
        btnLocate.setOnClickListener(new LocateClickListener(btnLocate, 800L, MapFragment.this));

        // 添加按钮
        QMUIAlphaImageButton btnAdd = (QMUIAlphaImageButton) findCachedView(ViewIds.addButton);
        btnAdd.setOnClickListener(new AddClickListener(btnAdd, 800L, MapFragment.this));

        // 保存按钮
        QMUIAlphaImageButton btnSave = (QMUIAlphaImageButton) findCachedView(ViewIds.saveButton);
        btnSave.setOnClickListener(new SaveClickListener(btnSave, 800L, MapFragment.this));

        // 清除按钮
        QMUIAlphaImageButton btnClear = (QMUIAlphaImageButton) findCachedView(ViewIds.clearButton);
        btnClear.setOnClickListener(new ClearClickListener(btnClear, 800L, MapFragment.this));
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        // Without both permissions the WebView is left unconfigured and unloaded. The tip's button
        // calls requestLocationPermission, whose grant path later runs this method again.
        if (!hasAllLocationPermissions()) {
            ((LoadingView) findCachedView(ViewIds.loadingView)).showTip("未授予位置权限，无法查看", "去授权");
            ((LoadingView) findCachedView(ViewIds.loadingView)).setBtnClickListener(view ->
                    requestLocationPermission(MapFragment.this, view));
        } else {
            ((LoadingView) findCachedView(ViewIds.loadingView)).hide();

            // 配置WebView
            ((WebView) findCachedView(ViewIds.webView)).clearCache(false);
            WebSettings webSettings = ((WebView) findCachedView(ViewIds.webView)).getSettings();
            // JavaScript must be on because the map logic lives in the page and this class drives
            // it through evaluateJavascript and the "funClick" bridge.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setDomStorageEnabled(true);

            // Android 6.0+ 离屏预光栅化
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                webSettings.setOffscreenPreRaster(true);
            }

            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setBlockNetworkLoads(false);
            webSettings.setDatabaseEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webSettings.setSaveFormData(false);

            // Android 5.0+ 混合内容与第三方Cookie设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets the local file page load http content mixed with https, and lets the
                // WebView accept third-party cookies.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                CookieManager cookieManager = CookieManager.getInstance();
                WebView webView = (WebView) findCachedView(ViewIds.webView);
                cookieManager.setAcceptThirdPartyCookies(webView, true);
                cookieManager.flush();
            }

            // 滚动、图层与焦点设置
            ((WebView) findCachedView(ViewIds.webView)).setOverScrollMode(View.OVER_SCROLL_NEVER);
            ((WebView) findCachedView(ViewIds.webView)).setLayerType(View.LAYER_TYPE_HARDWARE, null);
            ((WebView) findCachedView(ViewIds.webView)).requestFocus(View.FOCUS_DOWN);
            ((WebView) findCachedView(ViewIds.webView)).setEnabled(true);

            // 设置触摸监听
            ((WebView) findCachedView(ViewIds.webView)).setOnTouchListener((v, event) -> {
                // The listener always returns false, so the WebView still receives and handles
                // every touch itself.
                onWebViewTouch(MapFragment.this, v, event);
                return false;
            });

            // 设置地理位置客户端
            ((WebView) findCachedView(ViewIds.webView)).setWebChromeClient(new GeolocationChromeClient());

            // 添加JS接口
            ((WebView) findCachedView(ViewIds.webView)).addJavascriptInterface(
                    new MapFragment.JsBridge(), "funClick");

            // 设置页面加载监听
            ((WebView) findCachedView(ViewIds.webView)).setWebViewClient(new WebViewClient() {
                // Runs after every finished page load, including reloads. It sets the map style,
                // then passes all saved locations as JSON to Addline_Footprint so the stored line
                // is drawn again.
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // 设置地图样式
                    ((WebView) findCachedView(ViewIds.webView)).evaluateJavascript(
                            "javascript:setMapStyle('terrain_hybrid')", null);

                    // 加载已保存的位置数据
                    List<LatLngModel> savedLocations = LitePal.findAll(LatLngModel.class);
                    ((WebView) findCachedView(ViewIds.webView)).evaluateJavascript(
                            "javascript:Addline_Footprint('" + JsonUtil.toJson(savedLocations) + "')", null);
                }
            });

            // 延迟加载页面
            ((FrameLayout) findCachedView(ViewIds.container)).postDelayed(() -> loadMapPage(MapFragment.this), 100L);
        }
    }

    /**
     * 请求位置权限
     */
    private static void requestLocationPermission(MapFragment fragment, View view) {
        // Drops repeated fast taps on the tip button so the permission request is not stacked.
        if (ClickUtils.isFastClick()) return;
        FragmentActivity mActivity = fragment.mActivity;
        PermissionRequester.request(mActivity, "需要位置权限，用于获取经纬度等位置信息", new PermissionRequester.Callback() {

            /**
             * 拒绝权限
             */
            @Override
            public void onDenied() {

            }

            /**
             * 授权成功
             */
            @Override
            public void onGranted() {
                // The grant is posted as an event rather than calling initWebView directly.
                // onLocationEvent receives it on the main thread when this fragment is a
                // registered subscriber.
                EventBus.getDefault().post(new EventBusBean(EventTagConfig.TAG_PERMISSION_LOCATION));
            }

        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * WebView触摸事件处理
     */
    private static boolean onWebViewTouch(MapFragment fragment, View view, MotionEvent event) {
        // Stops the parent views from taking over the gesture so drags reach the map. A touch with
        // more than one pointer also moves focus to the WebView.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        if (event.getPointerCount() > 1) {
            ((WebView) fragment.findCachedView(ViewIds.webView)).requestFocus();
        }
        return false;
    }

    /**
     * 加载地图页面
     */
    private static void loadMapPage(MapFragment fragment) {
        ((WebView) fragment.findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/setMap/index.html");
    }

    /**
     * 初始化WebView（位置权限获取成功后）
     */
    private static void initWebViewOnLocation(MapFragment fragment) {
        // Used by onLocationEvent to re-run the WebView setup after permission is granted.
        fragment.initWebView();
    }

    /**
     * 中心地图到当前位置
     */
    private void centerMap() {
        ((WebView) findCachedView(ViewIds.webView)).evaluateJavascript("javascript:setMapCenterAndZoom()", null);
    }

    /**
     * 中心地图到指定位置
     */
    private void centerMapAtLatLng(double latitude, double longitude) {
        ((WebView) findCachedView(ViewIds.webView)).evaluateJavascript(
                "javascript:setMapLatLonCenterAndZoom('" + latitude + "','" + longitude + "')", null);
    }

    /**
     * 查找缓存的视图
     */
    public View findCachedView(int id) {
        // A cache hit is returned directly. On a miss, the id is searched under getView() and the
        // result is cached only if it was found. The method returns null when there is no root
        // view or the id is absent; nulls are not cached, so a later call searches again.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View view2 = getView();
            if (view2 != null) {
                View findViewById = view2.findViewById(id);
                if (findViewById != null) {
                    this.viewCache.put(id, findViewById);
                    return findViewById;
                }
            }
            view = null;
        }
        return view;
    }

    public final class JsBridge {

        /**
         * 解析并保存城市数据
         */
        private void parseAndSaveCity(MapFragment fragment, String result) {
            // The loading view shown in onDistrictResult is hidden first, so every outcome below
            // clears it.
            MapFragment.hideLoading(fragment);

            if (result.length() == 0) {
                MapFragment.showErrorMessage(fragment, (FrameLayout) fragment.findCachedView(ViewIds.container), "城市输入有误");
            } else {
                try {
                    Type type = new TypeToken<LatLngModel>() {
                    }.getType();
                    // Gson, through TypeToken, parses the page's JSON into one LatLngModel. A null
                    // result or any thrown exception leads to the same "城市输入有误" error.
                    LatLngModel cityModel = (LatLngModel) JsonUtil.fromJson(result, type);

                    if (cityModel == null) {
                        MapFragment.showErrorMessage(fragment, (FrameLayout) fragment.findCachedView(ViewIds.container), "城市输入有误");
                    } else {
                        // 检查城市是否已添加
                        List<LatLngModel> savedLocations = LitePal.findAll(LatLngModel.class);
                        // Duplicates are found by cityCode across all saved rows. For example, if
                        // the saved codes are [1, 2] and the new code is 2, a warning is shown and
                        // nothing is saved.
                        List<Integer> cityCodes = new ArrayList();

                        for (LatLngModel model : savedLocations) {
                            cityCodes.add(model.cityCode);
                        }

                        if (cityCodes.contains(cityModel.cityCode)) {
                            MapFragment.showWarningMessage(fragment, (FrameLayout) fragment.findCachedView(ViewIds.container), "此城市已添加");
                        } else {
                            // 保存新城市
                            LatLngModel newLocation = new LatLngModel();
                            newLocation.latitude = cityModel.latitude;
                            newLocation.longitude = cityModel.longitude;
                            newLocation.cityCode = cityModel.cityCode;
                            newLocation.cityName = cityModel.cityName;
                            newLocation.save();

                            // 中心地图到新城市
                            MapFragment.centerMapAt(fragment, cityModel.latitude, cityModel.longitude);

                            // 更新地图轨迹
                            List<LatLngModel> allLocations = LitePal.findAll(LatLngModel.class);
                            ((WebView) fragment.findCachedView(ViewIds.webView)).evaluateJavascript(
                                    "javascript:Addline_Footprint('" + JsonUtil.toJson(allLocations) + "')", null);
                        }
                    }
                } catch (Exception ex) {
                    // Errors in parsing or saving end up here, so the user sees the input error
                    // rather than a crash.
                    ex.printStackTrace();
                    MapFragment.showErrorMessage(fragment, (FrameLayout) fragment.findCachedView(ViewIds.container), "城市输入有误");
                }
            }
        }

        /**
         * JS回调：处理区域选择结果
         */
        @JavascriptInterface
        public final void onGetDistrictResultCallback(String result) {
            Log.d("onGetDistrictResult", "onGetDistrictResultCallback: " + result);
            ((FrameLayout) MapFragment.this.findCachedView(ViewIds.container)).post(() -> parseAndSaveCity(MapFragment.this, result));
        }
    }

    /**
     * DistrictPicker 回调
     */
    @Override
    public void onDistrictResult(String result) {
        // Shows loading and passes the picker's string to the page's onGetDistrictResult. The
        // loading view is hidden only when the page answers through onGetDistrictResultCallback.
        showLoading("");
        ((WebView) findCachedView(ViewIds.webView)).evaluateJavascript(
                "javascript:onGetDistrictResult('" + result + "')", null);
    }

    /**
     * 获取布局资源ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_map;
    }

    /**
     * 初始化内容
     */
    @Override
    protected void init() {
        // 初始化区域选择器
        districtPicker = new DistrictPicker(mContext);
        if (districtPicker != null) {
            // With this fragment as the picker's listener, the picker's choice arrives in
            // onDistrictResult.
            districtPicker.setDistrictPickerListener(MapFragment.this);
        }

        // 初始化WebView
        initWebView();

        // 绑定按钮点击
        bindClickListeners();
    }

    /**
     * 视图销毁时清除视图缓存
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the view is destroyed, so the next findCachedView call
        // searches the new layout.
        clearViewCache();
    }

    /**
     * 清除视图缓存
     */
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * 处理位置权限事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onLocationEvent(EventBusBean event) {
        // Only the location-permission tag is handled. Running initWebView from a posted runnable
        // re-checks both permissions and, if they pass, sets up and loads the map.
        if (event.getTag() == EventTagConfig.TAG_PERMISSION_LOCATION) {
            ((FrameLayout) findCachedView(ViewIds.container)).post(() ->
                    MapFragment.this.initWebViewOnLocation(MapFragment.this));
        }
    }
}
