/*
 * Handles the accept button of the location privacy dialog. It runs the caller's callback, queues
 * the location request with the stored code and payload, records consent so that later requests
 * skip the dialog, and then closes the dialog.
 */
package tai.mengzhu.circle;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConfirmListener implements QMUIDialogAction.ActionListener {
    final Function0<Unit> onConfirm;
    final MainActivity activity;
    final int requestCode;
    final Object payload;

    ConfirmListener(Function0<Unit> onConfirm, MainActivity mainActivity, int i, Object payload) {
        this.onConfirm = onConfirm;
        this.activity = mainActivity;
        this.requestCode = i;
        this.payload = payload;
    }

    @Override
    public void onClick(QMUIDialog dialog, int index) {
        this.onConfirm.invoke();
        this.activity.enqueueLocationTask(this.requestCode, this.payload);
        // Set after the request is queued; showPrivacyDialog checks this flag on its next call.
        MainActivity.Companion.setConsent(true);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
