/*
 * Handles the decline button: it only closes the dialog, so no location request is queued and no
 * consent is recorded.
 */
package tai.mengzhu.circle;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class DismissDialogListener implements QMUIDialogAction.ActionListener {
    DismissDialogListener() {
    }

    @Override
    public void onClick(QMUIDialog dialog, int index) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
