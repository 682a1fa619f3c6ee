/*
 * Shows a preview of the bitmap held in AppData.INSTANCE and saves it with an optional watermark
 * overlay. After the first layout pass, a one-shot listener picks either the raw source or a
 * processed copy, depending on the "high_hd" preference. It then sizes the image view to fit the
 * container and gives the overlay the same size. The save button opens a PicSaveDialog. Its
 * callbacks switch between the two bitmaps and show or hide the overlay, and on save they request
 * storage permission, capture the overlay, merge and save off the UI thread, then finish. The
 * activity state is shared through currentBitmap, defaultBitmap, prefs and popupView.
 */
package tai.mengzhu.circle.activty;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lodneiw.bcjkw.R;
import com.lxj.xpopup.core.BasePopupView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.lxj.xpopup.XPopup;

import app.picker.media.util.permission.PermissionRequester;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.bus.event.ClearEvent;
import tai.mengzhu.circle.location.AppData;
import tai.mengzhu.circle.location.BitmapUtils;
import tai.mengzhu.circle.location.ClickUtils2;
import tai.mengzhu.circle.location.ImageUtils;
import tai.mengzhu.circle.location.SpHelper;
import tai.mengzhu.circle.view.PicSaveDialog;

/**
 * 图片预览Activity
 */
public final class PicPreviewNjfdfActivity extends BaseActivity {
    /**
     * The bitmap that is displayed and later saved. It is set either to the AppData source or to
     * defaultBitmap.
     */
    private Bitmap currentBitmap;
    /**
     * Size passed to addWatermark only when AppData's custom size is negative. For example, custom
     * size -1 gives 20, while custom size 0 is used as 0.
     */
    private int defaultSize = 20;

    /**
     * Processed, watermarked copy of the source. onHdChanged builds it only when it is still null,
     * so once made it is reused.
     */
    private Bitmap defaultBitmap;
    private SpHelper prefs;
    /**
     * Dialog from the last save click. onGranted dismisses it before the save work starts.
     */
    private BasePopupView popupView;

    /**
     * Views keyed by id, filled lazily by findCachedView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Container width and height are zero until layout has run, so the sizing is deferred to a
     * global layout listener that removes itself after its first call.
     */
    private void setupImageLayout() {
        ViewTreeObserver viewTreeObserver = findCachedView(ViewIds.previewContainer).getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                findCachedView(ViewIds.hintLayout).setVisibility(View.GONE);
                // init creates prefs before this method is called. If prefs were null, this would
                // fall back to the processed bitmap.
                boolean hd = prefs != null && prefs.getBoolean("high_hd", false);
                if (hd) {
                    setBitmap(AppData.INSTANCE.getSourceBitmap());
                } else {
                    AppData data = AppData.INSTANCE;
                    setDefaultBitmap(ImageUtils.process(ImageUtils.addWatermark(contextOf(PicPreviewNjfdfActivity.this),
                            data.getSourceBitmap(), App.getInstance().getWatermarkPath(),
                            data.getCustomSize() >= 0 ? data.getCustomSize() : getDefaultSize())));
                    setBitmap(getDefaultBitmap());
                }

                // Either branch can yield null. In that case the screen shows a toast and closes
                // before any sizing.
                if (getBitmap() == null) {
                    Toast.makeText(App.getInstance(), "数据出错！！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                float bHeight = getBitmap().getHeight();
                float bWidth = getBitmap().getWidth();
                // Aspect ratio as height over width. Example: a 1000x3000 (width x height) bitmap
                // gives 3.0.
                float ratio3 = bHeight / bWidth;

                int vHeight = findCachedView(ViewIds.previewContainer).getHeight();
                int vWidth = findCachedView(ViewIds.previewContainer).getWidth();
                float ratio2 = (float) vHeight / vWidth;

                ViewGroup.LayoutParams layoutParams = ((ImageView) findCachedView(ViewIds.previewImage)).getLayoutParams();
                // If the container is no taller relative to its width than the bitmap, the height
                // is filled and the width is derived. Example: a 1000x2000 container (2.0) and a
                // 3.0 bitmap give height 2000 and width (int)(2000/3.0)=666. A 0.5 bitmap instead
                // gives width 1000 and height 500.
                if (ratio2 <= ratio3) {
                    layoutParams.height = findCachedView(ViewIds.previewContainer).getHeight();
                    layoutParams.width = (int) (findCachedView(ViewIds.previewContainer).getHeight() / ratio3);
                } else {
                    layoutParams.width = findCachedView(ViewIds.previewContainer).getWidth();
                    layoutParams.height = (int) (findCachedView(ViewIds.previewContainer).getWidth() * ratio3);
                }
                ((ImageView) findCachedView(ViewIds.previewImage)).setAdjustViewBounds(true);
                ((ImageView) findCachedView(ViewIds.previewImage)).setScaleType(ImageView.ScaleType.FIT_CENTER);
                ((ImageView) findCachedView(ViewIds.previewImage)).setMaxWidth(findCachedView(ViewIds.previewContainer).getWidth());
                ((ImageView) findCachedView(ViewIds.previewImage)).setMaxHeight(findCachedView(ViewIds.previewContainer).getHeight());
                Log.d("viewTreeObserver", "onGlobalLayout: " + ((ImageView) findCachedView(ViewIds.previewImage)).getMaxWidth() + "    " + ((ImageView) findCachedView(ViewIds.previewImage)).getMaxHeight() + "      " + layoutParams.width + "    " + layoutParams.height);

                ((ImageView) findCachedView(ViewIds.previewImage)).setImageBitmap(getBitmap());

                // The watermark overlay takes the image view's size as computed above, so
                // the view captured on save has the same size as the picture.
                ViewGroup.LayoutParams layoutParams1 = ((ConstraintLayout) findCachedView(ViewIds.watermarkLayout)).getLayoutParams();
                layoutParams1.width = layoutParams.width;
                layoutParams1.height = layoutParams.height;


                // "watermark1" true hides the overlay. A hidden overlay is not captured on save,
                // so the bitmap is saved unmerged.
                boolean hideWatermark = prefs != null && prefs.getBoolean("watermark1", false);
                if (hideWatermark) {
                    ((ConstraintLayout) findCachedView(ViewIds.watermarkLayout)).setVisibility(View.GONE);
                } else {
                    ((ConstraintLayout) findCachedView(ViewIds.watermarkLayout)).setVisibility(View.VISIBLE);
                }

                // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN). Older versions use
                // the deprecated removeGlobalOnLayoutListener. Removing the listener keeps the
                // bitmap from being rebuilt on every later layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    findCachedView(ViewIds.previewContainer).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    findCachedView(ViewIds.previewContainer).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });


    }

    /**
     * The action button's click only updates ClickUtils2's last-click time for that view.
     */
    private void setupDebouncedButton() {

        View btn = (QMUIAlphaImageButton) findCachedView(ViewIds.actionButton);
        btn.setOnClickListener(new View.OnClickListener() {
            private static final long DEBOUNCE_TIME = 800; // 防抖时间间隔（单位：毫秒）

            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // Example: last click at 1000 ms and now at 1500 ms gives 500 ≤ 800, so the time
                // is not updated. Now at 1900 ms gives 900 > 800, so it is updated. A Checkable
                // view is always updated.
                if (currentTime - ClickUtils2.getLastClickTime((View) btn) > DEBOUNCE_TIME || btn instanceof Checkable) {
                    // 只记录点击时间，没有其他操作
                    ClickUtils2.setLastClickTime((View) btn, currentTime);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pic_preview;
    }

    @Override
    protected void init() {
        // Everything below depends on the source bitmap. Without it the activity closes before
        // prefs, buttons or the layout listener are set up.
        if (AppData.INSTANCE.getSourceBitmap() == null) {
            Toast.makeText(App.getInstance(), "数据出错！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // This must run before setupImageLayout, whose listener reads prefs.
        prefs = new SpHelper(mContext, "sp_name_constant");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("水印预览").setTextColor(
                Color.WHITE);
        // 返回
        View back = ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(
                R.mipmap.icon_back_img, R.id.qmui_topbar_item_left_back);
        // Back closes the screen only when the click passes the same 800 ms check on the back
        // button's own timestamp.
        back.setOnClickListener(new View.OnClickListener() {
            private static final long DEBOUNCE_TIME = 800; // 防抖时间间隔（单位：毫秒）

            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - ClickUtils2.getLastClickTime((View) back) > DEBOUNCE_TIME || back instanceof Checkable) {
                    ClickUtils2.setLastClickTime((View) back, currentTime);
                    finish();
                }
            }
        });
        View save = ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addRightImageButton(
                R.mipmap.icon_save_img, R.id.top_bar_right_image);
        save.setOnClickListener(new View.OnClickListener() {
            private static final long DEBOUNCE_TIME = 800; // 防抖时间间隔（单位：毫秒）

            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // This is the inverse of the debounce test: a click within 800 ms of the last one
                // on a non-Checkable view is dropped before the dialog is built.
                if (currentTime - ClickUtils2.getLastClickTime((View) save) <= DEBOUNCE_TIME && !(save instanceof Checkable)) {
                    return;
                }
                ClickUtils2.setLastClickTime((View) save, currentTime);
                XPopup.Builder builder = new XPopup.Builder(
                        mContext);
                // The user has to dismiss the dialog through its own controls. builder.asCustom
                // below applies this setting to the dialog.
                builder.dismissOnTouchOutside(false);
                PicSaveDialog picSaveDialog = new PicSaveDialog(mContext);
                picSaveDialog.setListener(new PicSaveDialog.PicSaveListener() {

                    @Override
                    public void onVipClick() {
                    }

                    @Override
                    public void onSaveClick() {
                        // Saving proceeds only in onGranted(). onDenied() is empty.
                        PermissionRequester.request(PicPreviewNjfdfActivity.this, "需要存储权限，用于保存图片", new PermissionRequester.Callback() {
                            @Override
                            public void onDenied() {

                            }

                            @Override
                            public void onGranted() {
                                // The dialog is closed before the loading indicator appears, so
                                // the capture below runs with the dialog gone.
                                if (popupView != null && popupView.isShow()) {
                                    popupView.dismiss();
                                }
                                showLoading("");
                                // The overlay is captured here on the UI thread; merging and
                                // saving run on a new thread. The loading indicator stays until
                                // the UI-thread block below runs.
                                //截取水印
                                final Bitmap mark = findCachedView(ViewIds.watermarkLayout).getVisibility() == View.VISIBLE
                                        ? BitmapUtils.captureView((ConstraintLayout) findCachedView(ViewIds.watermarkLayout)) : null;
                                // getBitmap is read on this worker thread, so it uses whichever
                                // bitmap onHdChanged left in currentBitmap. The overlay bitmap was
                                // already captured on the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap resultBitmap;
                                        if (mark != null) {
                                            Bitmap source = getBitmap();
                                            resultBitmap = ImageUtils.merge(source, mark);
                                        } else {
                                            resultBitmap = getBitmap();
                                        }
                                        // The merged bitmap, or the plain current bitmap when no
                                        // overlay was captured, goes to the app's save directory.
                                        ImageUtils.saveToAlbum(contextOf(PicPreviewNjfdfActivity.this), resultBitmap,
                                                App.getInstance().getSaveDir());
                                        // Hiding the loader, showing the toast and finishing all
                                        // touch the UI, so they are posted back to the UI thread
                                        // after the save call returns.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoading();
                                                Toast toast = Toast.makeText(PicPreviewNjfdfActivity.this,
                                                        "图片已保存到相册", Toast.LENGTH_SHORT);
                                                toast.show();
                                                finish();
                                            }
                                        });
                                    }
                                }).start();
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    }

                    @Override
                    public void onMarkChanged(boolean hideWatermark) {
                        // Visibility is what onGranted checks to decide whether the overlay is
                        // captured and merged.
                        if (hideWatermark) {
                            findCachedView(ViewIds.watermarkLayout).setVisibility(View.GONE);
                        } else {
                            findCachedView(ViewIds.watermarkLayout).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onHdChanged(boolean hd) {
                        // hd true shows the raw source. Otherwise the processed copy is built on
                        // first need, with the same size rule as the layout listener. Only the
                        // image is swapped; the view and overlay sizes from the first layout pass
                        // stay as they are.
                        if (hd) {
                            setBitmap(AppData.INSTANCE.getSourceBitmap());
                        } else {
                            if (getDefaultBitmap() == null) {
                                AppData data = AppData.INSTANCE;
                                setDefaultBitmap(ImageUtils.process(ImageUtils.addWatermark(contextOf(PicPreviewNjfdfActivity.this),
                                        data.getSourceBitmap(), App.getInstance().getWatermarkPath(),
                                        data.getCustomSize() >= 0 ? data.getCustomSize() : getDefaultSize())));
                            }
                            setBitmap(getDefaultBitmap());
                        }
                        ((ImageView) findCachedView(ViewIds.previewImage)).setImageBitmap(getBitmap());
                    }
                });

                builder.asCustom(picSaveDialog);
                // The dialog itself is kept as popupView so that onGranted can dismiss it later.
                popupView = picSaveDialog;
                if (popupView != null) {
                    popupView.show();
                }

            }
        });

        // Both calls come after prefs is set. The layout listener fires later, once the first
        // layout has run.
        setupDebouncedButton();
        setupImageLayout();
    }

    /**
     * Delivered on the main thread, so the hint view can be hidden directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doEventMessage(ClearEvent messageEvent) {
        findCachedView(ViewIds.hintLayout).setVisibility(View.GONE);
    }

    /**
     * Gives the anonymous callbacks the base activity's mContext.
     */
    public static final Context contextOf(PicPreviewNjfdfActivity as) {
        return as.mContext;
    }

    public final Bitmap getBitmap() {
        return currentBitmap;
    }

    public final void setBitmap(Bitmap bit) {
        currentBitmap = bit;
    }

    public final Bitmap getDefaultBitmap() {
        return defaultBitmap;
    }

    public final SpHelper getPrefs() {
        return prefs;
    }

    /**
     * Static accessor for popupView on the given instance.
     */
    public static final BasePopupView getPopupView(PicPreviewNjfdfActivity as) {
        return as.popupView;
    }

    public final void setDefaultBitmap(Bitmap bitmap) {
        defaultBitmap = bitmap;
    }

    public final int getDefaultSize() {
        return defaultSize;
    }

    /**
     * Static setter for popupView on the given instance.
     */
    public static final void setPopupView(PicPreviewNjfdfActivity as, BasePopupView basePopupView) {
        as.popupView = basePopupView;
    }

    /**
     * The cache is checked first, then findViewById. A null result is not cached, so an id that is
     * absent is looked up again on every call.
     */
    public View findCachedView(int i) {
        View view = viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        if (findViewById != null) {
            viewCache.put(Integer.valueOf(i), findViewById);
        }
        return findViewById;
    }
}
