/*
 * Closes only the notice dialog it is attached to and leaves the time-setting dialog open; a null
 * dialog is ignored.
 */
package tai.mengzhu.circle.dialog;

public final class ActionDismissListener implements com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener {
    ActionDismissListener() {
    }

    @Override
    public void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog tipDialog, int index) {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }

    }
}
