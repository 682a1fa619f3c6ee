/*
 * Collects the view ids that the picker's row layouts provide, so adapters find child views
 * through one class.
 */
package app.picker;

import com.lodneiw.bcjkw.R;

/**
 * The view ids the picker's adapters look up, each the R id of the same name.
 */
public final class PickerIds {
    public static final int checkArea = R.id.checkArea;
    public static final int checkBox = R.id.checkBox;
    public static final int container = R.id.container;
    public static final int durationText = R.id.durationText;
    public static final int imageView = R.id.imageView;
    public static final int info = R.id.info;
    public static final int name = R.id.name;
    public static final int numberOval = R.id.numberOval;
    public static final int numberText = R.id.numberText;
    /**
     * numOval and numberOval are separate ids. An adapter must look up the one its inflated layout
     * contains, because findViewById returns null for an id the row lacks.
     */
    public static final int numOval = R.id.numOval;
    public static final int stateIcon = R.id.stateIcon;
    public static final int thumbnail = R.id.thumbnail;
    public static final int videoIcon = R.id.videoIcon;

    private PickerIds() {
    }
}
