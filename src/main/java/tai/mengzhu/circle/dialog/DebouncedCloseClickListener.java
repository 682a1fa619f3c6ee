/*
 * Click listener for a close button of AutoTimeSetDialog that drops repeated clicks. The time of
 * the last accepted click on each view is kept through ClickUtils2, and an accepted click records
 * the new time and dismisses the dialog.
 */
package tai.mengzhu.circle.dialog;

import android.view.View;
import android.widget.Checkable;

import tai.mengzhu.circle.location.ClickUtils2;

/**
 * Close button. It dismisses the dialog without invoking onCancel.
 */
public final class DebouncedCloseClickListener implements View.OnClickListener {
    final View clickedView;
    final long intervalMillis;
    final AutoTimeSetDialog dialog;

    public DebouncedCloseClickListener(View pClickedView, long pIntervalMillis, AutoTimeSetDialog pDialog) {
        clickedView = pClickedView;
        intervalMillis = pIntervalMillis;
        dialog = pDialog;
    }

    @Override
    public final void onClick(View view) {
        long now = System.currentTimeMillis();
        long last = ClickUtils2.getLastClickTime(this.clickedView);
        // Only accepted clicks update the stored time, so rejected taps don't extend the wait.
        // Example with interval 800 and the last accepted click at 1000: a tap at 1500 gives 500
        // and is dropped, and one at 1900 gives 900 and closes the dialog.
        long differ = now - last;
        // Clicks within intervalMillis of the last accepted click on the same view are dropped.
        // Checkable views skip this check.
        if (differ > intervalMillis || clickedView instanceof Checkable) {
            ClickUtils2.setLastClickTime(this.clickedView, now);
            this.dialog.dismiss();
        }
    }
}
