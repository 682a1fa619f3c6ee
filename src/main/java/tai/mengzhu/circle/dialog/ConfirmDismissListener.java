/*
 * The "agree" action of the location notice: it closes the time-setting dialog, reports the
 * minutes as milliseconds with the toggle state, then closes the notice.
 */
package tai.mengzhu.circle.dialog;

import android.widget.TextView;

import tai.mengzhu.circle.ViewIds;

public final class ConfirmDismissListener implements com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener {
    final AutoTimeSetDialog dialog;
    final Integer minutes;

    ConfirmDismissListener(AutoTimeSetDialog dialog, Integer minutes) {
        this.dialog = dialog;
        this.minutes = minutes;
    }

    @Override
    public void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog tipDialog, int index) {
        dialog.dismiss();
        // minutes * 60 is an int before the long multiply, so 5 gives 300000 ms; the toggle is
        // still read from the cache after dismiss.
        dialog.getOnConfirm().invoke(minutes.intValue() * 60 * 1000L, ((TextView) dialog.findViewCached(ViewIds.tv_auto_measure)).isSelected());
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }
}
