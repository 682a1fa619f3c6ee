/*
 * Throttles taps on the locate image and hands them to MapAlbumFragment. A tap passes if more than
 * intervalMs has gone by since the time ClickUtils2 holds for targetView, or always if targetView
 * is Checkable. A passing tap records the new time, stores the cached ivLocation view as the
 * fragment's clicked view, and triggers the fragment's click action.
 */
package tai.mengzhu.circle.fragment;

import android.view.View;
import android.widget.Checkable;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.location.ClickUtils2;

public final class ImageClickThrottleListener implements View.OnClickListener {
    final View targetView;
    final long intervalMs;
    final MapAlbumFragment fragment;

    public ImageClickThrottleListener(View targetView, long intervalMs, MapAlbumFragment fragment) {
        this.targetView = targetView;
        this.intervalMs = intervalMs;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        long now = System.currentTimeMillis();

        // With intervalMs 800, taps at 1000 and 1500 give a gap of 500, so the second is dropped.
        // The clicked view is fetched again by id rather than taken from the view argument.
        if (now - ClickUtils2.getLastClickTime(targetView) > intervalMs || targetView instanceof Checkable) {
            ClickUtils2.setLastClickTime(targetView, now);
            // Store the clicked view for later processing
            fragment.setClickedView((QMUIRadiusImageView2) fragment.findViewCached(ViewIds.ivLocation));
            fragment.triggerClickAction();
        }
    }
}
