/*
 * Bottom sheet where the user enters an auto-measure interval in minutes and switches auto
 * measurement on or off. onCreate fills the minutes from setTime and wires close, cancel, confirm
 * and toggle to listeners that ignore repeat taps within 800 ms. Results leave through onCancel,
 * or through onConfirm, which gets the interval in milliseconds and the toggle state. A keyboard
 * listener moves focus into and out of the minutes field as the keyboard shows and hides.
 */
package tai.mengzhu.circle.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lodneiw.bcjkw.R;
import com.lxj.xpopup.core.BottomPopupView;

import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import java.util.LinkedHashMap;
import java.util.Map;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.fragment.MeasureFragment;

/**
 * Description:自动时间设置dialog
 */
public final class AutoTimeSetDialog extends BottomPopupView {
    /**
     * Holds views by id and is filled on demand by findViewCached; the listener classes read
     * et_time and tv_auto_measure through it.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private final Activity mContext;
    /**
     * Current interval in milliseconds; zero or less leaves the minutes field empty.
     */
    private final long setTime;
    private final Function0<Unit> onCancel;
    /**
     * Receives the interval in milliseconds and whether tv_auto_measure is selected.
     */
    private final Function2<Long, Boolean, Unit> onConfirm;

    public final Activity getMContext() {
        return this.mContext;
    }

    public final long getSetTime() {
        return this.setTime;
    }

    public final Function0<Unit> getOnCancel() {
        return this.onCancel;
    }

    public final Function2<Long, Boolean, Unit> getOnConfirm() {
        return this.onConfirm;
    }

    public AutoTimeSetDialog(Activity mContext, long setTime, Function0<Unit> onCancel, Function2<? super Long, ? super Boolean,
            Unit> onConfirm) {
        super(mContext);
        this.mContext = mContext;
        this.setTime = setTime;
        this.onCancel = onCancel;
        // The wildcard type is narrowed by an unchecked cast; the callers in this package pass a
        // Long and a Boolean.
        this.onConfirm = (Function2<Long, Boolean, Unit>) onConfirm;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_auto_time_set;
    }

    @Override
    public void dismiss() {
        // Every way out of the dialog passes through here: the close, cancel and both confirm
        // paths call dismiss().
        if (QMUIKeyboardHelper.isKeyboardVisible(this.mContext)) {
            QMUIKeyboardHelper.hideKeyboard((EditText) this.findViewCached(ViewIds.et_time));
        }
        super.dismiss();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        this.findViewCached(ViewIds.ib_close).setOnClickListener(new DebouncedCloseClickListener(this.findViewCached(ViewIds.ib_close), 800L, this));
        // Milliseconds become whole minutes and any remainder is dropped: 300000 gives "5" and
        // 90000 gives "1".
        if (this.setTime > 0L) {
            ((EditText) this.findViewCached(ViewIds.et_time)).setText(String.valueOf((int) (this.setTime / 60000L)));
        }

        this.findViewCached(ViewIds.tv_cancel).setOnClickListener(new DebouncedCancelClickListener(this.findViewCached(ViewIds.tv_cancel), 800L, this));
        this.findViewCached(ViewIds.tv_confirm).setOnClickListener(new DebouncedConfirmClickListener(this.findViewCached(ViewIds.tv_confirm), 800L, this));
        ((TextView) this.findViewCached(ViewIds.tv_auto_measure)).setSelected(MeasureFragment.Companion.isAutoMeasure());
        this.findViewCached(ViewIds.tv_auto_measure).setOnClickListener(new DebouncedToggleClickListener(this.findViewCached(ViewIds.tv_auto_measure), 800L, this));

        // Focus goes to the minutes field 200 ms after the keyboard opens rather than at once, and
        // is cleared when the keyboard closes.
        QMUIKeyboardHelper.setVisibilityEventListener(this.mContext, new QMUIKeyboardHelper.KeyboardVisibilityEventListener() {
            @Override
            public boolean onVisibilityChanged(boolean isOpen, int keyboardHeight) {
                if (isOpen) {
                    ((EditText) AutoTimeSetDialog.this.findViewCached(ViewIds.et_time)).postDelayed(() -> {
                        ((EditText) AutoTimeSetDialog.this.findViewCached(ViewIds.et_time)).requestFocus();
                    }, 200L);
                } else {
                    ((EditText) AutoTimeSetDialog.this.findViewCached(ViewIds.et_time)).clearFocus();
                }

                return false;
            }

        });
    }

    /**
     * Looks a view up once and reuses it; a null result is not cached, so a missing id is searched
     * again on each call.
     */
    public View findViewCached(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }

        return view;
    }

}
