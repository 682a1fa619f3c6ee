/*
 * Validates the minutes typed into the dialog and confirms them, either directly or, when
 * AdConfig.isAdEnabled() is true, after a notice about periodic location collection. Taps within
 * intervalMillis of the last accepted tap on the same view are ignored unless the view is
 * Checkable.
 */
package tai.mengzhu.circle.dialog;

import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.text.StringsKt;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.ad.AdConfig;
import tai.mengzhu.circle.location.ClickUtils2;

public final class DebouncedConfirmClickListener implements View.OnClickListener {
    final View clickedView;
    final long intervalMillis;
    final AutoTimeSetDialog dialog;

    public DebouncedConfirmClickListener(View pClickedView, long pIntervalMillis, AutoTimeSetDialog pDialog) {
        clickedView = pClickedView;
        intervalMillis = pIntervalMillis;
        dialog = pDialog;
    }

    @Override
    public final void onClick(View view) {
        long now = System.currentTimeMillis();
        long last = ClickUtils2.getLastClickTime(this.clickedView);
        long differ = now - last;
        if (differ > intervalMillis || clickedView instanceof Checkable) {
            ClickUtils2.setLastClickTime(this.clickedView, now);
            // toIntOrNull gives null for empty or non-numeric text, such as "" or "5a".
            Integer minutes = StringsKt.toIntOrNull(((EditText) dialog.findViewCached(ViewIds.et_time)).getText().toString());
            // Only 1 to 30 inclusive is accepted: "30" passes, while "31" and "0" fall through to
            // the range message.
            if (minutes != null && minutes <= 30 && minutes >= 1) {
                if (AdConfig.isAdEnabled()) {
                    // The notice can't be closed by back or by a tap outside, so one of its two
                    // actions must be chosen; "reject" leaves the time-setting dialog open.
                    com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder builder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(dialog.getMContext());
                    builder.setTitle("提示");
                    builder.setMessage("设置自动测量之后为保证位置信息的实时性与准确性，app会每隔" + minutes + "分钟收集一次精确位置");
                    builder.addAction("拒绝", new ActionDismissListener());
                    builder.addAction("同意并不再提醒", new ConfirmDismissListener(dialog, minutes));
                    builder.setCancelable(false);
                    builder.setCanceledOnTouchOutside(false);
                    builder.show();
                } else {
                    dialog.dismiss();
                    dialog.getOnConfirm().invoke(minutes * 60 * 1000L, ((TextView) dialog.findViewCached(ViewIds.tv_auto_measure)).isSelected());
                }

                return;
            }

            // Null means the text was not a number; any other value reaching this line is out of
            // range.
            String message = minutes == null ? "请重新输入" : "不能小于1且不能大于30";
            // 0 is Toast.LENGTH_SHORT.
            Toast toast = Toast.makeText(dialog.getMContext(), message, 0);
            toast.show();
        }
    }
}
