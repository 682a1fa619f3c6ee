/*
 * Shows a map page in a WebView loaded from the app's assets and keeps its photo markers in step
 * with the MapAlbumModel rows stored through LitePal. init runs setupMap, which either shows a
 * permission tip or configures the WebView and loads the page 300 ms later, and then wires the
 * throttled listeners, which set clickedView and call performClickAction. The page calls back
 * through JsBridge under the name funClick: a marker tap opens MapAlbumNdhsfActivity for that row,
 * and a location result either opens it for a new entry or is forwarded as an EventBus event.
 * Results from that activity return through addLauncher, which sends the whole marker table to the
 * page again. locationPending and addWaiting carry state between the button handlers, the
 * page-finished callback and the bridge.
 */
package tai.mengzhu.circle.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.gson.reflect.TypeToken;
import com.lodneiw.bcjkw.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.quexin.pickmedialib.widget.LoadingView;

import app.permissions.core.PermissionUtils;
import app.picker.media.util.permission.PermissionRequester;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import http.client.util.JsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.activty.MapAlbumNdhsfActivity;
import tai.mengzhu.circle.ad.AdFragment;
import tai.mengzhu.circle.entity.MapAlbumModel;
import tai.mengzhu.circle.entity.event.EventBusBean;
import tai.mengzhu.circle.entity.event.EventTagConfig;
import tai.mengzhu.circle.location.ClickUtils;

/**
 * @description 地图相册
 */
public final class MapAlbumFragment extends AdFragment {

    /**
     * Maps view ids to views found in the current view hierarchy. It is cleared in onDestroyView
     * so that views from a destroyed hierarchy are never returned.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    
    /**
     * Registered in onAttach because result launchers must be registered before the fragment is
     * created. It is launched both to view a tapped marker and to add an entry at the current
     * location.
     */
    private ActivityResultLauncher<Intent> addLauncher;
    /**
     * True while a location refresh requested through EventBus is in flight, so that the next
     * bridge location result is forwarded as an event instead of opening the add screen.
     */
    private boolean locationPending;
    /** An add was granted before the page had loaded: ask for the location once it has. */
    private boolean addWaiting;
    /**
     * Set by the throttle listeners to the cached add or locate view; postInit branches on its id.
     */
    private View clickedView; // 记录被点击的View

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_map_album;
    }

    @Override
    protected void init() {
        // Both calls go through findViewCached, which returns null until the fragment has a view,
        // so this must run after the layout is inflated; setupClickListeners calls
        // setOnClickListener on those results directly.
        setupMap();
        setupClickListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every branch first requires result data that carries a "model" extra, and then sends the
        // full table, not just that row, to addPicMarker as one quoted JSON string. RESULT_OK (-1)
        // and RESULT_CANCELED (0) both refresh, and code 1 deletes the row first. Arrow cases do
        // not fall through.
        addLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            switch (result.getResultCode()) {
                case Activity.RESULT_OK -> {
                    if (result.getData() == null)
                        return;
                    final var model = (MapAlbumModel) result.getData().getSerializableExtra("model");
                    if (model == null)
                        return;
                    // An added entry with a null or empty image path leaves the page's markers as
                    // they are.
                    if (model.getImgPath() == null || model.getImgPath().length() == 0)
                        return;

                    // The refresh needs the image file on disk and either read or manage storage
                    // permission; otherwise nothing is sent.
                    if (new File(model.getImgPath()).exists()) {
                        if (PermissionUtils.isGranted(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) || PermissionUtils.isGranted(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE))
                            ((WebView) findViewCached(ViewIds.webView)).evaluateJavascript("javascript:addPicMarker(" + toJsStringLiteral(JsonUtil.toJson(LitePal.findAll(MapAlbumModel.class))) + ")", null);
                    }
                }

                case Activity.RESULT_CANCELED -> {
                    if (result.getData() == null)
                        return;
                    final var model = (MapAlbumModel) result.getData().getSerializableExtra("model");
                    if (model == null)
                        return;
                    ((WebView) findViewCached(ViewIds.webView)).evaluateJavascript("javascript:addPicMarker(" + toJsStringLiteral(JsonUtil.toJson(LitePal.findAll(MapAlbumModel.class))) + ")", null);
                }
                case 1 -> {
                    if (result.getData() == null)
                        return;
                    final var model = (MapAlbumModel) result.getData().getSerializableExtra("model");
                    if (model == null)
                        return;
                    // Deletes by the returned model's id before querying again, so the JSON sent
                    // next no longer holds that row.
                    LitePal.delete(MapAlbumModel.class, model.getId());
                    ((WebView) findViewCached(ViewIds.webView)).evaluateJavascript("javascript:addPicMarker(" + toJsStringLiteral(JsonUtil.toJson(LitePal.findAll(MapAlbumModel.class))) + ")", null);
                    var toast = Toast.makeText(requireActivity(), "删除成功", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the next findViewCached call looks up the new hierarchy instead of
        // returning views from the old one.
        clearViewCache();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onLocationEvent(EventBusBean event) {
        // Delivered on the main thread. Each branch posts to the container so that its work runs
        // from the view's queue after the current event finishes.
        switch (event.getTag()) {
            case EventTagConfig.TAG_PERMISSION_LOCATION -> {
                ((FrameLayout) findViewCached(ViewIds.container)).post(() -> setupMapCallback(this));
            }

            case EventTagConfig.TAG_LOCATION_REFRESH_EVENT -> {
                ((FrameLayout) findViewCached(ViewIds.container)).post(() -> {
                    // Set before asking the page, so onGetCurrentLocationCallback sends the result
                    // out as TAG_LOCATION_REFRESH_CALLBACK_EVENT and then clears the flag.
                    locationPending = true;

                    Log.d("onGetCurrentLocationCallback", "onLocationEvent: ");
                    ((WebView) findViewCached(ViewIds.webView)).evaluateJavascript("javascript:getCurrentLocation()", null);

                });
            }
        }
    }

    @Override
    protected void postInit() {
        ((FrameLayout) findViewCached(ViewIds.container)).post(() -> {
            // Does nothing until a throttle listener has set clickedView. The add branch checks
            // against R.id.qib_add, while the locate branch checks against the cached ivLocation
            // view's id.
            if (clickedView != null) {
                final var id = clickedView.getId();
                if (id == R.id.qib_add) {
                    if (hasLocationPermission()) {
                        // Permission already granted, start location processing
                        showLoading("获取位置中...");
                        // Clearing the flag makes the coming bridge result open the add screen
                        // rather than be forwarded as a refresh event.
                        locationPending = false;

                        // Trigger location callback manually
                        ((WebView) findViewCached(ViewIds.webView)).evaluateJavascript("javascript:getCurrentLocation()", null);
                    } else {
                        // Request location permissions
                        PermissionRequester.request(mActivity, "需要位置权限，用于获取当前位置", new PermissionRequester.Callback() {
                            @Override
                            public void onDenied() {

                            }

                            @Override
                            public void onGranted() {
                                // The event makes onLocationEvent run setupMap again, which
                                // reloads the page after 300 ms. Asking for the location now would
                                // go to the page being replaced, so addWaiting defers the request
                                // to onPageFinished.
                                EventBus.getDefault().post(new EventBusBean(EventTagConfig.TAG_PERMISSION_LOCATION));

                                showLoading("获取位置中...");
                                locationPending = false;

                                // The page loads after 10006: onPageFinished asks it for the location
                                addWaiting = true;
                            }
                        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                } else if (id == ((QMUIRadiusImageView2) findViewCached(ViewIds.ivLocation)).getId()) {
                    if (hasLocationPermission()) {
                        // With permission granted, the page only has to recentre; no loading state
                        // or flags are involved.
                        centerMapAndZoom();
                    } else {
                        PermissionRequester.request(mActivity, "需要位置权限，用于获取当前位置", new PermissionRequester.Callback() {
                            @Override
                            public void onDenied() {

                            }

                            @Override
                            public void onGranted() {
                                EventBus.getDefault().post(new EventBusBean(EventTagConfig.TAG_PERMISSION_LOCATION));

                                centerMapAndZoom();
                            }
                        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }
            }
        });
    }


    /**
     * 清除视图缓存
     */
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * 从缓存中获取视图，如果没有则从视图中查找并缓存
     */
    public View findViewCached(int viewId) {
        // Returns null if the fragment has no view yet or the id is not in the hierarchy. Misses
        // are not cached, so a later call tries again; for example, a call before onCreateView
        // returns null and caches nothing.
        View view = viewCache.get(viewId);
        if (view == null) {
            // Get the actual view from the fragment's view hierarchy
            View fragmentView = getView();
            if (fragmentView != null) {
                view = fragmentView.findViewById(viewId);
                if (view != null) {
                    viewCache.put(viewId, view);
                }
            }
        }
        return view;
    }

    void setClickedView(View view) {
        clickedView = view;
    }

    void triggerClickAction() {
        // Gives the listener classes in this package access to performClickAction.
        performClickAction();
    }

    private void setupClickListeners() {
        final var locateView = findViewCached(ViewIds.ivLocation);
        // Both listeners use the same 800 ms window, and each passes its own view to ClickUtils2
        // as the key for its last tap time.
        locateView.setOnClickListener(new ImageClickThrottleListener(locateView, 800L, this));

        final var addView = findViewCached(ViewIds.qibAdd);
        addView.setOnClickListener(new ButtonClickThrottleListener(addView, 800L, this));
    }

    private void setupMap() {
        // Check permissions when map is about to be displayed
        if (!hasLocationPermission()) {
            // No location permission, show notice
            ((LoadingView) findViewCached(ViewIds.loadingView)).showTip("未授予位置权限，无法查看", "去授权");

            ((LoadingView) findViewCached(ViewIds.loadingView)).setBtnClickListener(v -> {
                // Returns early when ClickUtils.isFastClick reports a repeated tap, so quick
                // double taps do not start two permission requests.
                if (ClickUtils.isFastClick()) return;

                PermissionRequester.request(mActivity, "需要位置权限，用于获取经纬度等位置信息", new PermissionRequester.Callback() {
                    @Override
                    public void onDenied() {

                    }

                    @Override
                    public void onGranted() {
                        EventBus.getDefault().post(new EventBusBean(EventTagConfig.TAG_PERMISSION_LOCATION));
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            });
        } else {
            // Has location permission, initialize map
            ((LoadingView) findViewCached(ViewIds.loadingView)).hide();

            ((WebView) findViewCached(ViewIds.webView)).clearCache(false);

            WebSettings settings = ((WebView) findViewCached(ViewIds.webView)).getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setGeolocationEnabled(true);
            // 启用文件系统访问
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
            // 允许从 file 协议加载
            settings.setAllowUniversalAccessFromFileURLs(true);
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);
            // setOffscreenPreRaster exists only from API 23, which is why it is guarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                settings.setOffscreenPreRaster(true);
            }
            // 自动加载图片
            settings.setLoadsImagesAutomatically(true);
            settings.setBlockNetworkImage(false);
            settings.setBlockNetworkLoads(false);
            // 启用数据库存储
            settings.setDatabaseEnabled(true);
            // 设置渲染优先级
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // 设置视图缩放
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setDisplayZoomControls(false);  // 隐藏缩放控件
            // 自适应屏幕
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // 启用媒体播放
            settings.setMediaPlaybackRequiresUserGesture(false);
            // 不保存表单数据
            settings.setSaveFormData(false);
            // setMixedContentMode and setAcceptThirdPartyCookies exist only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptThirdPartyCookies(((WebView) findViewCached(ViewIds.webView)), true);
                cookieManager.flush();
            }
            ((WebView) findViewCached(ViewIds.webView)).setOverScrollMode(View.OVER_SCROLL_NEVER);
            ((WebView) findViewCached(ViewIds.webView)).setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // 获取焦点，响应触摸/滑动事件
            ((WebView) findViewCached(ViewIds.webView)).requestFocus(View.FOCUS_DOWN);
            ((WebView) findViewCached(ViewIds.webView)).setEnabled(true);

            ((WebView) findViewCached(ViewIds.webView)).setOnTouchListener((v, event) -> {
                // Stops ancestor views from claiming drags so that the map receives pans.
                // Returning false leaves the event to the WebView's own handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getPointerCount() > 1) {  // 检测多点触摸
                    ((WebView) findViewCached(ViewIds.webView)).requestFocus();
                }
                return false;
            });

            ((WebView) findViewCached(ViewIds.webView)).setWebChromeClient(new GeolocationChromeClient());

            // HTML 点位点击事件回调
            ((WebView) findViewCached(ViewIds.webView)).addJavascriptInterface(new JsBridge(), "funClick");

            ((WebView) findViewCached(ViewIds.webView)).setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    ((WebView) findViewCached(ViewIds.webView)).evaluateJavascript("javascript:setMapStyle('terrain_hybrid')", null);
                    // The flag is cleared before the call, so a second page-finished event does
                    // not ask for the location again.
                    if (addWaiting) {
                        addWaiting = false;
                        ((WebView) findViewCached(ViewIds.webView)).evaluateJavascript("javascript:getCurrentLocation()", null);
                    }
                    // Markers are loaded only with read or manage storage permission, matching the
                    // check in the result callback.
                    if (PermissionUtils.isGranted(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) || PermissionUtils.isGranted(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                        loadMarkers();
                    }
                }
            });

            ((FrameLayout) findViewCached(ViewIds.container)).postDelayed(() -> loadMapPage(this), 300L);
        }
    }

    private boolean hasLocationPermission() {
        // Both coarse and fine location must be granted; either one alone counts as no permission.
        return PermissionUtils.isGranted(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) && PermissionUtils.isGranted(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static String toJsStringLiteral(String value) {
        final String s = String.valueOf(value);
        final StringBuilder sb = new StringBuilder(s.length() + 2).append('\'');
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c == '\\' || c == '\'') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '<' || c == 0x2028 || c == 0x2029 || c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('\'').toString();
    }

    private void loadMarkers() {
        // Starts a new non-daemon thread at default priority for the database query and file
        // checks, so they stay off the main thread.
        ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
            public final void queryMarkers() {
                var markers = LitePal.findAll(MapAlbumModel.class);
                if (markers == null || markers.isEmpty()) {
                    return;
                }
                // Posts one MarkerRefreshRunnable for each row whose image file exists, and each
                // one sends the whole table. With three rows of which two files exist, two
                // identical refreshes are posted; with none, nothing is sent.
                for (MapAlbumModel model : markers) {
                    if (model.getImgPath() == null || model.getImgPath().length() == 0)
                        continue;
                    if (!new File(model.getImgPath()).exists())
                        continue;
                    if (PermissionUtils.isGranted(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) || PermissionUtils.isGranted(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) { //有读写文件权限
                        requireActivity().runOnUiThread(new MarkerRefreshRunnable(MapAlbumFragment.this));
                    }
                }
            }

            @Override
            public Unit invoke() {
                queryMarkers();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * 供地图网页调用的回调
     */
    public final class JsBridge {

        @JavascriptInterface
        public final void PicMarlerClickCallback(final String baseObjId) {
            ((FrameLayout) findViewCached(ViewIds.container)).post(() -> {
                Log.d("PicMarlerClickCallback", "PicMarlerClickCallback: " + baseObjId);
                // Rejects empty, non-numeric or non-positive ids. For example, "12" looks up row
                // 12, while "abc" gives null and "0" fails the l <= 0 check, so both return.
                if (baseObjId == null || baseObjId.length() == 0) return;
                final var l = StringsKt.toLongOrNull(baseObjId);
                if (l == null || l <= 0) return;
                final var model = (MapAlbumModel) LitePal.find(MapAlbumModel.class, l);
                if (model == null) return;

                final var intent = new Intent(mContext, MapAlbumNdhsfActivity.class);
                intent.putExtra("model", model);
                // The activity's result comes back to the callback registered in onAttach, which
                // refreshes the markers.
                addLauncher.launch(intent);
            });
        }

        @JavascriptInterface
        public final void onGetCurrentLocationCallback(final String result) {
            Log.d("onGetCurrentLocationCallback", "onGetCurrentLocationCallback: " + result);
            ((FrameLayout) findViewCached(ViewIds.container)).post(() -> {
                // The loading indicator is hidden on every path, including forwarded refreshes and
                // failures.
                hideLoading();
                if (locationPending) {
                    // The raw result is forwarded as is, even when it is empty; validation applies
                    // only to the add flow below.
                    EventBus.getDefault().post(new EventBusBean(EventTagConfig.TAG_LOCATION_REFRESH_CALLBACK_EVENT, result));
                    locationPending = false;
                    return;
                }

                if (result == null || result.length() == 0) {
                    showTip(findViewCached(ViewIds.container), "获取定位失败，请重试");
                    return;
                }

                // Expects JSON with lat, lng and address fields. A null parse result shows the
                // same tip as an empty result.
                final var model = (MapAlbumModel) JsonUtil.fromJson(result, new TypeToken<MapAlbumModel>() {
                }.getType());
                if (model == null) {
                    showTip(findViewCached(ViewIds.container), "获取定位失败，请重试");
                    return;
                }

                final var intent = new Intent(mContext, MapAlbumNdhsfActivity.class);
                intent.putExtra("lat", model.getLat());
                intent.putExtra("lng", model.getLng());
                intent.putExtra("address", model.getAddress());
                addLauncher.launch(intent);
            });
        }
    }

    /**
     * 设置地图中心并缩放
     */
    private void centerMapAndZoom() {
        ((WebView) findViewCached(ViewIds.webView)).evaluateJavascript("javascript:setMapCenterAndZoom()", null);
    }

    /**
     * Static helpers take the fragment explicitly so the posted lambdas can call them;
     * setupMapCallback simply runs setupMap again.
     */
    private static void loadMapPage(MapAlbumFragment _this) {
        ((WebView) _this.findViewCached(ViewIds.webView)).loadUrl("file:///android_asset/setMap/index.html");
    }

    private static void setupMapCallback(MapAlbumFragment _this) {
        _this.setupMap();
    }
}
