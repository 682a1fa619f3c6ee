/*
 * Gives R view ids named constants in one class, so code looks views up through it. A constant's
 * name can differ from the id it holds, and several names share one id. findViewById with any of
 * those names finds the same view.
 */
package tai.mengzhu.circle;

import com.lodneiw.bcjkw.R;

/**
 * The view ids that the code names through this class, each the R id of the view it means.
 */
public final class ViewIds {
    public static final int actionButton = R.id.actionButton;
    public static final int adContainer = R.id.adContainer;
    /**
     * addButton and qibAdd hold the same value, R.id.qib_add. clearButton and saveButton likewise
     * hold R.id.qib_clear and R.id.qib_save.
     */
    public static final int addButton = R.id.qib_add;
    public static final int addressText = R.id.addressText;
    public static final int btnStyleMap = R.id.btnStyleMap;
    public static final int clearButton = R.id.qib_clear;
    public static final int compassImage = R.id.compassImage;
    /**
     * The same R.id.container value as PickerIds.container, since both come from one R class.
     * findViewById searches only the view it is called on, so the shared id resolves to whichever
     * view in that hierarchy carries it.
     */
    public static final int container = R.id.container;
    public static final int contentEdit = R.id.contentEdit;
    public static final int directionText = R.id.directionText;
    public static final int et_time = R.id.et_time;
    public static final int hintLayout = R.id.hintLayout;
    public static final int ib_close = R.id.ib_close;
    public static final int ivLocation = R.id.ivLocation;
    public static final int loadingView = R.id.loadingView;
    public static final int locateButton = R.id.locateButton;
    public static final int mapView = R.id.mapView;
    public static final int mediaList = R.id.mediaList;
    public static final int previewContainer = R.id.previewContainer;
    public static final int previewImage = R.id.previewImage;
    public static final int proxyTarget = R.id.proxyTarget;
    public static final int qibAdd = R.id.qib_add;
    public static final int recyclerView = R.id.recyclerView;
    public static final int saveButton = R.id.qib_save;
    public static final int topBar = R.id.topBar;
    public static final int topbar_left_button = R.id.topbar_left_button;
    public static final int tv_auto_measure = R.id.tv_auto_measure;
    public static final int tv_cancel = R.id.tv_cancel;
    public static final int tv_city = R.id.tv_city;
    public static final int tv_confirm = R.id.tv_confirm;
    public static final int tv_cw = R.id.tv_cw;
    public static final int tv_tg = R.id.tv_tg;
    public static final int viewPager = R.id.viewPager;
    public static final int vp_current = R.id.vp_current;
    public static final int watermarkLayout = R.id.watermarkLayout;
    public static final int webView = R.id.webView;

    private ViewIds() {
    }
}
