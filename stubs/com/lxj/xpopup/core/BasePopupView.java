// Stand-in for XPopup's BasePopupView (com.lxj.xpopup.core), which is not served: a full-screen
// shade added over the activity's content on show and removed on dismiss.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {
    private boolean created;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(127, 0, 0, 0));
        // The shade takes every touch, so the page below cannot be used while the popup shows.
        setClickable(true);
    }

    /**
     * Shows the popup over the activity's content. The first show runs onCreate() once.
     */
    public BasePopupView show() {
        if (showing) {
            return this;
        }
        ViewGroup content = activityOf(getContext()).findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        if (!created) {
            created = true;
            onCreate();
        }
        return this;
    }

    /**
     * Whether the popup is showing.
     */
    public boolean isShow() {
        return showing;
    }

    /**
     * Dismisses the popup: it is removed from the activity's content. It can be shown again.
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        // Removed at once here; the library first animates the popup out.
        showing = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Runs once, on the first show, after the popup is added.
     */
    protected void onCreate() {
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("A popup needs an Activity context");
    }
}
