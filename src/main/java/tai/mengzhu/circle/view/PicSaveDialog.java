/*
 * Shows a bottom popup with a high-definition toggle, a watermark toggle, a save button and a VIP
 * button, and reports taps to a single PicSaveListener. The two toggles start from boolean flags
 * read through SpHelper under the keys high_hd and watermark1. Each accepted toggle tap flips the
 * button, writes the new flag back under the same key and notifies the listener. Taps that
 * ClickUtils.isFastClick flags are dropped before any of this happens.
 */
package tai.mengzhu.circle.view;

import android.content.Context;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lodneiw.bcjkw.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;

import tai.mengzhu.circle.location.ClickUtils;
import tai.mengzhu.circle.location.SpHelper;

public class PicSaveDialog extends BottomPopupView {
    @BindView(R.id.btn_hd)
    public QMUIAlphaImageButton btn_hd;
    @BindView(R.id.btn_mark)
    public QMUIAlphaImageButton btn_mark;
    @BindView(R.id.btn_save)
    public QMUIAlphaTextView btn_save;
    @BindView(R.id.btn_vip)
    public QMUIAlphaTextView btn_vip;

    /**
     * Set through setListener and checked for null by every button handler, so with no listener
     * taps do nothing, not even flip the toggles.
     */
    private PicSaveDialog.PicSaveListener listener;

    public PicSaveDialog(Context context) {
        super(context);
    }

    /**
     * Returns this so the call can be chained after the constructor; the field is read at tap
     * time, so it may also be set later.
     */
    public PicSaveDialog setListener(PicSaveListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_pic_save;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Fills the @BindView fields, which stay null until this runs, so every line below must
        // come after it.
        ButterKnife.bind(this);
        // Both flags default to false when nothing is stored yet.
        SpHelper spHelper = new SpHelper(getContext(), "sp_name_constant");
        btn_hd.setSelected(spHelper.getBoolean("high_hd", false));
        btn_mark.setSelected(spHelper.getBoolean("watermark1", false));

        btn_hd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick())
                    return;

                if (listener != null) {
                    // The button flips first and then the new state is saved and reported, so
                    // storage and the listener get the same value; e.g. a selected button becomes
                    // unselected, and false is saved and passed on.
                    btn_hd.setSelected(!btn_hd.isSelected());
                    spHelper.putBoolean("high_hd", btn_hd.isSelected());
                    listener.onHdChanged(btn_hd.isSelected());
                }
            }
        });
        btn_mark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick())
                    return;

                if (listener != null) {
                    btn_mark.setSelected(!btn_mark.isSelected());
                    spHelper.putBoolean("watermark1", btn_mark.isSelected());
                    listener.onMarkChanged(btn_mark.isSelected());
                }
            }
        });
        btn_vip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick())
                    return;

                if (listener != null) {
                    listener.onVipClick();
                }
            }
        });
        btn_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick())
                    return;

                if (listener != null) {
                    listener.onSaveClick();
                }
            }
        });
    }

    public interface PicSaveListener {
        void onVipClick();
        /**
         * Receives btn_mark's new selected state, the same value that is saved as watermark1.
         */
        void onMarkChanged(boolean hideWatermark);
        void onSaveClick();
        void onHdChanged(boolean hd);
    }
}
