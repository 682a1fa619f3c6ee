package tai.mengzhu.circle;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c_2;

/**
 * Refuse button. It only closes the dialog and queues no request.
 */
public final class DismissDialogListener implements c_2.b {
    DismissDialogListener() {
    }

    @Override
    public void a(b dialog, int index) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
