/*
 * Common base for fragments that ties EventBus registration to the view. It registers in
 * onViewCreated, just before init, and unregisters in onDestroyView, so subscribers receive events
 * only while a view exists. onAttach keeps the context and host activity for subclasses. Tips
 * reuse BaseActivity.showTip with the fragment's context: a loading tip is held in loadingDialog
 * until hideLoading, and other tips are dismissed after 1500 ms.
 */
package tai.mengzhu.circle.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import tai.mengzhu.circle.ad.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of every page: inflates the layout, registers EventBus subscribers and runs init() once the
 * view exists. The host tells a page when it is shown or hidden through onVisibilityChanged.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected FragmentActivity mActivity;
    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void init();

    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Inside onAttach the host exists, so requireActivity returns it rather than throwing.
        mActivity = requireActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception.
        if (BaseActivity.hasSubscriber(getClass()) && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        init();
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void showLoading(String message) {
        // Closing the previous loading tip first keeps only one on screen and tracked.
        hideLoading();
        loadingDialog = BaseActivity.showTip(mContext, message, QMUITipDialog.Builder.ICON_TYPE_LOADING);
    }

    public void hideLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
        loadingDialog = null;
    }

    public void showTip(View view, String message) {
        showTip(view, message, QMUITipDialog.Builder.ICON_TYPE_NOTHING);
    }

    public void showWarningTip(View view, String message) {
        showTip(view, message, QMUITipDialog.Builder.ICON_TYPE_INFO);
    }

    public void showErrorTip(View view, String message) {
        showTip(view, message, QMUITipDialog.Builder.ICON_TYPE_FAIL);
    }

    public void showSuccessTip(View view, String message) {
        showTip(view, message, QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
    }

    private void showTip(View view, String message, int iconType) {
        // mContext is set in onAttach, so tips need an attached fragment; view only schedules the
        // dismissal.
        view.postDelayed(BaseActivity.showTip(mContext, message, iconType)::dismiss, 1500);
    }
}
