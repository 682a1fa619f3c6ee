/*
 * Common base for activities: onCreate sets the layout, binds views, registers with EventBus and
 * then calls init, and onDestroy undoes the registration and the binding before the platform
 * teardown. Loading state is one QMUITipDialog held in loadingDialog, while other tips close
 * themselves 1500 ms after showing. The static showTip and hasSubscriber are also used by
 * BaseFragment, so both base classes build tips and decide EventBus registration the same way.
 */
package tai.mengzhu.circle.ad;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of every screen: sets the layout, binds ButterKnife views, registers EventBus subscribers,
 * then runs init(). showAd() runs postInit() once the ad stand-in has had its turn.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected BaseActivity mContext;
    private Unbinder unbinder;
    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void init();

    /** Runs after showAd(). */
    protected void postInit() {
    }

    protected boolean isAdEnabled() {
        return AdConfig.isAdEnabled();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout must be set before ButterKnife.bind, which looks up the annotated views in
        // it.
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        // Registration happens before init, so events posted while init runs already reach this
        // activity's subscribers. A class without a @Subscribe method is left unregistered,
        // because EventBus rejects registering such an object.
        if (hasSubscriber(getClass())) EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        // unbind clears the bound view references; unbinder is only set in onCreate, so this
        // relies on onCreate having run.
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /**
     * Subclasses override this hook to change back handling; the default keeps the platform
     * behaviour.
     */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    public void showAd() {
        if (isAdEnabled()) {
            AdManager.getInstance().showInterstitial(this::postInit);
        } else {
            postInit();
        }
    }

    public void showBanner(FrameLayout container) {
        AdManager.getInstance().showBanner(container);
    }

    public void showLoading(String message) {
        // Any earlier loading dialog is dismissed first, so only one is ever tracked and
        // hideLoading can close it.
        hideLoading();
        loadingDialog = showTip(this, message, QMUITipDialog.Builder.ICON_TYPE_LOADING);
    }

    public void hideLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
        loadingDialog = null;
    }

    public void showToast(View view, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(View view, String message) {
        showTip(view, message, QMUITipDialog.Builder.ICON_TYPE_INFO);
    }

    public void showErrorTip(View view, String message) {
        showTip(view, message, QMUITipDialog.Builder.ICON_TYPE_FAIL);
    }

    public void showSuccessTip(View view, String message) {
        showTip(view, message, QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
    }

    private void showTip(View view, String message, int iconType) {
        // The dialog shows at once, and view only supplies the message queue: its dismiss is
        // posted to run 1500 ms later.
        view.postDelayed(showTip(this, message, iconType)::dismiss, 1500);
    }

    /** Shows a QMUI tip; a loading tip stays up until dismissed, even by a tap outside. */
    public static QMUITipDialog showTip(Context context, String message, int iconType) {
        QMUITipDialog tip = new QMUITipDialog.Builder(context).setIconType(iconType).setTipWord(message)
                .create(iconType != QMUITipDialog.Builder.ICON_TYPE_LOADING);
        tip.show();
        return tip;
    }

    /** True when the class declares an EventBus @Subscribe method. */
    public static boolean hasSubscriber(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) return true;
        }
        return false;
    }
}
