/*
 * Main screen with five tab pages in a non-swipeable pager, a banner ad area and a serialized
 * queue of location requests. A request comes in through showPrivacyDialog (once consent is given
 * or not required) or through the refresh event in onEvent. enqueueLocationTask wraps it in a
 * Runnable and runs it at once only when no request is in flight. fetchLocation marks the activity
 * as locating and registers listeners with LocationUtil. Every ending path (a resolved fix, a null
 * fix, a location error or event 10010) clears that flag and polls the next Runnable.
 */
package tai.mengzhu.circle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.blankj.utilcode.util.ActivityUtils;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import http.client.util.JsonUtil;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tai.mengzhu.circle.ad.AdConfig;
import tai.mengzhu.circle.ad.AdManager;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.base.BaseFragment;
import tai.mengzhu.circle.bus.event.ClearEvent;
import tai.mengzhu.circle.entity.event.EventBusBean;
import tai.mengzhu.circle.entity.event.EventTagConfig;
import tai.mengzhu.circle.fragment.CameraFragment;
import tai.mengzhu.circle.fragment.FootFragment;
import tai.mengzhu.circle.fragment.MeasureFragment;
import tai.mengzhu.circle.fragment.SettingFragment;
import tai.mengzhu.circle.fragment.ToolFragment;
import tai.mengzhu.circle.location.AppData;
import tai.mengzhu.circle.location.ConsentDialogs;
import tai.mengzhu.circle.location.LocationUtil;
import tai.mengzhu.circle.location.oss.OssFileDeleter;
import tai.mengzhu.circle.location.SpHelper;

public final class MainActivity extends BaseActivity implements ConsentDialogs.PrivacyCallback {
    /**
     * Static, so consent recorded by ConfirmListener through the companion holds for every
     * instance of this activity within the process.
     */
    private static boolean consentGiven;
    /**
     * Companion instance through which other classes set consentGiven.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * FIFO of pending location requests; each Runnable calls fetchLocation with its own code and
     * payload.
     */
    private final Queue<Runnable> taskQueue;
    /**
     * True from the start of fetchLocation until an ending path clears it; enqueueLocationTask
     * reads it to decide whether to start a request immediately.
     */
    private boolean locating;

    private BaseFragment currentFragment;

    /**
     * Views found by findViewCached, keyed by id.
     */
    public Map<Integer, View> viewCache;

    public MainActivity() {
        this.viewCache = new LinkedHashMap<>();
        this.taskQueue = new LinkedList<>();
    }

    /**
     * This and setLocating are static bridges that let LocationListenerImpl, LocationResolver and
     * the error callback reach the private queue step and flag.
     */
    public static final void startNextTask(MainActivity mainActivity) {
        mainActivity.runNextTask();
    }

    public static final void setConsentGiven(boolean given) {
        consentGiven = given;
    }

    public static final void setLocating(MainActivity mainActivity, boolean locating) {
        mainActivity.locating = locating;
    }

    /**
     * Builds the five pages in the same order as the tabs added by setupTabs, since the segment
     * and the pager are linked by position.
     */
    private final void setupViewPager() {
        ArrayList<BaseFragment> pages = new ArrayList<>();
        pages.add(new MeasureFragment());
        pages.add(new CameraFragment());
        pages.add(new FootFragment());
        pages.add(new ToolFragment());
        pages.add(new SettingFragment());
        QMUIViewPager viewPager = (QMUIViewPager) findViewCached(R.id.viewPager);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), pages));
        // A limit equal to the page count keeps every page alive, so switching tabs does not
        // destroy and recreate fragments.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setSwipeable(false);
        QMUITabSegment tabSegment = (QMUITabSegment) findViewCached(R.id.tabSegment);
        tabSegment.setupWithViewPager(viewPager, false);
        viewPager.addOnPageChangeListener(new PageChangeListener(pages, this));
        // The initial page does not trigger onPageSelected, so after 200 ms the first page is
        // marked current and visible and the rest are marked hidden.
        viewPager.postDelayed(() -> selectFirstFragment(pages, this), 200L);
    }

    /**
     * One builder serves all five tabs: only the icons and text change between build calls, and
     * the tabs are added in page order before the segment is refreshed.
     */
    private final void setupTabs() {
        QMUITabSegment tabSegment = (QMUITabSegment) findViewCached(R.id.tabSegment);
        QMUITabBuilder builder = tabSegment.tabBuilder();
        builder.setTypeface(null, Typeface.DEFAULT_BOLD);
        builder.setSelectedIconScale(1.0f);
        builder.setTextSize(QMUIDisplayHelper.sp2px(this, 13), QMUIDisplayHelper.sp2px(this, 13));
        builder.setDynamicChangeIconColor(false);
        builder.setNormalDrawable(ContextCompat.getDrawable(this, com.lodneiw.bcjkw.R.mipmap.tab1_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, com.lodneiw.bcjkw.R.mipmap.tab1_sel));
        builder.setText("首页");
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        QMUITab homeTab = builder.build(this);
        builder.setNormalDrawable(ContextCompat.getDrawable(this, com.lodneiw.bcjkw.R.mipmap.tab2_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, com.lodneiw.bcjkw.R.mipmap.tab2_sel));
        builder.setText("相机");
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        QMUITab cameraTab = builder.build(this);
        builder.setNormalDrawable(ContextCompat.getDrawable(this, com.lodneiw.bcjkw.R.mipmap.tab3_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, com.lodneiw.bcjkw.R.mipmap.tab3_sel));
        builder.setText("足迹");
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        QMUITab footprintTab = builder.build(this);
        builder.setNormalDrawable(ContextCompat.getDrawable(this, com.lodneiw.bcjkw.R.mipmap.tab4_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, com.lodneiw.bcjkw.R.mipmap.tab4_sel));
        builder.setText("工具");
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        QMUITab toolTab = builder.build(this);
        builder.setNormalDrawable(ContextCompat.getDrawable(this, com.lodneiw.bcjkw.R.mipmap.tab5_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, com.lodneiw.bcjkw.R.mipmap.tab5_sel));
        builder.setText("我的");
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        QMUITab mineTab = builder.build(this);
        tabSegment.addTab(homeTab);
        tabSegment.addTab(cameraTab);
        tabSegment.addTab(footprintTab);
        tabSegment.addTab(toolTab);
        tabSegment.addTab(mineTab);
        tabSegment.notifyDataChanged();
    }

    /**
     * Runs the oldest queued request on the calling thread; on an empty queue poll returns null
     * and nothing happens.
     */
    private final void runNextTask() {
        Runnable poll = this.taskQueue.poll();
        if (poll != null) {
            poll.run();
        }
    }

    /**
     * Does nothing when ads are disabled. In mode 2 the AdManager is attached to this activity but
     * disabled, and the banner is shown in every enabled mode.
     */
    private final void initAds() {
        if (AdConfig.adsDisabled) {
            return;
        }
        if (AdConfig.adsMode == 2) {
            AdManager instance = AdManager.getInstance();
            instance.attach(this);
            instance.setEnabled(false);
        }
        showBanner((FrameLayout) findViewCached(R.id.adContainer));
    }

    @Override
    protected void init() {
        overridePendingTransition(com.lodneiw.bcjkw.R.anim.fade_in, com.lodneiw.bcjkw.R.anim.fade_out);
        // Tabs are built before the pager so that setupWithViewPager links tabs that already
        // exist; ads are set up last.
        setupTabs();
        setupViewPager();

        initAds();
    }

    @Override
    protected int getLayoutId() {
        return com.lodneiw.bcjkw.R.layout.activity_main;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any banner left in the container is removed each time the screen comes back to the
        // foreground.
        if (((FrameLayout) findViewCached(R.id.adContainer)).getChildCount() > 0)
            ((FrameLayout) findViewCached(R.id.adContainer)).removeAllViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocationUtil.Companion.getInstance().release();

        // Removes the stale OSS objects off the main thread
        ThreadsKt.thread(true, false, null, null, -1, () -> {
            deleteStaleOssObjects();
            return Unit.INSTANCE;
        });
    }

    /**
     * Returns the cached view for an id, or looks it up and caches it. A missing view yields null
     * and is not cached, so the lookup repeats on each call.
     */
    public View findViewCached(int i) {
        View findViewById;
        Map map = this.viewCache;
        View view = (View) map.get(i);
        if (view != null) {
            findViewById = view;
        } else {
            findViewById = findViewById(i);

            if (findViewById != null) {
                map.put(i, findViewById);
            } else {
                findViewById = null;
            }
        }
        return findViewById;
    }

    public final BaseFragment getCurrentFragment()
    {
        return this.currentFragment;
    }

    public final void setCurrentFragment(BaseFragment baseFragment)
    {
        this.currentFragment = baseFragment;
    }

    // Waits for a running location request to finish, then starts a new one
    private static final void fetchLocation(MainActivity mainActivity, int i, Object obj) {
        // Locks on the activity so that only one thread at a time can pass the locating check and
        // claim the flag.
        synchronized (mainActivity) {
            // A loop rather than an if, because wait can return while a request is still in
            // flight; an interrupt is printed and the wait resumes.
            while (mainActivity.locating) {
                try {
                    mainActivity.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Set before the listener is registered, so enqueueLocationTask queues further
            // requests instead of starting them.
            mainActivity.locating = true;
            LocationListenerImpl locationListenerImpl = new LocationListenerImpl(mainActivity, i, obj);
            LocationUtil instance = LocationUtil.Companion.getInstance();
            Context context = mainActivity.mContext;

            // Error path given to LocationUtil.init; it ends the request the way a result does, so
            // the queue keeps moving.
            final class LocationErrorCallback extends Lambda implements Function1 {
                LocationErrorCallback() {
                    super(1);
                }

                public final void onError(int errorCode) {
                    Log.d("LocationUtil", "errorCode: " + errorCode);
                    // Code 1 asks the user to turn on location services, with a button that runs
                    // OpenLocationSettings; any other code shows a generic retry message.
                    if (errorCode == 1) {
                        AppData appData = AppData.INSTANCE;
                        Activity topActivity = ActivityUtils.getTopActivity();
                        appData.showMessageDialog(topActivity, "检测到未开启定位服务，请开启定位服务",
                                false, "去开启", OpenLocationSettings.INSTANCE);
                    } else {
                        AppData appData = AppData.INSTANCE;
                        Activity topActivity = ActivityUtils.getTopActivity();
                        // The button text and action keep their defaults.
                        appData.showMessageDialog(topActivity,
                                "获取经纬度出现异常，请稍后重试或联系客服",
                                true);
                    }
                    // Errors release the whole helper, while the result paths only remove their
                    // own listener.
                    LocationUtil.Companion.getInstance().release();
                    MainActivity.setLocating(mainActivity, false);
                    MainActivity.startNextTask(mainActivity);
                    // Wakes a fetchLocation call that is blocked in the wait loop above.
                    synchronized (mainActivity) {
                        mainActivity.notify();
                    }
                }

                @Override
                public Object invoke(Object o) {
                    onError(((Number) o).intValue());
                    return Unit.INSTANCE;
                }
            }
            // init receives the loading indicator and the error callback; the result listener is
            // registered only afterwards.
            instance.init(context, ShowLoading.INSTANCE, new LocationErrorCallback());
            instance.addLocationListener(locationListenerImpl);
        }
    }

    /**
     * Appends the request and starts it only when idle; otherwise an ending path of the current
     * request polls it later. With two calls while idle, the first runs now and the second waits
     * until the first ends.
     */
    public final void enqueueLocationTask(int i, Object obj) {
        taskQueue.add((Runnable) () -> fetchLocation(this, i, obj));
        if (!locating) {
            runNextTask();
        }
    }

    /**
     * Default-argument bridge: bit 1 of mask resets the code to 0 and bit 2 resets the payload;
     * the last argument is ignored. onEvent sets only bit 2, so its position survives as the code.
     */
    public static void requestLocation(MainActivity mainActivity, int i, Object obj, int mask, Object unused) {
        if ((mask & 1) != 0) {
            i = 0;
        }
        if ((mask & 2) != 0) {
            obj = "";
        }
        mainActivity.enqueueLocationTask(i, obj);
    }

    /**
     * Same mask rules as requestLocation, plus bit 4, which replaces the callback with NoOp.
     */
    public static void ensurePrivacyConsent$default(MainActivity mainActivity, int i, Object obj, Function0 onConfirm, int mask, Object unused) {
        if ((mask & 1) != 0) {
            i = 0;
        }
        if ((mask & 2) != 0) {
            obj = "";
        }
        if ((mask & 4) != 0) {
            onConfirm = NoOp.INSTANCE;
        }
        mainActivity.showPrivacyDialog(i, obj, onConfirm);
    }

    /**
     * This and onProgress are empty implementations of ConsentDialogs.PrivacyCallback.
     */
    @Override
    public void onComplete() {
    }

    @Override
    public void onProgress(long j) {
    }

    /**
     * When consent is required and not yet given, shows a dialog that only its buttons can close:
     * decline drops the request and accept goes through ConfirmListener. Otherwise the callback
     * runs and the request is queued directly, in the same order ConfirmListener uses.
     */
    public final void showPrivacyDialog(int requestCode, Object object, final Function0<Unit> onConfirm) {
        if (AdConfig.isConsentRequired() && !consentGiven) {
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
            builder.setTitle("提示");
            builder.setMessage("为了确保位置信息的准确与实时，本App会每点击一次刷新位置信息时采集一次设备信息（精确位置）等（具体采集信息请查看隐私政策），采集的信息仅用于定位，请放心使用。");
            builder.addAction("拒绝", new DismissDialogListener());
            builder.addAction("同意并不再提醒", new ConfirmListener(onConfirm, this, requestCode, object));
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.show();
        } else {
            onConfirm.invoke();
            enqueueLocationTask(requestCode, object);
        }
    }

    /**
     * Reads a JSON list of object keys from shared preferences and asks OssFileDeleter to delete
     * them. A missing or empty entry passes an empty list, and any exception is printed and
     * swallowed.
     */
    public final void deleteStaleOssObjects() {
        try {
            String storedKeys = new SpHelper(mContext, "sp_name_constant").getString("need_delete_oss_objectKey", "");
            List<String> objectKeys = new ArrayList<>();
            if (!(storedKeys == null || storedKeys.length() == 0)) {
                // StringListToken supplies the List<String> type that Gson needs to parse the
                // stored array.
                objectKeys.addAll(JsonUtil.fromJson(storedKeys, new StringListToken().getType()));
            }

            OssFileDeleter.getInstance().deleteObjects(objectKeys);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page 0 becomes current and visible and the others are told they are hidden, matching what
     * PageChangeListener does on later selections.
     */
    private static final void selectFirstFragment(List<BaseFragment> pages, MainActivity mainActivity) {
        int size = pages.size();
        for (int index = 0; index < size; index++) {
            BaseFragment baseFragment = pages.get(index);
            if (index == 0) {
                mainActivity.setCurrentFragment(baseFragment);
                baseFragment.onVisibilityChanged(true);
            } else {
                baseFragment.onVisibilityChanged(false);
            }
        }
    }

    /**
     * Tag 10003 queues a request (mask 2 turns the payload into ""); 10010 ends the one in flight.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(EventBusBean eventBusBean) {
        if (eventBusBean.getTag() == EventTagConfig.TAG_LOCATION_REFRESH) {
            // The event's position becomes the request code that comes back in the location info
            // refresh event.
            requestLocation(this, eventBusBean.getPosition(), null, 2, null);
        } else if (eventBusBean.getTag() == 10010) {
            locating = false; // LocationUtil was released with the request in flight: let the queue go on
            // No resolver will run for the ended request, so the loading indicator is hidden here.
            AppData.INSTANCE.hideLoading();
            // Run after LocationUtil has released itself, so the next request starts on a fresh one.
            new Handler(Looper.getMainLooper()).post(this::runNextTask);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doEventMessage(ClearEvent clearEvent) {
        // A ClearEvent empties the banner container, as onResume does.
        if (((FrameLayout) findViewCached(R.id.adContainer)).getChildCount() > 0)
            ((FrameLayout) findViewCached(R.id.adContainer)).removeAllViews();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Constructor used for the static Companion field; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void setConsent(boolean given) {
            setConsentGiven(given);
        }
    }

    /**
     * Serves the prebuilt page instances by position instead of creating fragments on demand.
     */
    private final class FragmentAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> pages;

        public FragmentAdapter(FragmentManager fragmentManager, List<? extends BaseFragment> list) {
            super(fragmentManager);

            this.pages = (List<BaseFragment>) list;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int i) {
            return pages.get(i);
        }
    }
}
