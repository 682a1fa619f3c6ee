/*
 * Collects the picker's colour resource ids under short names. The values are ids, not colours, so
 * code must resolve them with a Context, for example through ContextCompat.getColor.
 */
package app.picker;

import com.lodneiw.bcjkw.R;

/**
 * The picker's colour resources, each the R colour it names (res/values/picker.xml).
 */
public final class ColorValues {
    public static final int title = R.color.picker_title;
    public static final int subtitle = R.color.picker_subtitle;
    public static final int nav = R.color.picker_nav;
    public static final int primary = R.color.picker_primary;
    public static final int check = R.color.picker_check;
    public static final int none = R.color.picker_none;

    private ColorValues() {
    }
}
