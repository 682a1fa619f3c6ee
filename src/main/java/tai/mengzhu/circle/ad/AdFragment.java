/*
 * Ad hooks for pages. loadFrame hands a container to AdManager.showBanner. performClickAction runs
 * postInit, either straight away or as the callback of AdManager.showInterstitial, depending on
 * AdConfig.isAdEnabled.
 */
package tai.mengzhu.circle.ad;

import android.widget.FrameLayout;

import tai.mengzhu.circle.base.BaseFragment;

/**
 * A page that may show ads: a banner in its frame, and an interstitial before a click's action,
 * which then runs in postInit(). The ads come from the AdManager stand-in.
 */
public abstract class AdFragment extends BaseFragment {

    protected void loadFrame(FrameLayout container) {
        AdManager.getInstance().showBanner(container);
    }

    protected void performClickAction() {
        // Both branches end in postInit, and showInterstitial calls its callback at once, so
        // postInit always runs before performClickAction returns.
        if (AdConfig.isAdEnabled()) {
            AdManager.getInstance().showInterstitial(this::postInit);
        } else {
            postInit();
        }
    }

    /** Runs after performClickAction(). */
    protected void postInit() {
    }
}
