/*
 * Handles the cancel button: it closes the dialog and then calls onCancel, ignoring taps that come
 * within intervalMillis of the last accepted tap on the same view.
 */
package tai.mengzhu.circle.dialog;

import android.view.View;
import android.widget.Checkable;

import tai.mengzhu.circle.location.ClickUtils2;

public final class DebouncedCancelClickListener implements View.OnClickListener {
    final View clickedView;
    final long intervalMillis;
    final tai.mengzhu.circle.dialog.AutoTimeSetDialog dialog;

    public DebouncedCancelClickListener(View pClickedView, long pIntervalMillis, AutoTimeSetDialog pDialog) {
        clickedView = pClickedView;
        intervalMillis = pIntervalMillis;
        dialog = pDialog;
    }

    @Override
    public final void onClick(View view) {
        long now = System.currentTimeMillis();
        // ClickUtils2 keeps the last accepted time for each view, and a Checkable view skips the
        // interval check. With 800 ms, a second tap 500 ms after the first does nothing.
        long last = ClickUtils2.getLastClickTime(this.clickedView);
        long differ = now - last;
        if (differ > intervalMillis || clickedView instanceof Checkable) {
            ClickUtils2.setLastClickTime(this.clickedView, now);
            this.dialog.dismiss();
            ((tai.mengzhu.circle.dialog.AutoTimeSetDialog) this.dialog).getOnCancel().invoke();
        }
    }
}
