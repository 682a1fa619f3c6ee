/*
 * Holds fallbacks for the picker screen. PickerActivity uses spanCount whenever the config's count
 * is 0 or negative, because exactly 1 means the list layout.
 */
package app.picker;

import com.lodneiw.bcjkw.R;

/**
 * Defaults of SelectConfig and the picker screen that are not a row's colours.
 */
public final class SelectDefaults {
    /** The colour resource of the picker's bars. */
    public static final int themeColor = R.color.picker_theme;
    /** Grid columns when SelectConfig's spanCount is 0. */
    public static final int spanCount = 3;

    private SelectDefaults() {
    }
}
