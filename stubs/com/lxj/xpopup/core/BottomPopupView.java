// Stand-in for XPopup's BottomPopupView (com.lxj.xpopup.core), which is not served: a popup whose
// implementation layout sits at the bottom of the screen.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    /**
     * The layout shown at the bottom; subclasses return theirs.
     */
    protected abstract int getImplLayoutId();

    /**
     * Inflates the implementation layout into this popup, so subclasses can find its views after
     * super.onCreate().
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        // No drag-to-close here; the library's bottom popup can be dragged down to dismiss.
        View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
        // Taps on the content stay in it and do not reach the shade.
        content.setClickable(true);
        // The layout keeps its own size and margins and sits at the bottom.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        addView(content, params);
    }
}
