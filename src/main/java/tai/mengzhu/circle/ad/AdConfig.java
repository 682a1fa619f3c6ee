/*
 * Keeps ad switches in mutable static fields that any code can change at run time. isAdEnabled
 * reads adsDisabled fresh on each call, so a change takes effect at the next check.
 */
package tai.mengzhu.circle.ad;

/**
 * Ad settings. The ad service itself is a stand-in (AdManager) that shows nothing. The consent
 * asked before a location request stays required.
 */
public final class AdConfig {
    public static boolean adsDisabled = false;
    /** 2 attaches AdManager but keeps it disabled. */
    public static int adsMode = 0;

    private AdConfig() {
    }

    /**
     * Hard-coded, so every caller sees consent as required.
     */
    public static boolean isConsentRequired() {
        return true;
    }

    public static boolean isAdEnabled() {
        return !adsDisabled;
    }
}
