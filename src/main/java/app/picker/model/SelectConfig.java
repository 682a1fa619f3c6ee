/*
 * Options for the media picker: theme and color values, text, limits, layout flags and a mode.
 * They are set by chained builder-style methods and read through getters. Because the class is
 * Parcelable, the field order in writeToParcel and in the parcel constructor must stay the same,
 * one read per write. The selected paths and items lists are not part of the parcel, so an
 * unparcelled copy starts with the empty lists from the no-arg constructor.
 */
package app.picker.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import app.picker.ColorValues;
import app.picker.SelectDefaults;

import java.util.ArrayList;

public final class SelectConfig implements Parcelable {

    private String statusTheme;
    private int themeColor;

    private String title;
    private int titleColor;

    private String subtitle;
    private int subtitleColor;

    private int backColor;

    private String cameraDirectory;

    private int statusBarColor;
    private int navColor;
    private int toolbarColor;

    /**
     * The adapters compare the selected count with limit; selectLimit is a separate value that
     * defaults to -1.
     */
    private int selectLimit;
    private int spanCount;
    private int unselectedColor;

    private int primaryColor;
    private int accentColor;
    private int highlightColor;

    private int textSize;
    private int previewCount;

    /**
     * circleStyle and allowPreview default to false and showCamera to true. PhotoAdapter uses all
     * three to choose its colors and selection controls.
     */
    private boolean circleStyle;
    private boolean showCamera;
    private boolean allowPreview;

    private int checkColor;
    /**
     * PhotoAdapter passes checkedColor to ContextCompat.getColor, so it holds a color resource id;
     * it starts equal to checkColor.
     */
    private int checkedColor;

    private int gridSpacing;

    private int limit;

    private int maxFileSize;
    private int maxDuration;
    private String emptyHint;

    /**
     * The mode is 1, 2 or 3, as set by modeImage, modeVideo and modeBoth; the default is 1.
     */
    private int mode;

    private ArrayList<String> selectedPaths;
    private ArrayList<MediaItem> selectedItems;
    /**
     * The default 0x1001 is 4097.
     */
    private int requestCode;

    /**
     * Fields not assigned here, namely backColor, toolbarColor, spanCount, circleStyle and
     * allowPreview, keep Java's zero or false.
     */
    public SelectConfig() {
        statusTheme = "Light";
        themeColor = SelectDefaults.themeColor;
        title = "";
        titleColor = ColorValues.title;
        subtitle = "";
        subtitleColor = ColorValues.subtitle;
        cameraDirectory = "";
        // Derived defaults copy a value already assigned: statusBarColor takes titleColor,
        // accentColor and highlightColor chain from primaryColor, and checkedColor takes
        // checkColor. A later change to the source value does not carry over.
        statusBarColor = titleColor;
        navColor = ColorValues.nav;
        selectLimit = -1;
        // The gray is parsed to an opaque ARGB int, not a resource id.
        unselectedColor = Color.parseColor("#666666");
        primaryColor = ColorValues.primary;
        accentColor = primaryColor;
        highlightColor = accentColor;
        textSize = 24;
        previewCount = 3;
        showCamera = true;
        checkColor = ColorValues.check;
        checkedColor = checkColor;
        gridSpacing = 1;
        limit = 1;
        maxFileSize = 1024;
        maxDuration = -1;
        emptyHint = "";
        mode = 1;
        selectedPaths = new ArrayList<>();
        selectedItems = new ArrayList<>();
        requestCode = 0x1001;
    }

    /**
     * this() runs first so the two lists exist; every other field is then overwritten in write
     * order.
     */
    public SelectConfig(Parcel in) {
        this();
        statusTheme = in.readString();
        // A null string in the parcel falls back to the same default as the no-arg constructor.
        if (statusTheme == null) {
            statusTheme = "Light";
        }
        themeColor = in.readInt();
        title = in.readString();
        if (title == null) {
            title = "";
        }
        titleColor = in.readInt();
        subtitle = in.readString();
        if (subtitle == null) {
            subtitle = "";
        }
        subtitleColor = in.readInt();
        backColor = in.readInt();
        cameraDirectory = in.readString();
        if (cameraDirectory == null) {
            cameraDirectory = "";
        }
        statusBarColor = in.readInt();
        navColor = in.readInt();
        toolbarColor = in.readInt();
        selectLimit = in.readInt();
        spanCount = in.readInt();
        unselectedColor = in.readInt();
        primaryColor = in.readInt();
        accentColor = in.readInt();
        highlightColor = in.readInt();
        textSize = in.readInt();
        previewCount = in.readInt();
        // Booleans travel as one byte each, 1 or 0, in the order circleStyle, allowPreview,
        // showCamera; any nonzero byte reads as true.
        circleStyle = in.readByte() != 0;
        allowPreview = in.readByte() != 0;
        showCamera = in.readByte() != 0;
        checkColor = in.readInt();
        checkedColor = in.readInt();
        gridSpacing = in.readInt();
        limit = in.readInt();
        maxFileSize = in.readInt();
        maxDuration = in.readInt();
        emptyHint = in.readString();
        if (emptyHint == null) {
            emptyHint = "";
        }
        mode = in.readInt();
        requestCode = in.readInt();
    }

    public static final ConfigCreator CREATOR = new ConfigCreator();

    /**
     * withPreviewCount and setPreviewCount set the same field, but only this one returns this for
     * chaining.
     */
    public SelectConfig withPreviewCount(int count) {
        previewCount = count;
        return this;
    }

    /**
     * There is no range check. A limit of 0 sends every PhotoAdapter add to onLimitReached, and a
     * limit of 1 makes a new tap replace the old pick.
     */
    public SelectConfig setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public SelectConfig setGridSpacing(int spacing) {
        this.gridSpacing = spacing;
        return this;
    }

    /**
     * Each mode method overwrites the one before, so the last call wins.
     */
    public SelectConfig modeImage() {
        mode = 1;
        return this;
    }

    public SelectConfig modeVideo() {
        mode = 2;
        return this;
    }

    public SelectConfig modeBoth() {
        mode = 3;
        return this;
    }

    public SelectConfig setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public String getStatusTheme() {
        return statusTheme;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSubtitleColor() {
        return subtitleColor;
    }

    public int getBackColor() {
        return backColor;
    }

    public String getCameraDirectory() {
        return cameraDirectory;
    }

    /**
     * Unlike the builder methods, this setter returns nothing and cannot be chained.
     */
    public void setCameraDirectory(String directory) {
        cameraDirectory = directory;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public int getNavColor() {
        return navColor;
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getPreviewCount() {
        return previewCount;
    }

    public void setPreviewCount(int count) {
        previewCount = count;
    }

    public boolean isCircleStyle() {
        return circleStyle;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public boolean isAllowPreview() {
        return allowPreview;
    }

    public int getCheckColor() {
        return checkColor;
    }

    public int getCheckedColor() {
        return checkedColor;
    }

    public int getGridSpacing() {
        return gridSpacing;
    }

    public int getLimit() {
        return limit;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public String getEmptyHint() {
        return emptyHint;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Both getters return the lists themselves; SelectableAdapter copies the items list's elements
     * when it is built.
     */
    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    public ArrayList<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor, field by
        // field.
        dest.writeString(statusTheme);
        dest.writeInt(themeColor);
        dest.writeString(title);
        dest.writeInt(titleColor);
        dest.writeString(subtitle);
        dest.writeInt(subtitleColor);
        dest.writeInt(backColor);
        dest.writeString(cameraDirectory);
        dest.writeInt(statusBarColor);
        dest.writeInt(navColor);
        dest.writeInt(toolbarColor);
        dest.writeInt(selectLimit);
        dest.writeInt(spanCount);
        dest.writeInt(unselectedColor);
        dest.writeInt(primaryColor);
        dest.writeInt(accentColor);
        dest.writeInt(highlightColor);
        dest.writeInt(textSize);
        dest.writeInt(previewCount);
        dest.writeByte((byte) (circleStyle ? 1 : 0));
        dest.writeByte((byte) (allowPreview ? 1 : 0));
        dest.writeByte((byte) (showCamera ? 1 : 0));
        dest.writeInt(checkColor);
        dest.writeInt(checkedColor);
        dest.writeInt(gridSpacing);
        dest.writeInt(limit);
        dest.writeInt(maxFileSize);
        dest.writeInt(maxDuration);
        dest.writeString(emptyHint);
        dest.writeInt(mode);
        dest.writeInt(requestCode);
    }

    /**
     * The framework uses it through the public static CREATOR field to rebuild configs and to make
     * arrays.
     */
    public static final class ConfigCreator implements Parcelable.Creator<SelectConfig> {
        @Override
        public SelectConfig createFromParcel(Parcel in) {
            return new SelectConfig(in);
        }

        @Override
        public SelectConfig[] newArray(int size) {
            return new SelectConfig[size];
        }
    }
}
