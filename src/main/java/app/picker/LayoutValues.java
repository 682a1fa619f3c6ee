/*
 * Names the picker's two row layouts by resource id, for adapters to inflate.
 */
package app.picker;

import com.lodneiw.bcjkw.R;

/**
 * The picker's row layouts, each the R layout it names.
 */
public final class LayoutValues {
    public static final int itemLayout = R.layout.picker_item;
    public static final int photoItem = R.layout.picker_photo_item;

    private LayoutValues() {
    }
}
