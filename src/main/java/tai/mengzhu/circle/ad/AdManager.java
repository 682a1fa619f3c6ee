/*
 * Process-wide singleton created eagerly with the class. attach and setEnabled only store their
 * argument, showBanner leaves the container untouched, and showInterstitial calls its Runnable
 * synchronously on the caller's thread.
 */
package tai.mengzhu.circle.ad;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service, which is not rebuilt: it shows nothing, and every flow that waits
 * for an ad goes on at once.
 */
public final class AdManager {
    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final AdManager INSTANCE = new AdManager();
    private Activity activity;
    private boolean enabled;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** A banner would be placed in the container; none is shown. */
    public void showBanner(FrameLayout container) {
    }

    /** An interstitial would be shown first; the action runs at once. */
    public void showInterstitial(Runnable afterAd) {
        afterAd.run();
    }
}
