/*
 * Flips the selected state of the auto-measure switch, which the confirm paths later read; taps
 * within intervalMillis of the last accepted tap are ignored unless the view is Checkable.
 */
package tai.mengzhu.circle.dialog;

import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.location.ClickUtils2;

public final class DebouncedToggleClickListener implements View.OnClickListener {
    final View clickedView;
    final long intervalMillis;
    final AutoTimeSetDialog dialog;

    public DebouncedToggleClickListener(View pClickedView, long pIntervalMillis, AutoTimeSetDialog pDialog) {
        clickedView = pClickedView;
        intervalMillis = pIntervalMillis;
        dialog = pDialog;
    }

    @Override
    public final void onClick(View view) {
        // With an 800 ms interval and the first tap accepted, taps at 0, 300 and 900 ms flip the
        // state twice, because the tap at 300 ms is ignored.
        long now = System.currentTimeMillis();
        long last = ClickUtils2.getLastClickTime(this.clickedView);
        long differ = now - last;
        if (differ > intervalMillis || clickedView instanceof Checkable) {
            // The state is read through the dialog's cache but written to clickedView. Both are
            // tv_auto_measure as wired in onCreate().
            ClickUtils2.setLastClickTime(this.clickedView, now);
            ((TextView) this.clickedView).setSelected(!((TextView) this.dialog.findViewCached(ViewIds.tv_auto_measure)).isSelected());
        }
    }
}
