/*
 * Filters rapid taps on the add button and forwards the accepted ones to MapFragment. An accepted
 * tap stores the fragment's cached add button as its clicked view, then calls the fragment's click
 * handling.
 */
package tai.mengzhu.circle.fragment;

import android.view.View;
import android.widget.Checkable;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.location.ClickUtils2;

public final class AddClickListener implements View.OnClickListener {

    final View getTargetView;
    final long intervalMillis;
    final MapFragment fragment;

    public AddClickListener(View targetView, long intervalMillis, MapFragment map) {
        this.getTargetView = targetView;
        this.intervalMillis = intervalMillis;
        this.fragment = map;
    }

    @Override
    public final void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        // 间隔时间内的重复点击被忽略
        if (currentTimeMillis - ClickUtils2.getLastClickTime(this.getTargetView) > this.intervalMillis
                || this.getTargetView instanceof Checkable) {
            // The time is recorded only when a tap passes, so dropped taps never extend the wait.
            // With an interval of 800, a tap 500 ms after the last accepted one is ignored, and
            // one 900 ms after it passes. A Checkable view passes every time.
            ClickUtils2.setLastClickTime(this.getTargetView, currentTimeMillis);
            QMUIAlphaImageButton addBtn = (QMUIAlphaImageButton) this.getTargetView;
            fragment.setClickedView(fragment, fragment.findCachedView(ViewIds.addButton));
            fragment.handleClickedView(fragment);
        }
    }

}
