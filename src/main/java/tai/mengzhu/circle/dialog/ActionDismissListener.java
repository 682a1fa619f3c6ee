package tai.mengzhu.circle.dialog;

/**
 * The "拒绝" action closes only the tip dialog and leaves the time dialog open.
 */
public final class ActionDismissListener implements com.qmuiteam.qmui.widget.dialog.c_2.b {
    ActionDismissListener() {
    }

    @Override
    public void a(com.qmuiteam.qmui.widget.dialog.b tipDialog, int index) {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }

    }
}
